package ai.belmetor.library.sessionreplay.bitmap.hasher;

import android.graphics.Bitmap;

/**
 * Computes a perceptual hash of a bitmap, or null when hashing fails.
 */
public interface BitmapHasher {
    byte[] hash(Bitmap bitmap);
}
