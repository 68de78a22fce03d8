/*
 * Counts the bytes written through to a wrapped sink. Each write passes the bytes on unchanged,
 * lowers limit and raises written by the same amount.
 */
package unnamed;

public class LimitedSink implements ByteOutput {
    public final ByteSink sink;
    public int limit;
    public int written;

    @Override
    public int remaining() {
        return this.limit;
    }

    @Override
    public void writeByte(byte b) {
        this.sink.writeByte(b);
        // The limit is never checked, so writing past it makes remaining() negative. For example,
        // a limit of 2 followed by a 3-byte write gives -1.
        this.limit--;
        this.written++;
    }

    public ByteSink getSink() {
        return this.sink;
    }

    @Override
    public void release() {
    }

    @Override
    public int bytesWritten() {
        return this.written;
    }

    @Override
    public void write(byte[] source, int offset, int byteCount) {
        this.sink.write(source, offset, byteCount);
        this.limit -= byteCount;
        this.written += byteCount;
    }

    public LimitedSink(ByteSink sink, int sinkLimit) {
        this.sink = sink;
        this.limit = sinkLimit;
    }
}
