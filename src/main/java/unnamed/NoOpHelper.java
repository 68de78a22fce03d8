/*
 * Static method whose body is empty, so calling it has no effect.
 */
package unnamed;

public abstract class NoOpHelper {
    public static void noOp() {
    }
}
