package unnamed;

/** A features list that follows the sort chosen on the main features screen. */
public interface FeaturesListener {
    void onSortChanged(boolean sortByTopVoted);
}
