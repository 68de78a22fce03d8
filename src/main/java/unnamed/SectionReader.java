/*
 * Reassembles sections that may span several transport-stream packets. It keeps bytesRead,
 * sectionLength and waitingForStart across readFrom calls. Each call first reads a 3-byte header
 * (table byte, then syntax flag and 12-bit length), then reads the body into sectionBuffer. It
 * hands a finished section to the parser and loops for more sections in the same packet. A padding
 * lead byte or a bad CRC makes it drop input until the next packet that starts a unit. initialize
 * and reset both put it in that waiting state.
 */
package unnamed;

/**
 * Reads sections from TS packets and passes each complete section to the provided
 * {@link SectionParser}.
 */
public final class SectionReader implements TrackReader {
    public int sectionLength;
    public int bytesRead;
    public boolean syntaxIndicator;
    public boolean waitingForStart;
    public final SectionParser sectionParser;
    /**
     * Grows as needed, up to 4098 bytes: the largest 12-bit length, 4095, plus the 3 header bytes.
     */
    public final ParsableByteArray sectionBuffer;

    public SectionReader(SectionParser payloadReader) {
        sectionParser = payloadReader;
        sectionBuffer = new ParsableByteArray(32);
    }

    @Override
    public void readFrom(ParsableByteArray data, int flags) {
        // Bit 0 of flags marks a packet where a new unit begins, and such a packet opens with a
        // pointer byte.
        boolean payloadUnitStartIndicator = (flags & 1) != 0;
        // Java evaluates the read first, so getPosition already points past the pointer byte. With
        // the pointer at position 4 holding 0, the section starts at 5.
        int sectionHeaderLength = payloadUnitStartIndicator ? data.readUnsignedByte() + data.getPosition()
                : -1;
        if (waitingForStart) {
            if (!payloadUnitStartIndicator) {
                return;
            }
            // Skip to the start of the new section.
            waitingForStart = false;
            data.setPosition(sectionHeaderLength);
            bytesRead = 0;
        }
        while (data.bytesLeft() > 0) {
            if (bytesRead < 3) {
                if (bytesRead == 0) {
                    // We're setting up a new section. A 0xFF lead byte means padding, so wait for the
                    // next section start.
                    int padding = data.readUnsignedByte();
                    // The lead byte is only peeked and then rewound, so it is read again below as
                    // the first header byte.
                    data.setPosition(data.getPosition() - 1);
                    boolean sectionUnitIsPadding = padding == 0xFF;
                    if (sectionUnitIsPadding) {
                        waitingForStart = true;
                        return;
                    }
                }
                // Read (or continue reading) the section header.
                int readLength = Math.min(data.bytesLeft(), 3 - bytesRead);
                data.readBytes(sectionBuffer.getData(), bytesRead, readLength);
                bytesRead += readLength;
                if (bytesRead == 3) {
                    sectionBuffer.setPosition(0);
                    sectionBuffer.setLimit(3);
                    // Skips the table byte. Only the next two bytes carry the flag and the length.
                    sectionBuffer.skipBytes(1);
                    int firstByte = sectionBuffer.readUnsignedByte();
                    int secondByte = sectionBuffer.readUnsignedByte();
                    syntaxIndicator = (firstByte & 0x80) != 0;
                    sectionLength =
                            ((firstByte & 0x0F) << 8) | secondByte;
                    sectionLength += 3;
                    if (sectionBuffer.capacity() < sectionLength) {
                        int readLimit = Math.min(4098, Math.max(sectionLength, sectionBuffer.capacity() * 2));
                        sectionBuffer.ensureCapacity(readLimit);
                    }
                }
            } else {
                // Reading the section payload.
                int readLength = Math.min(data.bytesLeft(), sectionLength - bytesRead);
                data.readBytes(sectionBuffer.getData(), bytesRead, readLength);
                bytesRead += readLength;
                if (bytesRead == sectionLength) {
                    if (syntaxIndicator) {
                        // Drop the section if its CRC_32 does not match.
                        if (ByteUtils.crc32(sectionBuffer.getData(), 0, sectionLength, -1) != 0) {
                            waitingForStart = true;
                            return;
                        }
                        // Subtract the CRC_32 length.
                        sectionBuffer.setLimit(sectionLength - 4);
                    } else {
                        sectionBuffer.setLimit(sectionLength);
                    }
                    sectionBuffer.setPosition(0);
                    // The parser sees only the section bytes, from position 0 up to the limit set
                    // above.
                    sectionParser.consume(sectionBuffer);
                    // Resetting here lets the loop start the next section if bytes remain in this
                    // packet.
                    bytesRead = 0;
                }
            }
        }
    }

    @Override
    public void initialize(
            TimestampAdjuster timestampAdjuster,
            TrackingListener extractorOutput,
            IdGenerator idGenerator) {
        sectionParser.init(timestampAdjuster, extractorOutput, idGenerator);
        // Data before the first unit start is ignored because no section boundary is known yet.
        waitingForStart = true;
    }

    @Override
    public void reset() {
        // Drops any partially read section. Reading resumes at the next packet that starts a unit.
        waitingForStart = true;
    }
}
