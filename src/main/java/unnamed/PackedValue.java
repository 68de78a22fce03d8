package unnamed;

/**
 * Helpers for a value packed into a long: the float value in the upper 32 bits,
 * the selected flag in bit 0 and the reversed flag in bit 1.
 */
public abstract class PackedValue {

    /**
     * Compare two calculated values as floats, taking into account `reversed`.
     * Selected values come before unselected ones.
     */
    public static final int compare(long packed, long other) {
        boolean thisSelected = isSelected(packed);
        // Selection outranks everything; values are compared only within the same selection state.
        if (thisSelected != isSelected(other)) {
            if (thisSelected) {
                return -1;
            }
            return 1;
        }
        // Example: values 2.0 and 5.0 give signum(-3.0) = -1.
        int result = (int) Math.signum(getValue(packed) - getValue(other));
        // If either is negative, don't invert ordering
        if (Math.min(getValue(packed), getValue(other)) < 0.0F || isReversed(packed) == isReversed(other)) {
            return result;
        }
        // Flags differ and both values are non-negative: the reversed value sorts first, whatever
        // the magnitudes.
        if (isReversed(packed)) {
            return -1;
        }
        return 1;
    }

    /**
     * Returns its argument unchanged.
     */
    public static long wrap(long packed) {
        return packed;
    }

    public static final float getValue(long packed) {
        // Example: 0x3F80000000000003 gives 1.0, selected and reversed.
        return Float.intBitsToFloat((int) (packed >> 32));
    }

    public static final boolean isReversed(long packed) {
        return (packed & 2L) != 0L;
    }

    public static final boolean isSelected(long packed) {
        return (packed & 1L) != 0L;
    }
}
