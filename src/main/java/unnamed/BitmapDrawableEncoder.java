/*
 * Encodes a drawable resource by taking the bitmap out of its BitmapDrawable and wrapping it in a
 * BitmapResource tied to the pool. It passes that to the wrapped encoder, which also chooses the
 * encode strategy.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;

import java.io.File;

public class BitmapDrawableEncoder implements ResourceEncoder {
    public final ResourceEncoder encoder;
    public final BitmapPool bitmapPool;

    public BitmapDrawableEncoder(BitmapPool bitmapPool, ResourceEncoder encoder) {
        this.bitmapPool = bitmapPool;
        this.encoder = encoder;
    }

    @Override
    public boolean encode(Object resource, File file, Options options) {
        return encodeDrawable((Resource) resource, file, options);
    }

    public boolean encodeDrawable(Resource resource, File file, Options options) {
        // The cast is unchecked, so a resource whose get() does not return a BitmapDrawable throws
        // ClassCastException.
        return this.encoder.encode(new BitmapResource(((BitmapDrawable) resource.get()).getBitmap(),
                this.bitmapPool),
                file, options);
    }

    @Override
    public EncodeStrategy getEncodeStrategy(Options options) {
        return this.encoder.getEncodeStrategy(options);
    }
}
