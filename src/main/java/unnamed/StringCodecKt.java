/*
 * Helpers that encode a string to UTF-8 bytes and decode UTF-8 bytes back, plus a factory for a
 * new ReentrantLock. Malformed bytes on decode are replaced rather than thrown, as the String
 * constructor does.
 */
package unnamed;

import java.util.concurrent.locks.ReentrantLock;

public abstract class StringCodecKt {
    public static final byte[] encodeUtf8(String $this$encodeUtf8) {
        byte[] encodeToByteArray = $this$encodeUtf8.getBytes(Charsets.UTF_8);
        return encodeToByteArray;
    }

    public static final ReentrantLock newLock() {
        return new ReentrantLock();
    }

    public static final String decodeUtf8(byte[] $this$decodeUtf8) {
        return new String($this$decodeUtf8, Charsets.UTF_8);
    }
}
