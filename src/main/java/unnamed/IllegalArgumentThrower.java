/*
 * Always throws IllegalArgumentException; its message joins the five arguments in order with no
 * separators.
 */
package unnamed;

public final class IllegalArgumentThrower {
    public static void throwIllegalArgument(String str, int first, Object second, int third, Object fourth) {
        throw new IllegalArgumentException(new StringBuilder(str).append(first).append(second).append(third).append(fourth).toString());
    }
}
