package unnamed;

/** Packs a float's raw bits into the low 32 bits of a long, combined with a given tag. */
public abstract class PackedFloats {

  public static final long packFloat(float value, long type) {
    return packFloatIntoLong(type, value);
  }

  /**
   * The int is widened to float first, so packInt(3) stores the bits of 3.0f. Ints above 2^24 may
   * lose precision.
   */
  public static final long packInt(int value) {
    return packFloatIntoLong((1L << (Integer.SIZE)), value);
  }

  public static final long packFloatIntoLong(long x, float component) {
    // The mask keeps the float bits in the low 32 bits. Without it, a negative float such as -1.0f
    // would sign-extend and overwrite the tag in the high bits.
    return unnamed.CoroutineBlock.pack((x | (0x00000000_FFFFFFFFL & Float.floatToRawIntBits(component))));
  }
}
