/*
 * Joins prefix, count and the three trailing parts into one message, then always throws
 * IllegalArgumentException with it.
 */
package unnamed;

public final class ArgumentErrorWithCount {
    public static void throwIllegalArgument(String prefix, int count, Object Expected, Object gotString, Object periodString) {
        throw new IllegalArgumentException(prefix + count + Expected + gotString + periodString);
    }

}
