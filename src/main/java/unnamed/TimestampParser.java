package unnamed;

public abstract class TimestampParser {
    /**
     * Parses "[[hh:]mm:]ss[.fff]" (a comma also separates the fraction) into milliseconds; null when
     * the text is not a timestamp.
     */
    public static Long parseTimestamp(String timestamp) {
        if (timestamp == null) return null;
        String[] parts = timestamp.trim().replace(',', '.').split(":");
        if (parts.length > 3) return null;
        try {
            double seconds = 0;
            for (String part : parts) {
                seconds = seconds * 60 + Double.parseDouble(part);
            }
            return Math.round(seconds * 1000);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
