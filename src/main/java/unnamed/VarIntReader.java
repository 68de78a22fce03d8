/*
 * Reads unsigned variable-length integers whose byte count, 1 to 8, is the position of the highest
 * set bit in the first byte. The state field lets a read that failed after the first byte resume
 * without reading that byte again.
 */
package unnamed;

import java.io.IOException;

public final class VarIntReader {
    /**
     * Index i holds bit 7 minus i, so the first mask matched maps to length i + 1.
     */
    public static final long[] lengthMasks;

    public int state;
    public int length;
    public final byte[] scratch = new byte[8];

    static {
        long[] masks = new long[8];
        masks[0] = 128;
        masks[1] = 64;
        masks[2] = 32;
        masks[3] = 16;
        masks[4] = 8;
        masks[5] = 4;
        masks[6] = 2;
        masks[7] = 1;
        lengthMasks = masks;
    }

    /**
     * Assembles the bytes big-endian. Example: bytes 0x40 0x02 with length 2 give 2 with the
     * length mask removed and 16386 with it kept.
     */
    public static long assembleVarint(byte[] bytes, int length, boolean removeLengthMask) {
        long value = bytes[0] & 255;
        if (removeLengthMask) {
            value &= ~lengthMasks[length - 1];
        }
        for (int index = 1; index < length; index++) {
            value = (value << 8) | (bytes[index] & 255);
        }
        return value;
    }

    /**
     * 0x20 first matches index 2, giving length 3; a zero byte matches no mask and gives -1.
     */
    public static int parseUnsignedVarintLength(int firstByte) {
        int count = lengthMasks.length;
        for (int index = 0; index < count; index++) {
            if ((lengthMasks[index] & firstByte) != 0) {
                return index + 1;
            }
        }
        return -1;
    }

    public int getLastLength() {
        return this.length;
    }

    /**
     * Returns -1 when f returns false for the first byte, -2 when the length exceeds
     * maximumAllowedLength, and otherwise the value. If readFully throws, state stays 1 and the
     * next call reuses the stored length.
     */
    public long readUnsignedVarint(ExtractorInput extractorInput, boolean allowEndOfInput, boolean removeLengthMask,
            int maximumAllowedLength) throws IOException {
        int varintLength;
        if (this.state == 0) {
            if (!extractorInput.f(this.scratch, 0, 1, allowEndOfInput)) {
                return -1L;
            }
            varintLength = parseUnsignedVarintLength(this.scratch[0] & 255);
            this.length = varintLength;
            if (varintLength == -1) {
                ErrorUtils.fail("No valid varint length mask found");
                return 0L;
            }
            this.state = 1;
        } else {
            varintLength = this.length;
        }
        if (varintLength > maximumAllowedLength) {
            this.state = 0;
            return -2L;
        }
        if (varintLength != 1) {
            extractorInput.readFully(this.scratch, 1, varintLength - 1);
        }
        this.state = 0;
        return assembleVarint(this.scratch, this.length, removeLengthMask);
    }

    public void reset() {
        this.state = 0;
        this.length = 0;
    }
}
