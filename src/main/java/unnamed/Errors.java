/*
 * Wraps any throwable in an unchecked IllegalArgumentException and throws it at once.
 */
package unnamed;

public final class Errors {
    public static void rethrow(Throwable throwable) {
        throw new IllegalArgumentException(throwable);
    }
}
