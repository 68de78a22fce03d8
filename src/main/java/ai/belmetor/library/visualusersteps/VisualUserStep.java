/*
 * An immutable value holding one repro step; text may be null, as it is for manual steps.
 */
package ai.belmetor.library.visualusersteps;

/** One recorded repro step. */
public final class VisualUserStep {
    /**
     * Wall-clock milliseconds from System.currentTimeMillis, taken when the step is handed to the
     * captor rather than when it is stored.
     */
    private final long timestamp;
    private final String screenshotName;
    private final String label;
    private final String title;
    private final String text;

    public VisualUserStep(long timestamp, String screenshotName, String label, String title, String text) {
        this.timestamp = timestamp;
        this.screenshotName = screenshotName;
        this.label = label;
        this.title = title;
        this.text = text;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getScreenshotName() {
        return screenshotName;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
