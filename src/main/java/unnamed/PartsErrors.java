/*
 * Builds an argument error and throws it.
 */
package unnamed;

public final class PartsErrors {
    public static void throwPartsMismatch(String sourceName, int expectedParts, Object request, Object sources) {
        // sourceName is followed by the count with no separator, so ("x", 3, r, s) yields "x3
        // parts: r in s".
        String message = new StringBuilder(sourceName).append(expectedParts).append(" parts: ").append(request).append(" in ").append(sources).toString();
        throw new IllegalArgumentException(message);
    }
}
