/*
 * Answers seek queries for a media stream from a SeekIndex that starts with a single point, and
 * derives an average bitrate from the byte span between two file offsets. All seek, duration and
 * time lookups go to seekTable. updateSeekTable grows that table as new times are reported, and
 * setTimeOffset is also forwarded to it.
 */
package unnamed;

import java.math.RoundingMode;

public final class BitrateSeekMap implements Seekable {
    public final SeekIndex seekTable;

    public final int averageBitrate;

    public final long endPosition;

    public final long startPosition;

    public BitrateSeekMap(
            long fileLength, long firstFrameOffset, long payloadStartOffsetInFile) {
        seekTable =
                new SeekIndex(
                        new long[] {firstFrameOffset},
                        new long[] {0},
                        fileLength);
        startPosition = firstFrameOffset;
        endPosition = payloadStartOffsetInFile;

        // The byte span between the two offsets, the number 8 and fileLength are passed to
        // InflateUtil.scaleLargeValue with half-up rounding. When fileLength equals the constant
        // on this line, the scaling is skipped and the fallback constant is used instead. Example:
        // offsets 100 and 1100 give a span of 1000.
        long bitrate = fileLength != -9223372036854775807L
                ? InflateUtil.scaleLargeValue(
                payloadStartOffsetInFile - firstFrameOffset, 8, fileLength, RoundingMode.HALF_UP)
                : -2147483647;
        // Only a result from 1 to Integer.MAX_VALUE is narrowed to int. Zero, negative or too
        // large results, such as 3_000_000_000, take the fallback constant, so the cast never
        // wraps.
        averageBitrate = bitrate > 0 && bitrate <= Integer.MAX_VALUE ? (int) bitrate : -2147483647;
    }

    @Override
    public long getStartPosition() {
        return startPosition;
    }

    @Override
    public SeekMap.SeekPoints getSeekPoints(long timeUs) {
        return seekTable.getSeekPoints(timeUs);
    }

    @Override
    public long getEndPosition() {
        return endPosition;
    }

    @Override
    public boolean isSeekable() {
        return seekTable.isSeekable();
    }

    @Override
    public long getTimeUs(long timeUs) {
        return seekTable.getTimeUs(timeUs);
    }

    @Override
    public int getAverageBitrate() {
        return averageBitrate;
    }

    @Override
    public long getDurationUs() {
        return seekTable.getDurationUs();
    }

    /**
     * Returns whether the seek table already covers {@code timeUs}.
     *
     * @param timeUs Seek time in us.
     */
    public boolean isSeekNearby(long timeUs) {
        return seekTable.isTimeInIndex(timeUs, 100_000);
    }

    /**
     * Adds a seek point unless the seek table already covers {@code timeUs}.
     */
    public void updateSeekTable(long timeUs, long sampleSize) {
        // isSeekNearby decides coverage using the 100_000 argument, so repeated reports of nearby
        // times add no duplicate points.
        if (isSeekNearby(timeUs)) {
            return;
        }
        seekTable.addSeekPoint(timeUs, sampleSize);
    }

    public void setTimeOffset(long timeOffset) {
        seekTable.setTimeOffset(timeOffset);
    }
}
