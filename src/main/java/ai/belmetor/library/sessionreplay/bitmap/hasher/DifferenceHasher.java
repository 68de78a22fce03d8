/*
 * Computes a 64-bit difference hash of a bitmap. The image is reduced to 9x8 pixels, and in each
 * row the eight neighbouring pixel pairs are compared by brightness, each pair giving one bit. The
 * result is 8 bytes, or null if reading the pixels throws. HashComparator.hammingDistance compares
 * two such hashes to measure how different two frames look.
 */
package ai.belmetor.library.sessionreplay.bitmap.hasher;

import ai.belmetor.library.util.BelmetorSDKLogger;

import android.graphics.Bitmap;
import android.graphics.Color;
import kotlin.jvm.internal.Intrinsics;


public final class DifferenceHasher implements BitmapHasher {
    public static final Companion Companion = new Companion();

    public DifferenceHasher() {
    }

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Brightness is the integer mean of red, green and blue, ignoring alpha; for example (30, 60,
     * 91) gives 181 / 3 = 60.
     */
    private int averageGray(int pixel) {
        int r = Color.red(pixel);
        int g = Color.green(pixel);
        int b = Color.blue(pixel);
        return (r + g + b) / 3;
    }

    @Override
    public byte[] hash(Bitmap bitmap) {
        int width = 9; // width + 1 bits for differential
        int height = 8;
        byte[] hashArray = new byte[8];

        // A bitmap that is already 9x8 is used directly; any other size is scaled without
        // filtering into a new bitmap that this method owns.
        Bitmap resized = (bitmap.getWidth() == width && bitmap.getHeight() == height)
                ? bitmap
                : null;
        if (resized == null) {
            String _message = "Bitmap is " + bitmap.getWidth() + "x" + bitmap.getHeight()
                    + ", resizing to " + width + "x" + height + " for hashing.";
            BelmetorSDKLogger.d("BELMETOR-SR", _message);
            resized = Bitmap.createScaledBitmap(bitmap, (width), (height), false);
        }

        int bitIndex = 0;
        try {
            // Set a bit when a pixel is brighter than its right neighbour.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width - 1; x++) {
                    int leftGray = averageGray(resized.getPixel(x, y));
                    int rightGray = averageGray(resized.getPixel(x + 1, y));
                    int bit = leftGray > rightGray ? 1 : 0;

                    // Bits fill each byte from its high bit down, so bitIndex 10 lands in byte 1
                    // at position 5, and 64 bits fill exactly the 8 bytes.
                    int byteIndex = bitIndex / 8;
                    int bitPos = 7 - (bitIndex % 8); // MSB first
                    hashArray[byteIndex] &= 0xFF; // mask to unsigned
                    hashArray[byteIndex] |= (bit << bitPos);
                    bitIndex++;
                }
            }
        } catch (Exception e) {
            String _message1 = "Failed to hash bitmap: " + e.getMessage();
            BelmetorSDKLogger.e("BELMETOR-SR", _message1);
            // On failure only a scaled copy is recycled, so the caller's bitmap stays usable.
            if (resized != bitmap
                    && !resized.isRecycled()) {
                resized.recycle();
            }
            return null;
        }

        // Free only if we created a scaled copy
        if (!Intrinsics.areEqual(resized, bitmap)) {
            resized.recycle();
        }

        return hashArray;
    }
}
