/*
 * Input stream wrapper that counts bytes read and turns an early end of stream into an
 * IOException. Every read path goes through recordRead: the single-byte read records 1 or -1, and
 * array reads record the count the wrapped stream returned. If -1 arrives while fewer than
 * expectedLength bytes were counted, the call throws instead of returning end of stream; reaching
 * the full length lets -1 through normally.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LengthLimitedInputStream extends FilterInputStream {
    public final long expectedLength;
    /**
     * An int counter, so it wraps after about 2 GB of data even though expectedLength is a long.
     */
    public int bytesRead;

    public LengthLimitedInputStream(InputStream inputStream, long expectedLength) {
        super(inputStream);
        this.expectedLength = expectedLength;
    }

    public static InputStream wrap(InputStream inputStream, long expectedLength) {
        return new LengthLimitedInputStream(inputStream, expectedLength);
    }

    @Override
    public synchronized int available() throws IOException {
        // Reports at least the bytes still expected: expected 100, read 40 and underlying 10 gives
        // 60.
        return (int) Math.max(this.expectedLength - ((long) this.bytesRead), (long) in.available());
    }

    // Counts read bytes; fails when the stream ends before the expected length was read.
    public final int recordRead(int count) throws IOException {
        if (count >= 0) {
            this.bytesRead += count;
        } else if (this.expectedLength - ((long) this.bytesRead) > 0) {
            throw new IOException("Failed to read all expected data, expected: " + this.expectedLength + ", but read: " + this.bytesRead);
        }
        return count;
    }

    @Override
    public synchronized int read() throws IOException {
        int read = super.read();
        // Maps the byte value to a count so a single read adds 1 and end of stream reaches the
        // length check.
        recordRead(read >= 0 ? 1 : -1);
        return read;
    }

    @Override
    public synchronized int read(byte[] buffer, int offset, int length) throws IOException {
        return recordRead(super.read(buffer, offset, length));
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // Routes through the synchronized three-argument read so these bytes are counted too.
        return read(buffer, 0, buffer.length);
    }
}
