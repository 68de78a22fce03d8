/*
 * Wraps a width and height packed into one long, with static *_impl helpers working on the raw
 * long and instance methods that delegate to them for the boxed form. Equality and hashing follow
 * the packed value alone, so two boxes are equal exactly when their longs match.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PackedSize {
  public final long packed;

  public static final PackedSize.Companion Companion = new PackedSize.Companion(null);

  /**
   * constructor_impl returns its argument unchanged, so Unspecified is the packed value 0, which
   * prints as "0 x 0".
   */
  public static final long Unspecified = constructor_impl(0L);

  public PackedSize(long packed) {
    this.packed = packed;
  }

  public static final long unspecified() {
    return Unspecified;
  }

  public static final PackedSize box_impl(long packed) {
    return new PackedSize(packed);
  }

  public final long getPacked() {
    return this.packed;
  }

  public static long constructor_impl(long packed) {
    return packed;
  }

  // Width in the high 32 bits, height in the low 32 bits.
  public static String toString_impl(long $this) {
    int width = (int)($this >> 32);
    // The low 32 bits are masked and cast to int, so 0x0000000A00000014 prints as "10 x 20".
    return width + " x " + (int)($this & 4294967295L);
  }

  public static int hashCode_impl(long $this) {
    return Long.hashCode($this);
  }

  @Override
  public int hashCode() {
    return hashCode_impl(this.packed);
  }

  public static boolean equals_impl(long $this, Object other) {
    // Only a boxed PackedSize can match here, so a raw Long with the same bits is unequal;
    // equals_impl0 is the form that compares two raw longs.
    if (!(other instanceof PackedSize)) {
      return false;
    } else {
      long otherPacked = ((PackedSize)other).getPacked();
      return $this == otherPacked;
    }
  }

  @Override
  public boolean equals(Object other) {
    return equals_impl(this.packed, other);
  }

  public static final boolean equals_impl0(long p1, long p2) {
    return p1 == p2;
  }

  @Override
  public String toString() {
    return toString_impl(this.packed);
  }

  public static final class Companion {
    public Companion() {
    }

    public Companion(DefaultConstructorMarker $constructor_marker) {
      this();
    }

    public final long getUnspecified() {
      return PackedSize.unspecified();
    }
  }
}
