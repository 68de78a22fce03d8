/*
 * Parses an SCTE-35 time signal command from section data, keeping the 33-bit PTS and the playback
 * position that the timestamp adjuster maps it to.
 */
package unnamed;

public final class TimeSignalCommand extends SpliceCommand {

    public final long ptsTime;
    public final long playbackPositionUs;

    public TimeSignalCommand(long ptsTime, long playbackPositionUs) {
        this.ptsTime = ptsTime;
        this.playbackPositionUs = playbackPositionUs;
    }

    public static TimeSignalCommand parse(
            ParsableByteArray sectionData, long ptsAdjustment, TimestampAdjuster timestampAdjuster) {
        long ptsTime = parsePtsTime(sectionData, ptsAdjustment);
        // When no time is specified, the sentinel is passed to the adjuster as it is.
        return new TimeSignalCommand(ptsTime, timestampAdjuster.adjustTimestampNearest(ptsTime));
    }

    public static long parsePtsTime(ParsableByteArray sectionData, long ptsAdjustment) {
        long firstByte = sectionData.readUnsignedByte();
        // The top bit is the time_specified_flag; the lowest bit of the same byte is bit 32 of the
        // timestamp.
        boolean timeSpecifiedFlag = (firstByte & 0x80L) != 0;
        // When the flag is clear, only one byte is consumed. Otherwise the sum wraps at 33 bits:
        // low bit 1, next int 0xFFFFFFFF and adjustment 1 give (0x1FFFFFFFF + 1) & 0x1FFFFFFFF =
        // 0.
        if (timeSpecifiedFlag) { // time_specified_flag
            // 33-bit timestamp, wrapped after the adjustment
            return (((firstByte & 0x01L) << 32 | sectionData.readUnsignedInt()) + ptsAdjustment) & 0x1FFFFFFFFL;
        } else {
            // time not set
            return -9223372036854775807L;
        }
    }


    @Override
    public String toString() {
        return "SCTE-35 TimeSignalCommand { ptsTime=" + ptsTime + ", playbackPositionUs= " + playbackPositionUs + " }";
    }
}
