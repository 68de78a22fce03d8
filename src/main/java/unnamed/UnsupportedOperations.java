/*
 * Helper whose fail method always throws AssertionError, never returning normally.
 */
package unnamed;

public final class UnsupportedOperations {
    public static void fail() {
        throw new AssertionError();
    }
}
