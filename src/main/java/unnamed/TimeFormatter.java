package unnamed;

/** Text forms of durations given in milliseconds. */
public final class TimeFormatter {
    public static String formatMinutes(long millis) {
        return Long.toString(millis / 60000);
    }

    /** "2 h 05 min" for a duration of an hour or more. */
    public static String formatLongDuration(android.content.Context context, long millis) {
        return String.format(java.util.Locale.getDefault(), "%d h %02d min", millis / 3600000, (millis / 60000) % 60);
    }

    /** The long form from an hour on, the short form below. */
    public static String formatDuration(android.content.Context context, long millis) {
        return millis >= 3600000 ? formatLongDuration(context, millis) : formatShortDuration(context, millis);
    }

    /** "42 min" for a duration under an hour. */
    public static String formatShortDuration(android.content.Context context, long millis) {
        return String.format(java.util.Locale.getDefault(), "%d min", millis / 60000);
    }
}
