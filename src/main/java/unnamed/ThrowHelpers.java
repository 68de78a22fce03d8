/*
 * Static helpers that always throw; throwIllegalStateAsVoid declares a Void result so callers can
 * use it where an expression is needed.
 */
package unnamed;

public abstract class ThrowHelpers {
    public static final Void throwIllegalStateAsVoid(String message) {
        throw new IllegalStateException(message);
    }

    public static final void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static final void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }
}
