/*
 * Throws an IllegalArgumentException whose message is the given text directly followed by the
 * value.
 */
package unnamed;

public abstract class FailureHelper {
    public static void throwWithMessage(String message, String value) {
        throw new IllegalArgumentException(message + value);
    }
}
