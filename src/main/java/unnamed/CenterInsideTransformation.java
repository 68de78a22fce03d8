/*
 * Glide bitmap transformation that fits an image inside the requested size, with a fixed disk
 * cache key and instance-independent equality, so every instance counts as the same
 * transformation.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class CenterInsideTransformation extends BitmapTransformation {
    /**
     * These bytes, in Key.CHARSET, are the only input to the disk cache key, so results cached by
     * one instance are found by any other.
     */
    public static final byte[] CENTER_INSIDE_KEY = "com.bumptech.glide.load.resource.bitmap.CenterInside".getBytes(Key.CHARSET);
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(CENTER_INSIDE_KEY);
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Shrinks the bitmap while keeping its aspect ratio to fit outWidth by outHeight; a bitmap
        // that already fits comes back unchanged.
        return TransformationUtils.centerInside(pool, toTransform, outWidth, outHeight);
    }

    /**
     * Every instance is equal to every other, and hashCode returns a constant to stay consistent
     * with that.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CenterInsideTransformation;
    }

    @Override
    public int hashCode() {
        return -670243078;
    }
}
