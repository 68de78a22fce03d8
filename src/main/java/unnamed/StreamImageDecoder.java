/*
 * Decodes an image from an InputStream through the platform ImageDecoder by first reading the
 * whole stream into a ByteBuffer. With useArrayPool set, reading uses the ArrayPool, and handles
 * accepts a stream only when the header parsers recognize its type. Without it, every stream is
 * accepted. The generic handles and decode entry points cast their input to InputStream and
 * delegate.
 */
package unnamed;

import android.graphics.ImageDecoder;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class StreamImageDecoder implements ResourceDecoder {
    public final ArrayPool arrayPool;
    public final boolean allowPooling;
    public final List<ImageHeaderParser> parsers;
    public final ImageDecoderSource resourceDecoder;
    public final boolean useArrayPool;

    public StreamImageDecoder(List<ImageHeaderParser> parsers, boolean allowPooling, ArrayPool arrayPool, boolean useArrayPool) {
        super();
        this.resourceDecoder = new ImageDecoderSource();
        this.parsers = parsers;
        this.allowPooling = allowPooling;
        this.arrayPool = arrayPool;
        this.useArrayPool = useArrayPool;
    }

    @Override
    public boolean handles(final Object inputStream, final LoadOptions loadOptions) throws IOException {
        return this.handlesStream((InputStream) inputStream, loadOptions);
    }

    @Override
    public Resource decode(final Object inputStream, int width, int height, final LoadOptions loadOptions) throws IOException {
        return this.decodeStream((InputStream) inputStream, width, height, loadOptions);
    }

    public Resource decodeStream(final InputStream inputStream, int width, int height, final LoadOptions loadOptions) throws IOException {
        ArrayPool pool;
        ByteBuffer byteBuffer;
        // The pooled read needs both the flag and a non-null pool; otherwise the plain read is
        // used, still passing allowPooling.
        if (this.useArrayPool && (pool = this.arrayPool) != null) {
            byteBuffer = StreamBufferReader.readPooled(inputStream, this.allowPooling, pool);
        } else {
            byteBuffer = StreamBufferReader.read(inputStream, this.allowPooling);
        }
        // The buffered bytes become an ImageDecoder source, so the whole stream is read into
        // memory before decoding starts.
        return this.resourceDecoder.decode(ImageDecoder.createSource(byteBuffer), width, height, loadOptions);
    }

    public boolean handlesStream(final InputStream inputStream, final LoadOptions loadOptions) throws IOException {
        // Without array pooling, the type is not checked at all, so every stream is claimed.
        if (!this.useArrayPool) {
            return true;
        }
        ArrayPool pool = this.arrayPool;
        if (pool == null) {
            // Pooling was requested but no pool exists, so the header cannot be parsed and the
            // stream is declined.
            return false;
        }
        // Header parsing reads from the stream itself, so the caller must be able to rewind it
        // before decode.
        return ImageHeaderParserUtils.getType(this.parsers, inputStream, pool) != ImageHeaderParser.ImageType.UNKNOWN;
    }
}
