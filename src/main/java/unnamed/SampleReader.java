/*
 * Decodes one metadata sample into at most one command entry. A bit reader takes a 33-bit
 * timestamp, a 12-bit length and an 8-bit command type from a fixed header, and a byte reader
 * skips that same header. The type then picks which command parser reads the rest, while the
 * timestamp adjuster persists between calls.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class SampleReader extends BaseMetadataDecoder {

    public final ParsableByteArray parsableBytes;
    public final BitReader bitArray;

    public TimestampAdjuster sampleState;

    public SampleReader() {
        super();
        this.parsableBytes = new ParsableByteArray();
        this.bitArray = new BitReader();
    }

    @Override
    public Metadata2 decode(MetadataBuffer inputBuffer, ByteBuffer data) {
        SpliceCommand command;
        label50: {
            TimestampAdjuster adjuster = this.sampleState;
            // Rebuilt on the first call or when subsampleOffsetUs differs from the adjuster's
            // offset, then primed with timeUs minus that offset.
            if(adjuster == null || inputBuffer.subsampleOffsetUs != adjuster.getTimestampOffset()) {
                this.sampleState = new TimestampAdjuster(inputBuffer.timeUs);
                this.sampleState.adjustUnadjustedTimestamp(inputBuffer.timeUs - inputBuffer.subsampleOffsetUs);
            }

            byte[] bytes = data.array();
            int limit = data.limit();
            this.parsableBytes.reset(bytes, limit);
            this.bitArray.reset(bytes, limit);
            this.bitArray.skipBits(39);
            // Example: a high bit of 1 and a low word of 0 give 4294967296; a high bit of 0 and a
            // low word of 90000 give 90000.
            long pts = (long)this.bitArray.readBits(1) << 32 | this.bitArray.readBits(32);
            this.bitArray.skipBits(20);
            int sectionLength = this.bitArray.readBits(12);
            int sectionType = this.bitArray.readBits(8);
            // The bit reader consumed 39+1+32+20+12+8 = 112 bits, exactly 14 bytes, so both
            // readers now sit at the same offset.
            this.parsableBytes.skipBytes(14);
            if(sectionType != 0) {
                if(sectionType != 255) {
                    if(sectionType != 4) {
                        if(sectionType != 5) {
                            if(sectionType == 6) {
                                command = TimeSignalCommand.parse(this.parsableBytes, pts, this.sampleState);
                                break label50;
                            }

                            command = null;
                            break label50;
                        }

                        command = InsertCommand.parse(this.parsableBytes, pts, this.sampleState);
                        break label50;
                    }

                    command = ScheduleCommand.parse(this.parsableBytes);
                    break label50;
                }

                command = PrivateCommand.parse(this.parsableBytes, sectionLength, pts);
                break label50;
            }

            command = new NullCommand();
        }

        // Types 0, 255, 4, 5 and 6 map to their parsers; any other type, or a parser returning
        // null, yields an empty Metadata2.
        return command == null?new Metadata2():new Metadata2(new Metadata2.Entry[]{command});
    }
}
