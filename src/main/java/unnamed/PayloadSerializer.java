/*
 * Encodes a PayloadRecord as bytes: name and value as zero-terminated strings, then the start and
 * end offsets as 8-byte big-endian longs, then the raw data. Each instance reuses one buffer and
 * stream, so calls on the same instance must not overlap.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PayloadSerializer {
    public final ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream(512);
    public final DataOutputStream dataStream = new DataOutputStream(this.byteBuffer);

    /**
     * writeBytes keeps only the low eight bits of each char, so one byte is written per char,
     * followed by a 0 byte.
     */
    public static void writeNullTerminated(DataOutputStream stream, String text) throws IOException {
        stream.writeBytes(text);
        stream.writeByte(0);
    }

    public byte[] serialize(PayloadRecord record) {
        // Without this reset the previous record's bytes would stay at the front of the output.
        this.byteBuffer.reset();

        try {
            writeNullTerminated(this.dataStream, record.name);
            String value = record.value;
            String text = value;
            // A null value is written as an empty string, i.e. a single 0 byte.
            if (value == null) {
                text = "";
            }

            writeNullTerminated(this.dataStream, text);
            this.dataStream.writeLong(record.startOffset);
            this.dataStream.writeLong(record.endOffset);
            this.dataStream.write(record.data);
            this.dataStream.flush();
            byte[] bytes = this.byteBuffer.toByteArray();
            return bytes;
        } catch (IOException e) {
            // On an I/O failure the error is reported and null is returned, so callers must handle
            // a null array.
            ErrorReporter.report(e);
            return null;
        }
    }
}
