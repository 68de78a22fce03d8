package ai.belmetor.library.networkinterception.delegate.extract;

import java.io.IOException;
import java.io.OutputStream;

import kotlin.jvm.functions.Function2;

/**
 * Copies every byte written to the target into a capture buffer and reports the captured body on
 * close.
 */
public final class TeeOutputStream extends OutputStream {
    private final OutputStream target;
    private final BodyCaptureStream buffer;
    private final Function2 callback;

    public TeeOutputStream(OutputStream target, BodyCaptureStream buffer, Function2 callback) {
        this.target = target;
        this.buffer = buffer;
        this.callback = callback;
    }

    @Override
    public void write(int b) throws IOException {
        this.target.write(b);
        this.buffer.write(b);
    }

    @Override
    public void write(byte[] b) throws IOException {
        this.target.write(b);
        if (b != null) {
            this.buffer.write(b, 0, b.length);
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        this.target.write(b, off, len);
        if (b != null) {
            this.buffer.write(b, off, len);
        }
    }

    @Override
    public void flush() throws IOException {
        this.target.flush();
    }

    @Override
    public void close() throws IOException {
        // The target closes first; if that throws, the callback never runs.
        this.target.close();
        // Sends the body text, null for non-text bodies under the limit, and the bytes written.
        this.callback.invoke(BodyStrings.toBodyString(this.buffer), this.buffer.getWrittenCount());
    }
}
