/*
 * Packs two floats into one long and wraps that long in a small value object. pack stores raw bit
 * patterns, so equality and hashing compare bits: 0.0f and -0.0f give different pairs, while
 * identical NaN bit patterns compare equal. toStringOf splits the long back into the two floats
 * for display.
 */
package unnamed;

public final class FloatPair {
    public final long packedValue;

    public FloatPair(long j) {
        this.packedValue = j;
    }

    public static final FloatPair create(long packedValue) {
        return new FloatPair(packedValue);
    }

    // first float in the high 32 bits, second in the low 32 bits
    public static long pack(float f, float f2) {
        // The low word is masked so that a float whose bits read as a negative int, such as -1.0f,
        // doesn't sign-extend over the high word; pack(1.0f, 2.0f) yields 0x3F80000040000000.
        return fromPacked(((long) Float.floatToRawIntBits(f)) << 32 | ((long) Float.floatToRawIntBits(f2)) & 0xFFFF_FFFFL);
    }

    public static long fromPacked(long packed) {
        return packed;
    }

    public static boolean equalsPacked(long packed, Object other) {
        return other instanceof FloatPair && packed == ((FloatPair) other).getPackedValue();
    }

    public static int hashCodeOf(long packed) {
        return Long.hashCode(packed);
    }

    public static String toStringOf(long packed) {
        // For the example above this reads back 1.0 and 2.0 and prints (1.0, 2.0).
        float x = Float.intBitsToFloat((int) (packed >> 32));
        float y = Float.intBitsToFloat((int) (packed & 0xFFFF_FFFFL));
        StringBuilder builder = new StringBuilder();
        builder.append('(');
        builder.append(x);
        builder.append(", ");
        builder.append(y);
        builder.append(')');
        return builder.toString();
    }

    @Override
    public boolean equals(Object other) {
        return equalsPacked(this.packedValue, other);
    }

    public final long getPackedValue() {
        return this.packedValue;
    }

    @Override
    public int hashCode() {
        return hashCodeOf(this.packedValue);
    }

    @Override
    public String toString() {
        return toStringOf(this.packedValue);
    }
}
