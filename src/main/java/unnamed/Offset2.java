/*
 * Stores a 2D float offset packed into one long, with x's raw float bits in the high 32 bits and
 * y's in the low 32 bits. Arithmetic, length, equality, hashing and formatting are static helpers
 * that take the packed long as their first argument. The instance methods wrap that long and
 * delegate to those helpers. The Companion's getters return the same Zero, Infinity and
 * Unspecified longs as the static fields.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Offset2 {
    public final long packedValue;

    public Offset2(long packedValue) {
        this.packedValue = packedValue;
    }

    /**
     * Equality compares raw bits, so offsets holding 0f and -0f differ, while identical NaN bit
     * patterns compare equal; null and non-Offset2 arguments give false.
     */
    @Override public boolean equals(Object other) { return Offset2.equalsPacked(this.packedValue, other); }
    @Override public int hashCode() { return Offset2.hashPacked(this.packedValue); }
    @Override public String toString() { return Offset2.formatPacked(this.packedValue); }

    public static final long Zero = Offset2.asPacked(0L);
    public static final long Infinity = Offset2.asPacked(9187343241974906880L);
    public static final long Unspecified = Offset2.asPacked(9205357640488583168L);

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion() { }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final long getInfinity() {
            return Offset2.getInfinity();
        }

        public final long getUnspecified() {
            return Offset2.getUnspecified();
        }

        public final long getZero() {
            return Offset2.getZero();
        }
    }

    public static long asPacked(long packedValue) {
        return packedValue;
    }

    public static final Offset2 of(long packedValue) {
        return new Offset2(packedValue);
    }

    /**
     * Packs two floats into an offset value; {@code backing} is not used.
     *
     * @param x The horizontal coordinate.
     * @param y The vertical coordinate.
     */
    public static final long packFloats(long backing, float x, float y) {
        // The 0xFFFFFFFFL mask stops y's sign extension from overwriting x's half; for example, x
        // = 1f and y = 2f pack to 0x3F80000040000000.
        return Offset2.asPacked(((long) java.lang.Float.floatToRawIntBits(x) << 32) | (java.lang.Float.floatToRawIntBits(y) & 0xFFFFFFFFL));
    }

    public static long packFloatsWithDefaults(long backing, float x, float y, int mask, Object o) {
        // Bit 0x1 of mask replaces x with backing's high-half component, and bit 0x2 replaces y
        // with its low-half component, before repacking.
        if ((mask & 0x1) != 0) x = java.lang.Float.intBitsToFloat((int) (backing >> 32));
        if ((mask & 0x2) != 0) y = java.lang.Float.intBitsToFloat((int) (backing & 0xFFFFFFFFL));
        return Offset2.packFloats(backing, x, y);
    }

    public static boolean equalsPacked(long backing, Object p1) {
        if (!(p1 instanceof Offset2)) return false;
        long other = ((Offset2) p1).unbox();
        return backing == other;
    }

    public static final boolean sameBits(long backing, long other) {
        return backing == other;
    }

    /**
     * The distance from zero squared.
     */
    public static final float getSquaredLength(long backing) {
        // The arithmetic shift and int cast keep the high half for x, while masking keeps the low
        // half for y; for (3, 4) the result is 25.
        float x = java.lang.Float.intBitsToFloat((int) (backing >> 32));
        float y = java.lang.Float.intBitsToFloat((int) (backing & 0xFFFFFFFFL));
        return x * x + y * y;
    }

    public static int hashPacked(long backing) {
        return Long.hashCode(backing);
    }

    /**
     * Returns the difference between two [Offset]s.
     */
    public static final long minus(long backing, long other) {
        // Subtracts component by component and repacks, so (5, 7) minus (2, 3) gives (3, 4);
        // overflow follows float rules.
        float dx = java.lang.Float.intBitsToFloat((int) (backing >> 32)) - java.lang.Float.intBitsToFloat((int) (other >> 32));
        float dy = java.lang.Float.intBitsToFloat((int) (backing & 0xFFFFFFFFL)) - java.lang.Float.intBitsToFloat((int) (other & 0xFFFFFFFFL));
        return Offset2.packFloats(backing, dx, dy);
    }

    /**
     * Returns the sum of two [Offset]s.
     */
    public static final long plus(long backing, long other) {
        // Adds component by component and repacks, so (1, 2) plus (3, 4) gives (4, 6).
        float dx = java.lang.Float.intBitsToFloat((int) (backing >> 32)) + java.lang.Float.intBitsToFloat((int) (other >> 32));
        float dy = java.lang.Float.intBitsToFloat((int) (backing & 0xFFFFFFFFL)) + java.lang.Float.intBitsToFloat((int) (other & 0xFFFFFFFFL));
        return Offset2.packFloats(backing, dx, dy);
    }

    public static String formatPacked(long backing) {
        // Masking clears both sign bits before comparing with the Unspecified bits, so a
        // sign-flipped Unspecified also prints as "Offset.Unspecified".
        if ((backing & 0x7FFFFFFF7FFFFFFFL) != 9205357640488583168L) {
            return "Offset(" + nx2.a(java.lang.Float.intBitsToFloat((int) (backing >> 32)), 1) + ", " + nx2.a(java.lang.Float.intBitsToFloat((int) (backing & 0xFFFFFFFFL)), 1) + ")";
        } else {
            return "Offset.Unspecified";
        }
    }

    public final long unbox() {
        return packedValue;
    }

    public static final long getInfinity() {
        return Offset2.Infinity;
    }

    public static final long getUnspecified() {
        return Offset2.Unspecified;
    }

    public static final long getZero() {
        return Offset2.Zero;
    }
}
