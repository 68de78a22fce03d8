package unnamed;

public final class ArgumentErrorFromBuffer {
    /**
     * Always throws IllegalArgumentException with the buffer's text and never returns normally.
     */
    public static void fail(StringBuffer buffer) {
        String s = buffer.toString();
        throw new IllegalArgumentException(s);
    }
}
