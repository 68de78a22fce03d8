/*
 * Packs and unpacks 32-bit and 64-bit values whose bytes hold fields, each with its own radix and
 * offset. A low byte below 192 marks a plain value. A low byte of 192 or above marks an extended
 * value, whose low nibble is the block type tested by isTypeOne, isTypeEight and isTypeNine.
 * encodeIndex and the wide form of packLength use the same digit layout.
 */
package unnamed;

/** Bit packing helpers for encoded 32-bit and 64-bit values. */
public abstract class BlockCodec {

    public static long packLength(long packed, boolean wide, int delta) {
        // Adds delta to a two-digit number in bytes 1 and 2 and carries into the top byte. Byte 1
        // is a base-254 digit stored plus 2, and byte 2 is base 251 plus 4 when wide, else base
        // 254 plus 2. Example, not wide: byte 1 = 255, byte 2 = 2 and delta 1 give low 254, so
        // byte 1 becomes 2 with carry 1 and byte 2 becomes 3.
        int low = delta + (((int) (packed >> 8) & 0xff) - 2);
        long lowByte = (low % 254 + 2) << 8;
        int carry = low / 254;
        long bytes;
        int high;
        if (wide) {
            int middle = carry + (((int) (packed >> 16) & 0xff) - 4);
            bytes = lowByte | (middle % 251 + 4) << 16;
            high = middle / 251;
        } else {
            int middle = carry + (((int) (packed >> 16) & 0xff) - 2);
            bytes = lowByte | (middle % 254 + 2) << 16;
            high = middle / 254;
        }
        return (packed & 0xff000000L) + ((long) high << 24) | bytes;
    }

    public static long encodeIndex(int index) {
        index++;
        // After adding 1, the index is spread over three digits under top byte 0xfe: a base-18
        // digit in the low byte (times 14, plus 2), a base-254 digit plus 2 and a base-251 digit
        // plus 4. Index 0 becomes 1 and encodes to 0xfe040210.
        long number = index % 18 * 14L + 2L | ((index / 18L) % 254L + 2L) << 8 |
                ((index / 18L / 254L) % 251L + 4L) << 16 | 0xfe000000L;
        return number;
    }
    public static long maskHighByte(int value) {
        return value & 0xffffff00L;
    }

    public static long maskLowBytes(int value) {
        return value & 0xffffff00L;
    }
    public static int getBlockIndex(int value) {
        return value >>> 13;
    }
    public static boolean isBlockOf(int value, int blockNumber) {
        return isExtended(value) && getLowNibble(value) == blockNumber;
    }
    public static long encodeRecord(int value) {
        return packLong(encodeIndex(value));
    }
    public static long packLong(long value) {
        return value << 32 | 0x05000500;
    }
    public static long encodeSpan(int value) {
        return (long)(value & 0xff000000) << 32 | 0x05000000L | (value & 0x00ff0000) >> 8;
    }
    public static long encodeMiddleByte(int value) {
        return (value & 0xff00L) << 16 | 0x500L;
    }

    public static long encodeBlockFlags(int length) {
        return (long)(length & 0xffff0000) << 32 | (long)(length & 0xff00) << 16 |
                (long)(length & 0xff) << 8;
    }

    public static long encodeBlockStart(int id) {
        return (long)(id & ~0xff) << 32 | 0x05000500L;
    }

    public static long encodeBlock(int id) {
        // Plain ids move bits 16-31 to 48-63, bits 8-15 to 24-31 and bits 0-7 to 8-15, as
        // encodeBlockFlags does, so 0x12345678 becomes 0x1234000056007800.
        if ((id & 0xff) < 192)
            return (long)(id & 0xffff0000) << 32 | (long)(id & 0xff00) << 16 |
                    (long)(id & 0xff) << 8;
        if ((id & 0xf) == 1)
            return ((long)(id - (id & 0xff))) << 32 | 0x05000500;
        return (id - (id & 0xff)) & 0xffffffffL;
    }

    public static boolean isTypeEight(int value) {
        return isBlockOf(value, 8);
    }

    public static boolean isExtended(int value) {
        return (value & 0xff) >= 192;
    }
    public static long decodeBlockLength(int position, long id) {
        // The cast binds before the shift, so the start is bits 8-31 of the low word read as a
        // signed int, the step is bits 0-6, and bit 7 picks the wide layout. Low word 0xA83 with
        // position 14 gives (14-10)*3 = 12.
        int length = (position - ((int)id >> 8)) * ((int)id & 127);
        return packLength(id >>> 32, ((int)id & 128) != 0, length);
    }

    public static boolean isTypeNine(int block) {
        return isBlockOf(block, 9);
    }

    public static boolean isTypeOne(int value) {
        return isBlockOf(value, 1);
    }

    public static int getLowNibble(int value) {
        return (value & 0xf);
    }

    public static int getFiveBitField(int value) {
        return (value >> 8) & 0x1f;
    }

    public static boolean isSimpleType(int value) {
        return !isExtended(value) || getLowNibble(value) == 1 || getLowNibble(value) == 2 ||
                getLowNibble(value) == 4;
    }

    public static char getHighNibble(int value) {
        return (char)((value >> 8) & 0xf);
    }
}
