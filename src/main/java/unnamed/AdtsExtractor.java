package unnamed;

import com.google.common.base.Preconditions;

import java.io.EOFException;
import java.io.IOException;

/**
 * Extracts data from the ADTS container format.
 */
public final class AdtsExtractor implements Extractor {

  /** Factory for {@link AdtsExtractor} instances. */
  public static final ExtractorsFactory FACTORY = () -> new Extractor[] {new AdtsExtractor()};

  public TrackingListener output;
  public long startTimeUs;

  /**
   * Set once scanFrames has run, even when it ended by throwing, so the scan never repeats.
   */
  public boolean durationScanned;
  public boolean firstFrameWritten;
  /**
   * The seek map is attached at most once per extractor.
   */
  public boolean seekMapSent;

  public final int flags;

  public final AdtsReader reader;
  public final ParsableByteArray buffer;

  /**
   * Mean frame size in bytes from scanFrames. It stays -1 until a scan counts at least one frame.
   */
  public int averageFrameSize;
  /**
   * Byte offset just past any leading ID3 tags, recorded by the first skipId3Tag call only.
   */
  public long firstFramePosition;

  public final ParsableByteArray scratch;
  public final BitReader scratchBits;

  public AdtsExtractor() {
    this(0);
  }

  /**
   * Creates a new extractor for ADTS bitstreams.
   *
   * @param flags Flags that control the extractor's behavior; bit 2 implies bit 1.
   */
  public AdtsExtractor(int flags) {
    // Setting bit 2 also sets bit 1, so a forced scan also allows the seek map built from its
    // result.
    this.flags = (flags & 2) != 0 ? flags | 1 : flags;
    reader = new AdtsReader(true, "audio/mp4a-latm");
    buffer = new ParsableByteArray(2048);
    averageFrameSize = -1;
    firstFramePosition = -1;
    scratch = new ParsableByteArray(10);
    scratchBits = new BitReader(scratch.getData());
  }

  /**
   * Treats durationUs as the time covered by one average frame: 256 bytes over 23220 us gives 256
   * * 8000000 / 23220 = 88199 bits per second. The long constant keeps the product from
   * overflowing int.
   */
  private static int computeBitrate(int averageFrameSize, long durationUs) {
    return (int) ((averageFrameSize * 8000000L) / durationUs);
  }

  private SeekMap createSeekMap(long contentLength, boolean forceConstantBitrateSeek) {
    int bitrate = computeBitrate(averageFrameSize, reader.getDurationUs());
    BaseTimeSpan bts = new BaseTimeSpan(contentLength, firstFramePosition, bitrate, averageFrameSize, forceConstantBitrateSeek);
    return bts;
  }

  @Override
  public void seek(long position, long timeUs) {
    firstFrameWritten = false;
    reader.reset();
    startTimeUs = timeUs;
  }

  @Override
  public void init(TrackingListener output) {
    this.output = output;
    reader.initialize(
        output,
        new TrackReader.IdGenerator(0, 1));
    output.detach();
  }

  @Override
  public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
    Preconditions.checkNotNull(output);
    final long inputLength = input.getLength();

    // Bit 2 always scans. Bit 1 scans only when the input length is known.
    if ((flags & 2) != 0
        || ((flags & 1) != 0
            && inputLength != -1)) {
      scanFrames(input);
    }

    int bytesRead = input.read(buffer.getData(), 0, 2048);
    boolean readEndOfStream = bytesRead == -1;
    // Runs before the end-of-stream return so a seek map is attached even when the first read hits
    // the end.
    maybeOutputSeekMap(inputLength, readEndOfStream);
    if (readEndOfStream) {
      return -1;
    }

    buffer.setPosition(0);
    buffer.setLimit(bytesRead);

    // Only the first chunk after init or seek starts a sample at startTimeUs. Later chunks
    // continue it.
    if (!firstFrameWritten) {
      reader.startSample(startTimeUs, 4);
      firstFrameWritten = true;
    }
    reader.consume(buffer);

