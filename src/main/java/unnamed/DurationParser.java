/*
 * Converts a duration string to seconds, choosing the format by how many colons the string
 * contains.
 */
package unnamed;

public class DurationParser {
    public long parseDuration(String str) {
        int countChar = StringUtils2.countChar(str, ':');
        if (countChar != 0) {
            if (countChar == 1) {
                String[] split = str.split(":");
                // Minutes and seconds: for example, "2:05" gives 2*60+5 = 125.
                return (long) (Integer.parseInt(split[0]) * 60) + Integer.parseInt(split[1]);
            } else if (countChar == 2) {
                String[] split2 = str.split(":");
                // Hours, minutes and seconds: for example, "1:00:30" gives 3600+0+30 = 3630.
                return (long) (Integer.parseInt(split2[0]) * 3600) + (Integer.parseInt(split2[1]) * 60) + Integer.parseInt(split2[2]);
            } else if (countChar != 3) {
                // More than three colons is logged and yields 0 instead of throwing.
                ParseErrorLogger.log("Failure parsing duration: ", str);
                return 0L;
            } else {
                // The first of four fields is not counted
                String[] split3 = str.split(":");
                return (long) (Integer.parseInt(split3[1]) * 3600) + (Integer.parseInt(split3[2]) * 60) + Integer.parseInt(split3[3]);
            }
        }
        // With no colon, the whole string is read as seconds. Text that is not a number throws
        // NumberFormatException.
        return Long.parseLong(str);
    }
}
