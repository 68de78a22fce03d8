package unnamed;

/**
 * A {@code ByteSink} receives bytes written to it.
 */
public abstract class ByteSink {
  /**
   * Writes {@code len} bytes of {@code bys}, starting at {@code off}.
   */
  public abstract void write(byte[] bys, int off, int len);
}
