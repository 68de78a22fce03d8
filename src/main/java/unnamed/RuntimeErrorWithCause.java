/*
 * Always throws a RuntimeException carrying the given message and cause.
 */
package unnamed;

public final class RuntimeErrorWithCause {
    public static void throwWithCause(String message, Throwable t) {
        throw new RuntimeException(message, t);
    }
}
