/*
 * Helpers for scanning transport-stream bytes. They find a 0x47 sync byte, confirm a packet
 * boundary by checking sync bytes at 188-byte steps, and read a PCR value from a packet.
 */
package unnamed;

public abstract class TransportStreamUtils {
    // Returns the index of the first sync byte (0x47) in [i, i2), or i2 if none.
    public static int findSyncByte(byte[] bArr, int i, int i2) {
        // If i >= i2 on entry, i is returned unchanged.
        while (i < i2 && bArr[i] != 71) {
            i++;
        }
        return i;
    }

    // True if five consecutive 188-byte packets around i3 start with the sync byte.
    public static boolean isPacketStart(byte[] bArr, int i, int i2, int i3) {
        int i4 = 0;
        // Nine positions from -4 to +4 packets are checked, and a miss or an out-of-range position
        // resets the run. For example, for i3 = 1000, hits at 624, 812, 1000, 1188 and 1376 are
        // enough.
        for (int i5 = -4; i5 <= 4; i5++) {
            int i6 = i3 + (i5 * 188);
            if (i6 < i || i6 >= i2 || bArr[i6] != 71) {
                i4 = 0;
            } else {
                i4++;
                if (i4 == 5) {
                    return true;
                }
            }
        }
        return false;
    }

    public static long readPcr(ByteParser byteParser, int i, int i2) {
        byteParser.setPosition(i);
        // Returns Long.MIN_VALUE + 1 if fewer than 5 bytes remain, if bit 0x800000 of the header
        // int is set, or if its 0x1fff00 field differs from i2.
        if (byteParser.bytesLeft() < 5) {
            return -9223372036854775807L;
        }
        int z = byteParser.readInt();
        if ((0x800000 & z) != 0) {
            return -9223372036854775807L;
        }
        if (((0x1fff00 & z) >> 8) != i2) {
            return -9223372036854775807L;
        }
        // Reads a length byte that must be at least 7, then a flags byte whose 0x10 bit must be
        // set, and then six bytes.
        if ((z & 0x20) != 0 && byteParser.readUnsignedByte() >= 7 && byteParser.bytesLeft() >= 7 && (byteParser.readUnsignedByte() & 0x10) == 16) {
            byte[] bArr = new byte[6];
            byteParser.readBytes(bArr, 0, 6);
            return decodePcr(bArr);
        }
        return -9223372036854775807L;
    }

    public static long decodePcr(byte[] bArr) {
        // Joins 33 bits: all 8 bits of bytes 0 to 3 and the top bit of byte 4. For example, bytes
        // 00 00 00 01 80 give 3.
        return ((bArr[0] & 0xffL) << 25) | ((bArr[1] & 0xffL) << 17) | ((bArr[2] & 0xffL) << 9) | ((bArr[3] & 0xffL) << 1) | ((0xffL & bArr[4]) >> 7);
    }
}
