/*
 * Declares a byte sink that is also a writable NIO channel. Its write methods return the sink
 * itself so calls can be chained, while writeAll returns a long count.
 */
package unnamed;

import java.nio.channels.WritableByteChannel;

public interface BufferedDataSink extends ByteSink, WritableByteChannel {

    BufferedDataSink writeUtf8CodePoint(int codePoint);

    long writeAll(Source2 source);

    BufferedDataSink emit();

    BufferedDataSink writeDecimalLong(long value);

    BufferedDataSink writeLong(long value);

    @Override
    void flush();

    BufferedDataSink writeUtf8(String string);

    BufferedDataSink writeByteString(ByteSequence byteString);

    BufferedDataSink writeUtf8Range(String string, int beginIndex, int endIndex);

    /**
     * Returns the buffer that backs this sink.
     */
    SinkBuffer buffer();

    BufferedDataSink write(byte[] source);

    BufferedDataSink write(byte[] source, int offset, int byteCount);

    BufferedDataSink writeByte(int value);

    BufferedDataSink writeInt(int value);

    BufferedDataSink writeShort(int value);
}
