/*
 * Throws an ArrayIndexOutOfBoundsException whose message is String.format of s and args.
 */
package unnamed;

public final class FormatUtils {
    public static void formatAndThrow(String s, Object[] args) {
        String message = String.format(s, args);
        throw new ArrayIndexOutOfBoundsException(message);
    }
}
