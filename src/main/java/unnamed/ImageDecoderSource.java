/*
 * Decodes an ImageDecoder.Source into a bitmap with the platform ImageDecoder, passing the
 * requested width, height and options to a HeaderDecodedListener. The result is wrapped in a
 * BitmapResource backed by a passthrough recycler.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.util.Log;

import java.io.IOException;

public final class ImageDecoderSource implements SourceDecoder {
    public final BitmapRecycler bitmapPool = new PassthroughBitmapRecycler();

    /**
     * The cast throws ClassCastException if the source is not an ImageDecoder.Source.
     */
    @Override
    public boolean handles(Object source, DecodeOptions decodeOptions) {
        return canHandle((ImageDecoder.Source) source, decodeOptions);
    }

    @Override
    public DecodedResource decode(Object source, int width, int height, DecodeOptions decodeOptions) throws IOException {
        return decodeSource((ImageDecoder.Source) source, width, height, decodeOptions);
    }

    public DecodedResource decodeSource(ImageDecoder.Source source, int width, int height, DecodeOptions decodeOptions) throws IOException {
        Bitmap decodeBitmap = ImageDecoder.decodeBitmap(source, new HeaderDecodedListener(width, height, decodeOptions));
        // Priority 2 is Log.VERBOSE, so the size line appears only when verbose logging is enabled
        // for this tag.
        if (Log.isLoggable("BitmapImageDecoder", 2)) {
            Log.v("BitmapImageDecoder",
                    "Decoded [" + decodeBitmap.getWidth() + "x" + decodeBitmap.getHeight() + "] for [" + width + "x" + height + "]");
        }
        return new BitmapResource(decodeBitmap, this.bitmapPool);
    }

    /**
     * Accepts every source, whatever the options.
     */
    public boolean canHandle(ImageDecoder.Source source, DecodeOptions decodeOptions) {
        return true;
    }
}
