/*
 * Closeable stream that reads up to a byte count into a Buffer and exposes a Timeout.
 */
package unnamed;

import java.io.Closeable;

public interface Source2 extends Closeable {
  long read(Buffer sink, long byteCount);

  Timeout timeout();

  @Override void close();
}
