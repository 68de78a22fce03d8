/*
 * Always throws an IllegalStateException carrying the given message and cause.
 */
package unnamed;

public final class StateErrorWithCause {
    public static void throwIllegalState(String message, Throwable exception) {
        throw new IllegalStateException(message, exception);
    }
}
