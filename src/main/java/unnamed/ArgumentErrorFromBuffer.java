/*
 * Throws an IllegalArgumentException whose message is the buffer's current text.
 */
package unnamed;

public final class ArgumentErrorFromBuffer {
    public static void fail(StringBuffer buffer) {
        throw new IllegalArgumentException(buffer.toString());
    }
}
