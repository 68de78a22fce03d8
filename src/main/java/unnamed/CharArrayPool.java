/*
 * Process-wide char array pool: take requests a buffer from the base pool with 128, and recycle
 * appends the array back.
 */
package unnamed;

public final class CharArrayPool extends CharArrayPoolBase {
    public static final CharArrayPool INSTANCE = new CharArrayPool();

    public final void recycle(char[] array) {
        addLast(array);
    }

    public final char[] take() {
        return super.takeBuffer(128);
    }
}
