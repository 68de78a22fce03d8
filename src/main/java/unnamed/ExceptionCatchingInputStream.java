/*
 * Wraps an InputStream so that any IOException thrown by a read or skip is stored before it is
 * rethrown, and the owner can check getException afterwards even if the exception was caught along
 * the way. Instances are recycled through one static queue: obtain takes a pooled wrapper or
 * builds a new one, and release resets it and puts it back. A wrapper must not be used after
 * release, because its wrapped stream is then null.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

public final class ExceptionCatchingInputStream extends InputStream {

    public static final Queue POOL = CollectionUtil.createQueue(0);
    public InputStream wrapped;
    public IOException exception;

    public static ExceptionCatchingInputStream obtain(InputStream toWrap) {
        ExceptionCatchingInputStream result;
        // The queue is shared across threads, so both poll here and offer in release lock on it.
        synchronized (POOL) {
            result = (ExceptionCatchingInputStream) POOL.poll();
        }
        if (result == null) {
            result = new ExceptionCatchingInputStream();
        }
        result.setWrapped(toWrap);
        return result;
    }

    /**
     * available, mark, markSupported, reset and close only delegate and never record an exception.
     */
    @Override
    public int available() throws IOException {
        return wrapped.available();
    }

    public IOException getException() {
        return exception;
    }

    @Override
    public void close() throws IOException {
        wrapped.close();
    }

    public void setWrapped(InputStream wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public void mark(int readLimit) {
        wrapped.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return wrapped.markSupported();
    }

    @Override
    public int read() throws IOException {
        try {
            return wrapped.read();
        } catch (IOException e) {
            this.exception = e;
            throw e;
        }
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        try {
            return wrapped.read(buffer);
        } catch (IOException e) {
            this.exception = e;
            throw e;
        }
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        try {
            return wrapped.read(buffer, byteOffset, byteCount);
        } catch (IOException e) {
            this.exception = e;
            throw e;
        }
    }

    /**
     * Clears the stored exception and the wrapped stream before pooling, so the next obtain starts
     * with no leftover error; the wrapped stream is not closed here.
     */
    public void release() {
        exception = null;
        wrapped = null;
        synchronized (POOL) {
            POOL.offer(this);
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        wrapped.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        try {
            return wrapped.skip(byteCount);
        } catch (IOException e) {
            this.exception = e;
            throw e;
        }
    }
}
