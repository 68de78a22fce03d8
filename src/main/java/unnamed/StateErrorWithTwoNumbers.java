/*
 * Concatenates a prefix, an int, any object and another int into a message, then always throws
 * IllegalStateException.
 */
package unnamed;

public final class StateErrorWithTwoNumbers {
    public static void throwWithMessage(String prefix, int part1, Object part2, int part3) {
        String message = new StringBuilder(prefix)
                .append(part1)
                .append(part2)
                .append(part3)
                .toString();
        throw new IllegalStateException(message);
    }
}
