/*
 * Holds a static method with an empty body, for callers needing an action that does nothing.
 */
package unnamed;

public abstract class NoOpStubs {
    public static void noOp() {
        /* no-op */
    }
}
