/*
 * Combines a 4-bit value and a 27-bit value into one int. Bit 31 is never set, so the result is
 * never negative.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class IntPacking {
    public static final Companion Companion = new Companion(null);

    public static final int pack(PackedInt packedInt, int i, int i2) {
        return packBits(packedInt, i, i2);
    }

    public static PackedInt newInstance() {
        return wrap(new PackedInt(0));
    }

    public static PackedInt wrap(PackedInt packedInt) {
        return packedInt;
    }

    // low 4 bits of i go to bits 27-30, low 27 bits of i2 stay below them
    public static final int packBits(PackedInt packedInt, int i, int i2) {
        // Example: i=3 and i2=5 give (3 << 27) | 5 = 402653189. With i=19 only 3 is kept, and any
        // bits of i2 above bit 26 are dropped.
        return ((i & 15) << 27) | (134217727 & i2);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public Companion() {
        }
    }
}
