/*
 * Throws an IllegalStateException whose message joins message, first and second with no
 * separators.
 */
package unnamed;

public final class IllegalStateHelper {

    public static void fail(String message, Object first, Object second) {
        throw new IllegalStateException(message + first + second);
    }

}