    return 0;
  }

  @Override
  public boolean sniff(ExtractorInput input) throws IOException {
    int startPosition = skipId3Tag(input);
    int validFramesCount = 0;
    int totalValidFramesSize = 0;
    int searchedBytes = 0;
    // Slides the candidate start one byte at a time, at most 8192 bytes past the ID3 tags. A
    // mismatch restarts the count.
    do {
      input.peekFully(scratch.getData(), 0, 2);
      scratch.setPosition(0);
      if (!AdtsReader.isSyncWord(scratch.readUnsignedShort())) {
        // Invalid syncword.
        validFramesCount = 0;
        totalValidFramesSize = 0;
        searchedBytes++;
        input.resetPeekPosition();
        input.advancePeekPosition(startPosition + searchedBytes);
        continue;
      }
      // Needs four sync words in a row and more than 188 bytes of frames. This frame's size is not
      // in the total yet.
      if (++validFramesCount >= 4 && totalValidFramesSize > 188) {
        return true;
      }
      input.peekFully(scratch.getData(), 0, 4);
      scratchBits.skipBits(14);
      int frameSize = scratchBits.readBits(13);
      // Either the stream is malformed OR we're not parsing an ADTS stream.
      if (frameSize <= 6) {
        searchedBytes++;
        input.resetPeekPosition();
        input.advancePeekPosition(startPosition + searchedBytes);
        validFramesCount = 0;
        totalValidFramesSize = 0;
        continue;
      }
      totalValidFramesSize += frameSize;
      // Six header bytes were already peeked (2, then 4), so this lands on the next frame: 394
      // more bytes for a 400-byte frame.
      input.advancePeekPosition(frameSize - 6);
    } while (searchedBytes < 8192);
    return false;
  }

  @Override
  public void release() {
    // Do nothing
  }

  /**
   * Averages up to 1000 leading frames using peeks only. The peek position is reset on exit.
   */
  public final void scanFrames(ExtractorInput input) throws IOException {
    if (durationScanned) {
      return;
    }
    averageFrameSize = -1;
    input.resetPeekPosition();
    // ID3 tags only precede the first frame, so they are skipped only when reading from the start.
    if (input.getPosition() == 0) {
      skipId3Tag(input);
    }
    int numValidFrames = 0;
    long totalValidFramesSize = 0;
    try {
      while (input.peekFully(scratch.getData(), 0, 2, true)) {
        scratch.setPosition(0);
        int syncBytes = scratch.readUnsignedShort();
        // A bad sync word discards the count, which leaves averageFrameSize at -1.
        if (!AdtsReader.isSyncWord(syncBytes)) {
          // Invalid sync byte pattern.
          numValidFrames = 0;
          break;
        } else {
          // Read the frame size.
          if (!input.peekFully(scratch.getData(), 0, 4, true)) {
            break;
          }
          scratchBits.skipBits(14);
          int frameSize = scratchBits.readBits(13);
          // Either the stream is malformed OR we're not parsing an ADTS stream.
          if (frameSize <= 6) {
            // Marked as scanned before throwing, so a malformed stream fails once rather than on
            // every read.
            durationScanned = true;
            throw ParseException.createForMalformedContainer("Malformed ADTS stream", null);
          }
          totalValidFramesSize += frameSize;
          // Caps the scan. For example, 1000 frames totalling 250000 bytes average 250, and
          // integer division truncates.
          if (++numValidFrames == 1000) {
            break;
          }
          if (!input.advancePeekPosition(frameSize - 6, true)) {
            break;
          }
        }
      }
    } catch (EOFException e) {
      // End of input reached while scanning; use the frames counted so far.
    }
    input.resetPeekPosition();
    if (numValidFrames > 0) {
      averageFrameSize = (int) (totalValidFramesSize / numValidFrames);
    } else {
      averageFrameSize = -1;
    }
    durationScanned = true;
  }

  /**
   * Outputs a seek map.
   *
   * @param contentLength The length of the content in bytes. May be -1 if the
   *     length of the content is unknown.
   * @param isEof True if the seek map is being generated at the end of the input.
   */
  public final void maybeOutputSeekMap(long contentLength, boolean isEof) {
    if (seekMapSent) {
      return;
    }

    // A seek map from frame sizes needs bit 1 and a positive average.
    boolean hasMetadata =
        (flags & 1) != 0
            && averageFrameSize > 0;
    if (hasMetadata && reader.getDurationUs() == -9223372036854775807L && !isEof) {
      // We've not found a duration. Keep trying.
      return;
    }

    if (hasMetadata && reader.getDurationUs() != -9223372036854775807L) {
      output.attach(
          createSeekMap(
              contentLength, (flags & 2) != 0));
    } else {
      output.attach(new SeekMap.Unseekable(-9223372036854775807L));
    }

    seekMapSent = true;
  }

  /**
   * Skips past any ID3 headers.
   *
   * @param input The input being read from.
   * @return the number of bytes skipped.
   * @throws IOException If an error occurred peeking from the input.
   */
  public final int skipId3Tag(ExtractorInput input) throws IOException {
    int startPosition = 0;
    while (true) {
      input.peekFully(scratch.getData(), 0, 10);
      scratch.setPosition(0);
      if (scratch.readUnsignedInt24() != 4801587) { // ID3v2 file id
        break;
      }

      scratch.skipBytes(3); // version, flags
      // The synchsafe length excludes the 10-byte header, so a tag of length 1000 moves the start
      // by 1010. The loop skips consecutive tags.
      int length = scratch.readSynchSafeInt();
      startPosition += 10 + length;
      input.advancePeekPosition(length);
    }
    // Leaves the peek position on the first byte after the tags.
    input.resetPeekPosition();
    input.advancePeekPosition(startPosition);
    if (firstFramePosition == -1) {
      firstFramePosition = startPosition;
    }
    return startPosition;
  }
}
