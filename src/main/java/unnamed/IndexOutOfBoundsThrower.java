/*
 * Always throws IndexOutOfBoundsException; its message is the six arguments appended in order with
 * nothing between them.
 */
package unnamed;

public final class IndexOutOfBoundsThrower {
    public static void throwIndexOutOfBounds(String str, int first, Object second, int third, Object fourth, int fifth) {
        throw new IndexOutOfBoundsException(new StringBuilder(str).append(first).append(second).append(third).append(fourth).append(fifth).toString());
    }
}
