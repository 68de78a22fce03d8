/*
 * Finds byte positions for target times in an MPEG program stream by scanning pack headers. The
 * constructor hands a PsPacketReader to the TimestampSearchSeeker base. Each search peeks up to
 * 20000 bytes from the input's current position into a reused buffer. It then walks that window
 * pack by pack and returns a SeekResult built from the adjusted pack timestamps it met.
 */
package unnamed;

import java.io.IOException;

public final class ProgramStreamExtractor extends TimestampSearchSeeker
{
    public ProgramStreamExtractor(TimeOffsetAdjuster timestampAdjuster, long durationUs, long inputLength)
    {
        super(new TimestampSearchSeeker.IdentityConverter(), new ProgramStreamExtractor.PsPacketReader(timestampAdjuster), durationUs, 0L, durationUs + 1L, 0L, inputLength, 188L, 1000);
    }

    public static int readInt(byte[] data, int offset)
    {
        return readBigEndianInt(data, offset);
    }

    /**
     * Assembles four bytes big-endian, and masking with 255 stops sign extension; bytes 00 00 01
     * BA give 442. The caller must ensure that offset + 3 is in range, which each caller here does
     * by first checking for at least 4 bytes left.
     */
    public static int readBigEndianInt(byte[] data, int offset)
    {
        return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
    }

    public static final class PsPacketReader implements TimestampSearchSeeker.TimestampSeeker
    {
        public final TimeOffsetAdjuster timestampAdjuster;
        /**
         * Reused across searches, resized for each window and emptied by release.
         */
        public final PacketBuffer buffer;

        public PsPacketReader(TimeOffsetAdjuster timestampAdjuster)
        {
            this.timestampAdjuster = timestampAdjuster;
            this.buffer = new PacketBuffer();
        }

        // On incomplete data the position is moved to the limit.
        public static void skipPackHeader(PacketBuffer packet)
        {
            // Entered just after a pack start code has been skipped; any shortfall in the bytes
            // needed moves the position to the limit, which ends the caller's scan.
            int limit = packet.limit();
            if (packet.bytesLeft() < 10)
            {
                packet.setPosition(limit);
                return;
            }

            packet.skipBytes(9);
            // Only the low three bits of the tenth byte count; for example, 0xFA gives 2 stuffing
            // bytes to skip.
            int stuffingLength = packet.readUnsignedByte() & 7;
            if (packet.bytesLeft() < stuffingLength)
            {
                packet.setPosition(limit);
                return;
            }

            packet.skipBytes(stuffingLength);
            if (packet.bytesLeft() < 4)
            {
                packet.setPosition(limit);
                return;
            }

            // 443 (0x1BB): system header start code
            if (ProgramStreamExtractor.readInt(packet.getData(), packet.getPosition()) == 443)
            {
                packet.skipBytes(4);
                // Two-byte length of the system header body that follows.
                int headerLength = packet.readUnsignedShort();
                if (packet.bytesLeft() < headerLength)
                {
                    packet.setPosition(limit);
                    return;
                }

                packet.skipBytes(headerLength);
            }

            // Skips each following packet by its 4-byte start code and 2-byte length, until
            // another pack or a non-start-code is reached.
            while (packet.bytesLeft() >= 4)
            {
                int startCode = ProgramStreamExtractor.readInt(packet.getData(), packet.getPosition());
                // stop at the next pack (0x1BA), at the end code (0x1B9) or at anything that is not a start code
                if (startCode == 442 || startCode == 441 || startCode >>> 8 != 1)
                {
                    break;
                }

                packet.skipBytes(4);
                if (packet.bytesLeft() < 2)
                {
                    packet.setPosition(limit);
                    return;
                }

                int pesLength = packet.readUnsignedShort();
                // A length running past the end is clamped to the limit, which also ends the loop.
                packet.setPosition(Math.min(packet.limit(), packet.getPosition() + pesLength));
            }
        }

        public TimestampSearchSeeker.SeekResult search(SeekableInput input, long targetTimestamp) throws IOException
        {
            long position = input.getPosition();
            // At most 20000 bytes, and fewer near the end of the input.
            int length = (int)Math.min(20000L, input.getLength() - position);
            this.buffer.resetLength(length);
            input.peekFully(this.buffer.getData(), 0, length);
            return this.searchForTimestamp(this.buffer, targetTimestamp, position);
        }

        public void release()
        {
            // Swaps in an empty array so the buffer no longer holds the last window's data.
            this.buffer.replaceData(InflateUtil.EMPTY_BYTES);
        }

        public final TimestampSearchSeeker.SeekResult searchForTimestamp(PacketBuffer packet, long targetTimestamp, long bufferStartOffset)
        {
            // -9223372036854775807 marks "no timestamp", both as returned by readTimestamp and for
            // lastTimestamp before any valid pack.
            int endOfLastPack = -1;
            int lastPackStart = -1;
            long lastTimestamp = -9223372036854775807L;

            while (true)
            {
                while (packet.bytesLeft() >= 4)
                {
                    if (ProgramStreamExtractor.readInt(packet.getData(), packet.getPosition()) != 442)
                    {
                        // Not at a pack start code, so slide forward one byte and test again.
                        packet.skipBytes(1);
                    }
                    else
                    {
                        packet.skipBytes(4);
                        long timestamp = PackTimestampReader.readTimestamp(packet);
                        if (timestamp != -9223372036854775807L)
                        {
                            timestamp = this.timestampAdjuster.adjustTimestamp(timestamp);
                            // The target precedes this pack: answer with the position recorded for
                            // the last earlier timestamped pack, or, if there is none, report this
                            // timestamp with the window's start offset.
                            if (timestamp > targetTimestamp)
                            {
                                if (lastTimestamp != -9223372036854775807L)
                                {
                                    return TimestampSearchSeeker.SeekResult.timestampFound(bufferStartOffset + (long)lastPackStart);
                                }
                                else
                                {
                                    return TimestampSearchSeeker.SeekResult.seekToPosition(timestamp, bufferStartOffset);
                                }
                            }

                            // Being within 100000 of the target counts as a hit: with a target of
                            // 1000000, a pack at 950000 matches, while one at 850000 is recorded
                            // and scanning continues.
                            if (100000L + timestamp > targetTimestamp)
                            {
                                return TimestampSearchSeeker.SeekResult.timestampFound(bufferStartOffset + (long)packet.getPosition());
                            }

                            lastPackStart = packet.getPosition();
                            lastTimestamp = timestamp;
                        }

                        skipPackHeader(packet);
                        // Updated for every pack, timestamped or not, once its header and the
                        // packets after it are skipped.
                        endOfLastPack = packet.getPosition();
                    }
                }

                // The window is exhausted and each timestamp found was at least 100000 below the
                // target, so point past the last pack scanned.
                if (lastTimestamp != -9223372036854775807L)
                {
                    return TimestampSearchSeeker.SeekResult.seekBefore(lastTimestamp, bufferStartOffset + (long)endOfLastPack);
                }

                return TimestampSearchSeeker.SeekResult.NOT_FOUND;
            }
        }
    }
}
