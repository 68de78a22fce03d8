/*
 * Adapts an ImageDownsampler to the generic ResourceDecoder interface for ByteBuffer sources.
 * handles and decode cast the untyped source to ByteBuffer and forward it, with the width, height
 * and options, to the downsampler.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes resources from {@link ByteBuffer}s by delegating to an {@link ImageDownsampler}.
 */
public class ByteBufferDecoder implements ResourceDecoder {

  public final ImageDownsampler bitmapDecoder;

  public ByteBufferDecoder(ImageDownsampler bitmapDecoder) {
    this.bitmapDecoder = bitmapDecoder;
  }

  @Override
  public boolean handles(Object source, DecodeOptions options) {
    // The cast throws ClassCastException for any source that is not a ByteBuffer, so this decoder
    // must only be given ByteBuffer data.
    return canDecodeBuffer((ByteBuffer) source, options);
  }

  @Override
  public DecodedResource decode(
          Object source, int width, int height, DecodeOptions options)
      throws IOException {
    return decodeBuffer((ByteBuffer) source, width, height, options);
  }

  public DecodedResource decodeBuffer(
          ByteBuffer byteBuffer, int width, int height, DecodeOptions options) throws IOException {
    return bitmapDecoder.decode(byteBuffer, width, height, options);
  }

  public boolean canDecodeBuffer(ByteBuffer source, DecodeOptions options) {
    return bitmapDecoder.handles(source);
  }
}
