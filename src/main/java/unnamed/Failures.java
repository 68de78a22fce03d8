/*
 * Throws an IllegalArgumentException carrying the given message on every call.
 */
package unnamed;

public final class Failures {
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
