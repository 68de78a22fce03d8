/*
 * Reads FLV video tags with codec id 7 and writes them to a TrackOutput as samples. isSeekable
 * consumes the first byte and records the frame type. doSeek then reads the packet type and a
 * 24-bit time value. A type 0 packet is parsed once to publish the Format and learn the NAL length
 * size. Type 1 packets are written with each length prefix replaced by a start code, and are
 * dropped until the format is set and the first key frame arrives.
 */
package unnamed;

public final class FlvAvcVideoReader extends Seeker {
    public boolean formatConfigured;
    public int frameType;
    public int nalLengthSize;
    public boolean keyFrameWritten;

    public final ParsableByteArray nalStartCode = new ParsableByteArray(NalUnits.START_CODE);
    public final ParsableByteArray nalLengthBuffer = new ParsableByteArray(4);

    public FlvAvcVideoReader(TrackOutput source) {
        super(source);
    }

    @Override
    public boolean isSeekable(ParsableByteArray data) throws Seeker.SeekException {
        // The high nibble is the frame type and the low nibble the codec id; header byte 0x17
        // gives type 1 and id 7.
        int headerByte = data.readUnsignedByte();
        int type = (headerByte >> 4) & 0xF;
        int idx = headerByte & 0xF;
        if (idx != 7) {
            throw new Seeker.SeekException("Video format not supported: " + idx);
        }
        this.frameType = type;
        return type != 5;
    }

    @Override
    public boolean doSeek(ParsableByteArray data, long baseOffset) throws ValidationError {
        int packetType = data.readUnsignedByte();
        int seekCommand = data.readInt24();
        // A 24-bit value of 40 with baseOffset 2,000,000 gives a sample time of 2,040,000.
        long seekTime = baseOffset + (((long) seekCommand) * 1000L);

        // A configuration packet that arrives after the format is set falls through to the final
        // return false.
        if (packetType == 0 && !formatConfigured) {
            // decoder configuration record
            ParsableByteArray tmp = new ParsableByteArray(new byte[data.bytesLeft()]);
            data.readBytes(tmp.getData(), 0, data.bytesLeft());
            AvcConfig record = AvcConfig.parse(tmp);
            this.nalLengthSize = record.nalUnitLengthSize;
            androidx.media3.common.Format format = new androidx.media3.common.Format.Builder()
                .X("video/x-flv")
                .A0("video/avc")
                .V(record.codecs)
                .H0(record.width)
                .i0(record.height)
                .v0(record.pixelRatio)
                .l0(record.initData)
                .Q();
            this.source.format(format);
            this.formatConfigured = true;
            return false;
        } else if (packetType == 1) {
            if (!this.formatConfigured) return false;

            boolean isKeyFrame = (this.frameType == 1);
            if (!this.keyFrameWritten && !isKeyFrame) return false;

            byte[] nalHeader = this.nalLengthBuffer.getData();
            nalHeader[0] = 0;
            nalHeader[1] = 0;
            nalHeader[2] = 0;

            // Length bytes are right-aligned in the 4-byte buffer behind zeroed bytes, so one
            // big-endian read yields the length: with nalLengthSize 2, bytes 2 and 3 are filled
            // and bytes 0 and 1 stay 0.
            int startOffset = 4 - this.nalLengthSize;
            int length = 0;

            // replace each NAL length prefix with a start code
            while (data.bytesLeft() > 0) {
                if (data.bytesLeft() < this.nalLengthSize) {
                    break;
                }
                data.readBytes(this.nalLengthBuffer.getData(), startOffset, this.nalLengthSize);
                this.nalLengthBuffer.setPosition(0);
                int value = this.nalLengthBuffer.readUnsignedIntToInt();
                // A truncated prefix or a length past the remaining data ends the loop; units
                // already written still count toward the sample.
                if (value < 0 || value > data.bytesLeft()) {
                    break;
                }

                this.nalStartCode.setPosition(0);
                this.source.sampleData(this.nalStartCode, 4);
                length += 4;

                this.source.sampleData(data, value);
                length += value;
            }

            this.source.sampleMetadata(seekTime, isKeyFrame ? 1 : 0, length, 0, null);
            this.keyFrameWritten = true;
            return true;
        }

        return false;
    }
}
