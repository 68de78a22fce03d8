/*
 * Static helpers that pack three 8-bit fields into one int and read each back by shifting and
 * masking with 0xff; the get* methods forward to the short-named ones.
 */
package unnamed;

// packs three byte values into one int: low | mid << 8 | high << 16
public abstract class ColorPacking {
    public static final int packBytes(int low, int mid, int high) {
        return pack(low, mid, high);
    }

    public static final int getLowByte(int value) {
        return lowByte(value);
    }

    public static final int getMidByte(int value) {
        return midByte(value);
    }

    public static final int getHighByte(int value) {
        return highByte(value);
    }

    /**
     * Inputs are not masked, so a value above 255 spills into the next field; pack(0x12, 0x34,
     * 0x56) gives 0x563412.
     */
    public static final int pack(int low, int mid, int high) {
        return low | mid << 8 | high << 16;
    }

    public static final int lowByte(int value) {
        return value & 0xff;
    }

    public static final int midByte(int value) {
        return value >> 8 & 0xff;
    }

    public static final int highByte(int value) {
        return value >> 16 & 0xff;
    }
}
