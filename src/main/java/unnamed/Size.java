/*
 * Size values are plain longs rather than instances. The static helpers format, hash and compare
 * them, and Companion exposes the Unspecified and Zero constants.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

// A size packed into a long: width float bits in the high 32 bits, height in the low 32 bits.
public abstract class Size {

    public static final Companion Companion = new Companion(null);

    /**
     * Checked by exact long equality in toStringOf, which prints "Size.Unspecified" for it instead
     * of the two numbers.
     */
    public static final long Unspecified = pack(9205357640488583168L);

    public static final long Zero = pack(0L);

    public static String toStringOf(long packed) {
        if (packed != Unspecified) {
            // (int)(packed >> 32) takes the width bits and masking with 4294967295L keeps the
            // height bits. Locale.ROOT keeps the decimal point a dot, so width 2 and height 3.5
            // print as "Size(2.0, 3.5)".
            return "Size(" + String.format(java.util.Locale.ROOT, "%.1f", Float.intBitsToFloat((int) (packed >> 32))) + ", "
                    + String.format(java.util.Locale.ROOT, "%.1f", Float.intBitsToFloat((int) (packed & 4294967295L))) + ')';
        }
        return "Size.Unspecified";
    }

    public static long pack(long packed) {
        return packed;
    }

    /**
     * Raw bit equality, so sizes whose floats are numerically equal but differ in bits, such as
     * 0.0 and -0.0, compare unequal.
     */
    public static final boolean isEqual(long first, long second) { return first == second; }

    public static final class Companion {
        public long getUnspecified() {
            return Size.getUnspecified();
        }

        public long getZero() {
            return Size.getZero();
        }

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static int hashCodeOf(long packed) {
        return Long.hashCode(packed);
    }

    public static final long getUnspecified() {
        return Unspecified;
    }

    public static final long getZero() {
        return Zero;
    }
}
