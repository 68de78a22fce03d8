package unnamed;

/** Text forms of durations given in milliseconds. */
public final class TimeFormatter {
    public static String formatMinutes(long millis) {
        return Long.toString(millis / 60000);
    }
}
