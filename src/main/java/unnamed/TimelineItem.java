package unnamed;

/** One entry of a feature's timeline: a comment. */
public class TimelineItem {
    public final String author;
    public final String text;
    public final long date;

    public TimelineItem(String author, String text, long date) {
        this.author = author;
        this.text = text;
        this.date = date;
    }
}
