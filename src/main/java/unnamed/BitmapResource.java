/*
 * Wraps a non-null Bitmap together with the BitmapReusePool it goes back to, exposing it as a
 * decoded resource whose size comes from BitmapSizes.byteSize. Recycling hands the bitmap to the
 * pool rather than freeing it.
 */
package unnamed;

import android.graphics.Bitmap;

public class BitmapResource implements DecodedResource, InitializableResource {
    public final Bitmap bitmap;
    public final BitmapReusePool bitmapPool;

    /**
     * Unlike the constructor, which rejects null through NullChecks, this returns null for a null
     * bitmap.
     */
    public static BitmapResource create(Bitmap bitmap, BitmapReusePool bitmapPool) {
        if (bitmap == null) {
            return null;
        } else {
            return new BitmapResource(bitmap, bitmapPool);
        }
    }

    public BitmapResource(Bitmap bitmap, BitmapReusePool bitmapPool) {
        this.bitmap = (Bitmap) NullChecks.requireNonNull(bitmap, "Bitmap must not be null");
        this.bitmapPool = (BitmapReusePool) NullChecks.requireNonNull(bitmapPool, "BitmapPool must not be null");
    }

    @Override
    public void recycle() {
        // The bitmap is given to the pool, not recycled directly, while this resource still
        // references it.
        this.bitmapPool.put(this.bitmap);
    }

    @Override
    public Class getResourceClass() {
        return Bitmap.class;
    }

    @Override
    public Bitmap get() {
        return this.bitmap;
    }

    @Override
    public int getSize() {
        return BitmapSizes.byteSize(this.bitmap);
    }

    @Override
    public void initialize() {
        // prepareToDraw lets Android do drawing preparation ahead of the first draw.
        this.bitmap.prepareToDraw();
    }
}
