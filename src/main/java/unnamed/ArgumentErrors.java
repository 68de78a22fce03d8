/*
 * Static helpers that build a message by joining their arguments in order and throw
 * IllegalArgumentException with it, so none of them ever returns normally.
 */
package unnamed;

public final class ArgumentErrors {
    public static void throwIllegalArgument(
            String fieldName,
            int fieldValue,
            Object valueDescription,
            int minBound,
            Object boundDescription,
            int propertyName,
            Object propertyValue) {
        // Values are appended with no separators, so callers must put any spacing in the string
        // pieces; for example fieldName "size=" and fieldValue 5 give "size=5".
        StringBuilder sb = new StringBuilder()
                .append(fieldName)
                .append(fieldValue)
                .append(valueDescription)
                .append(minBound)
                .append(boundDescription)
                .append(propertyName)
                .append(propertyValue);
        throw new IllegalArgumentException(sb.toString());
    }

    public static void throwIllegalArgument(String str, int arg, Object obj) {
        throw new IllegalArgumentException(new StringBuilder(str).append(arg).append(obj).toString());
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    /**
     * The value is concatenated straight after the message, so "limit " with 7 gives "limit 7".
     */
    public static void fail(String message, long value) {
        throw new IllegalArgumentException(message + value);
    }
}
