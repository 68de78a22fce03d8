/*
 * Always throws an IllegalStateException whose message is the given text followed directly by the
 * three details, with no separators. For example, "bad: " with 1, 2, 3 gives "bad: 123".
 */
package unnamed;

public final class StateErrorWithThreeDetails {

    public static void throwWithDetails(String message, Object first, Object second, Object third) {
        StringBuilder builder = new StringBuilder(message);
        builder.append(first);
        builder.append(second);
        builder.append(third);
        throw new IllegalStateException(builder.toString());
    }
}
