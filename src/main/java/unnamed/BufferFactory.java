package unnamed;

/** Factory methods for {@link CompactHashSet}. */
public abstract class BufferFactory {
  public static final CompactHashSet EMPTY = new CompactHashSet(0);

  /** Create an empty buffer. */
  public static final CompactHashSet newBuffer() {
    return new unnamed.CompactHashSet(0, 1, null);
  }

  /** Create a buffer holding the two given elements. */
  public static final CompactHashSet newBufferOf(Object first, Object second) {
    // Made with room for the two elements added below.
    CompactHashSet buffer = new unnamed.CompactHashSet(2);
    buffer.insertUnchecked(first);
    buffer.insertUnchecked(second);
    return buffer;
  }
}
