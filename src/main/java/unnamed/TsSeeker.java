package unnamed;

import java.io.IOException;

/**
 * Seeks in a transport stream by binary search over PCR timestamps read from one PID.
 */
public final class TsSeeker extends BinarySearchSeeker {

  /**
   * @param timestampAdjuster The timestamp adjuster corresponding to the stream.
   * @param durationUs The duration of the stream in microseconds.
   * @param streamLength The length of the stream in bytes.
   * @param targetPid The target PID from which to read PCR values.
   * @param timestampSearchBytes The maximum number of bytes searched for a PCR value per step.
   */
  public TsSeeker(
      TimestampAdjuster timestampAdjuster,
      long durationUs,
      long streamLength,
      int targetPid,
      int timestampSearchBytes) {
    // 188 is the TS packet size; 940 bytes (five packets) is the smallest range the search still
    // splits. timestampMax is durationUs + 1 so that a timestamp equal to the duration stays in
    // range.
    super(
        new IdentityConverter(),
        new TsPtsReader(targetPid, timestampAdjuster, timestampSearchBytes),
        durationUs,
        /* timestampMin= */ 0,
        /* timestampMax= */ durationUs + 1,
        /* floorBytePosition= */ 0,
        /* ceilingBytePosition= */ streamLength,
        /* approxBytesPerFrame= */ 188,
        /* minimumSearchRange= */ 940);
  }

  /**
   * {@link TimestampSeeker} implementation that reads PCR PTSs from the TS stream.
   */
  public static final class TsPtsReader implements TimestampSeeker {

    public final int targetPid;
    public final TimestampAdjuster timestampAdjuster;
    public final int searchBytes;
    public final ParsableByteArray packetBuffer;

    public TsPtsReader(
        int targetPid, TimestampAdjuster timestampAdjuster, int timestampSearchBytes) {
      this.targetPid = targetPid;
      this.timestampAdjuster = timestampAdjuster;
      searchBytes = timestampSearchBytes;
      packetBuffer = new ParsableByteArray();
    }

    @Override
    public SeekResult search(ExtractorInput input, long targetTimestamp) throws IOException {
      long inputPosition = input.getPosition();
      // Near the end of the stream fewer than searchBytes remain, and peekFully would fail if
      // asked for more.
      int bytesToSearch = (int) Math.min(searchBytes, input.getLength() - inputPosition);
      packetBuffer.reset(bytesToSearch);
      input.peekFully(packetBuffer.getData(), 0, bytesToSearch);
      return findSeekResult(packetBuffer, targetTimestamp, inputPosition);
    }

    @Override
    public void release() {
      // Drops the buffer's array so its memory can be reclaimed after seeking.
      packetBuffer.reset(Util.EMPTY_BYTE_ARRAY);
    }

    /**
     * Searches {@code packetBuffer} for the first ts packet containing a PCR value from the target
     * PID, and returns a {@link SeekResult} that reflects the seek, based on the desired {@code
     * targetTimestamp}.
     */
    public final SeekResult findSeekResult(
        ParsableByteArray packetBuffer, long targetTimestamp, long inputPosition) {
      int limit = packetBuffer.getLimit();

      long startOfLastPacketPosition = -1;
      long endOfLastPacketPosition = -1;
      // -9223372036854775807L marks an unset time.
      long lastPcrTimeUs = -9223372036854775807L;
      // Stop once less than one whole packet remains.
      while (packetBuffer.bytesLeft() >= 188) {
        int startOfPacket =
            TsUtil.findSyncBytePosition(packetBuffer.getData(), packetBuffer.getPosition(), limit);
        int endOfPacket = startOfPacket + 188;
        // A sync byte too close to the limit starts a partial packet, which can't be read.
        if (endOfPacket > limit) {
          break;
        }
        long pcrTimeUs = TsUtil.readPcrStart(packetBuffer, startOfPacket, targetPid);
        if (pcrTimeUs != -9223372036854775807L) {
          long adjustedPcrTimeUs = timestampAdjuster.adjustTsTimestampNearest(pcrTimeUs);
          // A PCR at or below the target by less than 100000 us counts as a hit. For example,
          // target 5000000 accepts 4900001 to 5000000.
          if (adjustedPcrTimeUs > targetTimestamp) {
            // No earlier PCR in this window means the whole window lies past the target, so the
            // search moves earlier.
            if (lastPcrTimeUs == -9223372036854775807L) {
              // The ts pcr is already greater than target timestamp.
              return SeekResult.overestimatedResult(adjustedPcrTimeUs, inputPosition);
            }
            // The target lies between the previous PCR and this one. Seek to the previous PCR
            // packet so that nothing before the target is skipped.
            return SeekResult.targetFoundResult(inputPosition + startOfLastPacketPosition);
          } else if (adjustedPcrTimeUs + 100000L > targetTimestamp) {
            // Close enough to the target timestamp.
            return SeekResult.targetFoundResult(inputPosition + startOfPacket);
          }
          lastPcrTimeUs = adjustedPcrTimeUs;
          startOfLastPacketPosition = startOfPacket;
        }
        packetBuffer.setPosition(endOfPacket);
        endOfLastPacketPosition = endOfPacket;
      }
      // Every PCR seen was below the target. Report the last one and resume after the last scanned
      // packet, not the last PCR packet.
      if (lastPcrTimeUs != -9223372036854775807L) {
        return SeekResult.underestimatedResult(lastPcrTimeUs, inputPosition + endOfLastPacketPosition);
      } else {
        return SeekResult.DONT_SEEK;
      }
    }
  }
}
