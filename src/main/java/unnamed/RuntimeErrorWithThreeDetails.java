/*
 * Always throws a RuntimeException whose message is the prefix followed by the three values as
 * strings.
 */
package unnamed;

public final class RuntimeErrorWithThreeDetails {
    public static void throwWithDetails(String prefix, Object first, Object second, Object third) {
        throw new RuntimeException(prefix + first + second + third);
    }
}
