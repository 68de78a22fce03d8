/*
 * Bit helpers for StepLogger flags, plus the check that decides whether steps are recorded at all.
 * withLowerBits sets every bit below a flag's lowest set bit. withUpperBits does the same but
 * keeps only the bits inside mask 112.
 */
package ai.belmetor.library.tracking;

import ai.belmetor.library.BelmetorState;
import ai.belmetor.library.BelmetorStateProvider;

public abstract class ReproGate {

    public static final int withUpperBits(int flag) {
        // For 32 there are 5 trailing zeros, giving bits 31 and then 31 & 112 = 16, so the result
        // is 48; for 64 the result is 64 | 48 = 112.
        return flag | maskOf(Integer.numberOfTrailingZeros(flag), 112);
    }

    public static int maskOf$default(int offset, int mask, int defaultsMask, Object marker) {
        // Bit 2 of defaultsMask means the caller left mask at its default, which is 255.
        if ((defaultsMask & 2) != 0) {
            mask = 255;
        }

        return maskOf(offset, mask);
    }

    // Sets every bit below the given offset, limited to the given mask.
    private static final int maskOf(int offset, int mask) {
        int bits = 0;

        // A flag of 0 has 32 trailing zeros, so all 32 bits, including the sign bit, are set
        // before masking.
        for(int bit = 0; bit < offset; ++bit) {
            bits |= 1 << bit;
        }

        return bits & mask;
    }

    public static final boolean isReproEnabled() {
        BelmetorStateProvider utils = BelmetorStateProvider.getInstance();
        // true when the Belmetor SDK state is ENABLED
        return utils.getState() == BelmetorState.ENABLED;
    }

    public static final int withLowerBits(int flag) {
        // For 4 there are 2 trailing zeros, giving 3, so the result is 7; 8 gives 15 and 1 stays
        // 1.
        return flag | maskOf$default(Integer.numberOfTrailingZeros(flag), 0, 2, null);
    }
}
