package ai.belmetor.library.util.extenstions;

import java.io.InputStream;
import java.io.OutputStream;

import kotlin.io.ByteStreamsKt;

public abstract class StreamExtKt {
    /**
     * The receiver is the destination and inputStream is the source.
     */
    public static final void copyStream(OutputStream $this$copyStream, InputStream inputStream, int bufferSize) {
        ByteStreamsKt.copyTo(inputStream, $this$copyStream, bufferSize);
    }

    // Uses a 1024-byte buffer when the buffer size bit is set in the mask
    public static void copyStream$default(OutputStream $this$copyStream, InputStream inputStream, int bufferSize, int mask, Object handler) {
        // When the bit is set, the bufferSize argument is ignored.
        copyStream($this$copyStream, inputStream, (mask & 2) != 0 ? 1024 : bufferSize);
    }
}
