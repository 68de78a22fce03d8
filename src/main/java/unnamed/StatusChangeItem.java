package unnamed;

/** A timeline entry that moved the feature to another status. */
public class StatusChangeItem extends TimelineItem {
    public final Feature.Status status;

    public StatusChangeItem(String author, Feature.Status status, long date) {
        super(author, null, date);
        this.status = status;
    }

    public Feature.Status getStatus() {
        return status;
    }
}
