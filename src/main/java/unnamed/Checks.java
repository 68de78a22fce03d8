/*
 * Joins a prefix, an int and an object into a message and always throws IllegalArgumentException.
 */
package unnamed;

public final class Checks {
    public static void throwIllegalArgument(String str, int value, Object obj) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(value);
        sb.append(obj);
        throw new IllegalArgumentException(sb.toString());
    }
}
