/*
 * Decodes a BitmapBuffer by wrapping its existing bitmap in a BitmapResource tied to the pool. It
 * accepts every source and ignores the requested width, height and options.
 */
package unnamed;

import android.graphics.Bitmap;

public final class ModelBitmapDecoder implements ResourceDecoder<BitmapBuffer, Bitmap> {
    private final BitmapPool bitmapPool;

    public ModelBitmapDecoder(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public boolean acceptsModel(BitmapBuffer source, DecodeOptions options) {
        return true;
    }

    @Override
    public Resource decodeResource(BitmapBuffer source, int outputWidth, int outputHeight, DecodeOptions options) {
        return BitmapResource.create(source.getBitmap(), bitmapPool);
    }
}
