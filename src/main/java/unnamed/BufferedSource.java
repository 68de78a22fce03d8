/*
 * Contract for a closeable byte source. It supports reading into a ByteBuffer, mark and reset,
 * skipping, peeking ahead, reading fully into an array and copying to an OutputStream; flush does
 * nothing unless overridden.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public interface BufferedSource extends Closeable {
  void read(ByteBuffer byteBuffer);

  void mark();

  void reset();

  void skipBytes(int length);

  @Override
  void close();

  BufferedSource peek(int length);

  default void flush() {
  }

  boolean markSupported();

  int bytesAvailable();

  int readUnsignedByte();

  void writeTo(OutputStream outputStream, int i) throws IOException;

  void readFully(byte[] bytes, int pos, int len);
}
