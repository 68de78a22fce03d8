/*
 * Counts the bits that differ between two equal-length byte hashes, and returns -1 after logging
 * an error when the lengths differ.
 */
package ai.belmetor.library.sessionreplay.bitmap.hasher;

import ai.belmetor.library.util.BelmetorSDKLogger;

import java.util.Iterator;

import kotlin.collections.ArraysKt;
import kotlin.collections.IntIterator;

public abstract class HashComparator {
    public static final int hammingDistance(byte[] hash1, byte[] hash2) {
        if (hash1.length != hash2.length) {
            String _message = "Cannot compute Hamming distance: byte arrays differ in length (expected "
                    + hash1.length
                    + ", got " + hash2.length + ")";
            BelmetorSDKLogger.e("BELMETOR-SR", _message);
            return -1;
        }

        int distance = 0;
        Iterator indices = ArraysKt.getIndices(hash1).iterator();
        while (indices.hasNext()) {
            int i = ((IntIterator) indices).nextInt();
            // Bytes are masked to unsigned before the XOR; for example 0x0F and 0xFF differ in 4
            // bits, and two 8-byte hashes give 0 to 64.
            int xor = (hash1[i] & 0xFF) ^ (hash2[i] & 0xFF);
            distance += Integer.bitCount(xor);
        }
        return distance;
    }
}
