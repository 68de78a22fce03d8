/*
 * Helper that always throws a NullPointerException with the given message.
 */
package unnamed;

public final class NullCheck {

    public static void throwNpe(String message) {
        throw new NullPointerException(message);
    }
}
