package unnamed;

/**
 * A list row that an {@link ItemListener} can mark selectable and selected.
 */
public interface EpisodeKey {
    void setSelectable(boolean selectable);

    boolean isSelectable();

    void setActive(boolean active);

    boolean isActive();

    int getAdapterPosition();

    long getItemId();
}
