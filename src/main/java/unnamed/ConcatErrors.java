/*
 * Appends mask, arg1 and arg2 to the message with no separators and throws the result; for example
 * "bad", 3, "x", null gives "bad3xnull".
 */
package unnamed;

public final class ConcatErrors {

    public static void throwWithDetails(String message, int mask, Object arg1, Object arg2) {
        String detailed = new StringBuilder(message).append(mask).append(arg1).append(arg2).toString();
        throw new IllegalArgumentException(detailed);
    }
}
