/*
 * Throws IllegalStateException whose message is str followed directly by index and detail, with no
 * separators.
 */
package unnamed;

public final class StateErrorsKt {
    public static void throwIllegalStateWithDetails(String str, int index, Object detail) {
        throw new IllegalStateException(new StringBuilder(str).append(index).append(detail).toString());
    }
}
