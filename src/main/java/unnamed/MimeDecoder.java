/*
 * Adapts a buffer-based decoder to subclasses that only decode a byte array. It starts with two
 * input and two output buffers. decode casts the generic buffers and calls decodeInputBuffer. That
 * method passes the input bytes to the abstract decodeBytes and stores the result, with the
 * input's timestamps, in the output buffer. Failures are returned as values rather than thrown,
 * and each output buffer hands itself back to this decoder when released.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;

public abstract class MimeDecoder extends SimpleDecoder implements MetadataDecoder {
    public final String mimeType;

    public MimeDecoder(String mimeType) {
        super(new InputBuffer[2], new OutputBuffer[2]);
        this.mimeType = mimeType;
        // Sets the starting input buffer size to 1024.
        setInitialInputBufferSize(1024);
    }

    public static void release(MimeDecoder decoder, BaseOutputBuffer outputBuffer) {
        decoder.releaseOutputBuffer(outputBuffer);
    }

    @Override
    public final DecoderException createError(Throwable e) {
        return new DecoderException("Unexpected decode error", e);
    }

    public abstract DecodedBuffer decodeBytes(byte[] inputBytes, int size,
                                         boolean reset) throws DecoderException;

    /**
     * Returns null on success and the caught DecoderException on failure. The caller must check
     * the return value, because nothing is thrown.
     */
    public final DecoderException decodeInputBuffer(InputBuffer inputBuffer, OutputBuffer outputBuffer,
                                                 boolean reset) {
        try {
            ByteBuffer inputData = Preconditions.checkNotNull(inputBuffer.data);
            // Hands over the whole backing array with limit() as the size, so decodeBytes must
            // read only the first size entries. array() requires an array-backed buffer.
            DecodedBuffer metadata = decodeBytes(inputData.array(), inputData.limit(), reset);
            outputBuffer.setContent(inputBuffer.timeUs, metadata, inputBuffer.offsetUs);
            // Clears the skipped flag so a reused buffer is not treated as empty.
            outputBuffer.skipped = false;
        } catch (DecoderException e) {
            return e;
        }
        return null;
    }

    @Override
    public BaseDecoderException decode(BaseInputBuffer inputBuffer, BaseOutputBuffer outputBuffer, boolean reset) {
        return decodeInputBuffer((InputBuffer) inputBuffer, (OutputBuffer) outputBuffer, reset);
    }

    @Override
    public final InputBuffer createInputBuffer() {
        return new InputBuffer();
    }

    @Override
    public final OutputBuffer createOutputBuffer() {
        return new OutputBuffer() {
            @Override
            public void releaseBuffer() {
                // Routes the release back through the owning decoder, so the buffer returns to
                // that decoder's pool.
                MimeDecoder.release(MimeDecoder.this, this);
            }
        };
    }

    /**
     * Intentionally empty: time updates change nothing here.
     */
    @Override
    public void onTime(long timeUs) {

    }

}
