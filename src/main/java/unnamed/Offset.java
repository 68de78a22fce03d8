/*
 * Reads the two float components out of a packed long and defines packed zero and infinite values.
 * packOffset returns its argument unchanged, so both constants are raw bit patterns.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Two float components packed into one long: one in the low 32 bits,
 * the other in the high 32 bits.
 */
public abstract class Offset {

    public static final Companion Companion = new Companion(null);

    public static final long zero;
    public static final long infinite;

    public static final long getZero() {
        return zero;
    }

    static {
        zero = packOffset(0L);
        infinite = packOffset(9187343241974906880L);
    }

    public static long packOffset(long packed) {
        return packed;
    }

    public static final float getPackedX(long packed) {
        // The int cast keeps the low 32 bits, which are read as float bits before sanitize; a low
        // word of 0x3F800000 reads as 1.0f.
        return FloatValues.sanitize(Float.intBitsToFloat(((int)packed)));
    }

    public static final float getPackedY(long packed) {
        // Shifting right by 32 moves the high word down before the same cast.
        return FloatValues.sanitize(Float.intBitsToFloat(((int)(packed >> 32))));
    }

    public static final class Companion {
        public Companion() {
            super();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final long getZero() {
            return Offset.getZero();
        }
    }
}
