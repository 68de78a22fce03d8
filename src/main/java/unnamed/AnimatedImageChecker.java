/*
 * Decodes animated images into drawables through the platform ImageDecoder, and exposes this as
 * two ResourceDecoder adapters, one for ByteBuffers and one for InputStreams. Each adapter's
 * handles check reads the image header with the shared parser list. It accepts animated WebP, and
 * animated AVIF only on API 31 and above. Each decode wraps the data in an ImageDecoder source and
 * delegates to the outer decode. That method builds the drawable with a header listener given the
 * requested width, height and options, and wraps an AnimatedImageDrawable result in an
 * AnimatedDrawableResource.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/** Decodes {@link android.graphics.drawable.AnimatedImageDrawable}s from {@link ImageDecoder}. */
public final class AnimatedImageChecker {
  public final List<ImageHeaderParser> parsers;
  /**
   * Only the stream header check uses the pool; the ByteBuffer check reads the buffer directly.
   */
  public final ArrayPool arrayPool;

  public AnimatedImageChecker(List<ImageHeaderParser> parsers, ArrayPool arrayPool) {
    this.parsers = parsers;
    this.arrayPool = arrayPool;
  }

  public static ResourceDecoder<ByteBuffer, Drawable> forByteBuffer(
      List<ImageHeaderParser> parsers, ArrayPool arrayPool) {
    return new ByteBufferDecoder(new AnimatedImageChecker(parsers, arrayPool));
  }

  public static ResourceDecoder<InputStream, Drawable> forInputStream(
      List<ImageHeaderParser> parsers, ArrayPool arrayPool) {
    return new StreamDecoder(new AnimatedImageChecker(parsers, arrayPool));
  }

  public DecodedResource decode(
      @NonNull ImageDecoder.Source source, int width, int height, @NonNull DecodeOptions options)
      throws IOException {
    // The listener is handed the requested size and options; ImageDecoder calls it once the header
    // is read, before pixels are decoded.
    Drawable drawable =
        ImageDecoder.decodeDrawable(
            source, new DefaultOnHeaderDecodedListener(width, height, options));
    if (drawable instanceof AnimatedImageDrawable) {
      return new AnimatedDrawableResource((AnimatedImageDrawable) drawable);
    } else {
      // Static or otherwise non-animated results are reported through the helper, with the
      // drawable included in the message; the null return below is reached only if that helper
      // returns normally.
      IoExceptions.throwIoException(
          "Received unexpected drawable type for animated image, failing: ", drawable);
      return null;
    }
  }

  public boolean isAnimatedStream(InputStream is) throws IOException {
    return isAnimatedType(ImageHeaderParserUtils.getType(parsers, is, arrayPool));
  }

  public boolean isAnimatedBuffer(ByteBuffer is) throws IOException {
    return isAnimatedType(ImageHeaderParserUtils.getType(parsers, is));
  }

  /**
   * Animated AVIF counts only on API 31 and above, so on older devices an AVIF header makes both
   * handles checks return false.
   */
  public final boolean isAnimatedType(ImageHeaderParser.ImageType type) {
    return type == ImageHeaderParser.ImageType.ANIMATED_WEBP
        || (Build.VERSION.SDK_INT >= 31 && type == ImageHeaderParser.ImageType.ANIMATED_AVIF);
  }

  public static final class ByteBufferDecoder implements ResourceDecoder<ByteBuffer, Drawable> {
    public final AnimatedImageChecker decoder;

    public ByteBufferDecoder(AnimatedImageChecker decoder) {
      this.decoder = decoder;
    }

    @Override
    public boolean handles(@NonNull ByteBuffer source, @NonNull DecodeOptions options)
        throws IOException {
      return decoder.isAnimatedBuffer(source);
    }

    @Override
    public DecodedResource decode(
        @NonNull ByteBuffer source, int width, int height, @NonNull DecodeOptions options)
        throws IOException {
      ImageDecoder.Source source1 = ImageDecoder.createSource(source);
      return decoder.decode(source1, width, height, options);
    }
  }

  public static final class StreamDecoder implements ResourceDecoder<InputStream, Drawable> {
    public final AnimatedImageChecker decoder;

    public StreamDecoder(AnimatedImageChecker decoder) {
      this.decoder = decoder;
    }

    @Override
    public boolean handles(@NonNull InputStream source, @NonNull DecodeOptions options)
        throws IOException {
      return decoder.isAnimatedStream(source);
    }

    @Override
    public DecodedResource decode(
        @NonNull InputStream source, int width, int height, @NonNull DecodeOptions options)
        throws IOException {
      // The whole stream is read into a ByteBuffer first, and the decoder is given a buffer-backed
      // source rather than the stream itself.
      ByteBuffer buffer = ByteBufferUtil.fromStream(source);
      ImageDecoder.Source source1 = ImageDecoder.createSource(buffer);
      return decoder.decode(source1, width, height, options);
    }
  }

  public static final class AnimatedDrawableResource implements DecodedResource {
    public final AnimatedImageDrawable drawable;

    public AnimatedDrawableResource(AnimatedImageDrawable drawable) {
      this.drawable = drawable;
    }

    @Override
    public void recycle() {
      // Stopping playback and clearing registered animation callbacks keeps them from being
      // notified after the resource is released.
      drawable.stop();
      drawable.clearAnimationCallbacks();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public Class<Drawable> getResourceClass() {
      return Drawable.class;
    }

    @NonNull
    @Override
    public AnimatedImageDrawable get() {
      return drawable;
    }

    /**
     * For a 100 by 50 drawable at 4 bytes per ARGB_8888 pixel, this reports 100 * 50 * 4 * 2 =
     * 40,000 bytes.
     */
    @Override
    public int getSize() {
      // Twice the size of the intrinsic bounds at ARGB_8888.
      return drawable.getIntrinsicWidth()
          * drawable.getIntrinsicHeight()
          * PixelUtil.getBytesPerPixel(Bitmap.Config.ARGB_8888)
          * 2;
    }
  }
}
