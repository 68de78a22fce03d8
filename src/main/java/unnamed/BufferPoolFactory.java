/*
 * Makes a LimitedSink pool whose limit is the requested size clamped between 4096 and 1048576, so
 * 100 gives 4096.
 */
package unnamed;

public class BufferPoolFactory implements BufferPoolSupplier {
  @Override
  public BufferPool createPool(int size) {
    int maxBufferSize =
        Math.min(1048576, Math.max(4096, size));
    return new LimitedSink(new BaseBuffer(), maxBufferSize);
  }
}
