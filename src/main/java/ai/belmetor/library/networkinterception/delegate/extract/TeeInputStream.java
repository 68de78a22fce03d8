/*
 * Passes reads through to the source stream and writes each byte returned into a
 * BodyCaptureStream. On close it reports the body text from BodyStrings and the written byte count
 * to the callback. mark and reset move the buffer's mark together with the source's, and clear the
 * buffer mark when the source call fails. skip, skipNBytes and transferTo go to the source alone,
 * so the bytes they consume never reach the buffer or the reported body.
 */
package ai.belmetor.library.networkinterception.delegate.extract;

import java.io.IOException;
import kotlin.Result;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Copies every byte read from the source into a capture buffer and reports the captured body on close.
 */
public final class TeeInputStream extends InputStream {
    private final InputStream source;
    private final BodyCaptureStream buffer;
    private final Function2 callback;

    public TeeInputStream(InputStream source, BodyCaptureStream buffer, Function2 callback) {
        this.source = source;
        this.buffer = buffer;
        this.callback = callback;
    }

    private final void notifyCallback() {
        // The body string is null when the capture is neither over the limit nor plain text; the
        // written count is passed in every case.
        this.callback.invoke(BodyStrings.toBodyString(this.buffer), this.buffer.getWrittenCount());
    }

    @Override
    public int available() throws IOException {
        return this.source.available();
    }

    @Override
    public void close() throws IOException {
        // The source is closed before the callback runs, so a failing close reports nothing, and
        // every successful close call reports again.
        this.source.close();
        Unit unit = Unit.INSTANCE;
        notifyCallback();
    }

    @Override
    public void mark(int i) {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            this.source.mark(i);
            Unit unit = Unit.INSTANCE;
            this.buffer.markPosition();
            result = unit;
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            result = ResultKt.createFailure(th);
        }
        // If the source call threw, the buffer mark is dropped and throwOnFailure rethrows the
        // same throwable; otherwise it returns normally.
        if ((result instanceof Result.Failure ? ((Result.Failure) result).exception : null) != null) {
            this.buffer.clearMark();
        }
        ResultKt.throwOnFailure(result);
    }

    @Override
    public boolean markSupported() {
        return this.source.markSupported();
    }

    @Override
    public int read() throws IOException {
        int value = this.source.read();
        // End of stream (-1) is not a data byte, so it is not written to the buffer.
        if (value != -1) {
            this.buffer.write(value);
        }
        return value;
    }

    @Override
    public int readNBytes(byte[] b, int off, int len) throws IOException {
        int count = this.source.readNBytes(b, off, len);
        // Only the count the source actually filled is copied, starting at off; at end of stream
        // this readNBytes returns 0, so nothing is copied.
        if (b != null) {
            this.buffer.write(b, off, count);
        }
        return count;
    }

    @Override
    public byte[] readAllBytes() throws IOException {
        byte[] bytes = this.source.readAllBytes();
        this.buffer.write(bytes);
        return bytes;
    }

    @Override
    public byte[] readNBytes(int i) throws IOException {
        byte[] bytes = this.source.readNBytes(i);
        this.buffer.write(bytes);
        return bytes;
    }

    @Override
    public void reset() {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            this.source.reset();
            Unit unit = Unit.INSTANCE;
            this.buffer.resetToMark();
            result = unit;
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            result = ResultKt.createFailure(th);
        }
        if ((result instanceof Result.Failure ? ((Result.Failure) result).exception : null) != null) {
            this.buffer.clearMark();
        }
        ResultKt.throwOnFailure(result);
    }

    @Override
    public long skip(long n) throws IOException {
        return this.source.skip(n);
    }

    public void skipNBytes(long n) throws IOException {
        this.source.skipNBytes(n);
    }

    @Override
    public long transferTo(OutputStream out) throws IOException {
        return this.source.transferTo(out);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int i = this.source.read(b, off, len);
        if (b != null) {
            this.buffer.write(b, off, i);
        }
        return i;
    }

    @Override
    public int read(byte[] b) throws IOException {
        int i = this.source.read(b);
        // read(byte[]) fills from index 0, so the buffer copies from 0 for the returned count.
        if (b != null) {
            this.buffer.write(b, 0, i);
        }
        return i;
    }
}
