package unnamed;

import java.io.IOException;

/**
 * Extracts AC-3 elementary streams.
 *
 * <p>If the file contains ID3 tags at the beginning, they will be skipped over.
 */
public final class Ac3Extractor implements Extractor {
  /** Factory for {@link Ac3Extractor} instances. */
  public static final ExtractorsFactory FACTORY = () -> new Extractor[] {new Ac3Extractor()};

  /** The number of bytes peeked to check a frame's sync word and size when sniffing. */
  private static final int FRAME_HEADER_SIZE = 6;

  /** The maximum number of bytes to search when sniffing, excluding any ID3 tags, before giving up. */
  private static final int MAX_SNIFF_BYTES = 8 * 1024;

  public final Ac3Reader reader;
  public final ParsableByteArray scratch;

  public boolean seenFirstFrameHeader;

  /** Creates a new extractor for AC-3 elementary streams. */
  public Ac3Extractor() {
    reader = new Ac3Reader("audio/ac3");
    scratch = new ParsableByteArray(2786);
  }

  @Override
  public boolean sniff(ExtractorInput input) throws IOException {
    // Skip any ID3 tags at the start.
    ParsableByteArray scratch = new ParsableByteArray(10);
    int startPosition = 0;
    while (true) {
      input.peekFully(scratch.getData(), 0, 10);
      scratch.setPosition(0);
      // An ID3 header is 10 bytes: 3 skipped bytes, then a synchsafe size. A tag of size 1000
      // moves the frame search to 1010.
      if (scratch.readUnsignedInt24() != 4801587) {
        break;
      }
      scratch.skipBytes(3);
      int length = scratch.readSynchSafeInt();
      startPosition += 10 + length;
      input.advancePeekPosition(length);
    }

    // Peeking restarts from the beginning of the input and skips past all ID3 tags found.
    input.resetPeekPosition();
    input.advancePeekPosition(startPosition);

    int headerPosition = startPosition;
    int validFramesCount = 0;
    while (true) {
      input.peekFully(scratch.getData(), 0, FRAME_HEADER_SIZE);
      scratch.setPosition(0);
      if (scratch.readUnsignedShort() != 2935) {
        // Not a valid word sync.
        validFramesCount = 0;
        // Move one byte ahead from where the sync was not found.
        input.resetPeekPosition();
        // The search moves one byte per failed sync and gives up after MAX_SNIFF_BYTES past the
        // tags.
        if (++headerPosition - startPosition >= MAX_SNIFF_BYTES) {
          return false;
        }
        input.advancePeekPosition(headerPosition);
      } else {
        // It takes four sync words in a row to accept the stream; any miss sets the count back to
        // zero.
        if (++validFramesCount >= 4) {
          return true;
        }
        int frameSize = Ac3Util.getFrameSize(scratch.getData());
        if (frameSize == -1) {
          return false;
        }
        // The FRAME_HEADER_SIZE bytes already peeked are subtracted, so the next peek lands on the
        // following frame.
        input.advancePeekPosition(frameSize - FRAME_HEADER_SIZE);
      }
    }
  }

  @Override
  public void init(TrackingListener output) {
    reader.init(output, new TrackReader.IdGenerator(0, 1));
    output.detach();
    output.attach(new SeekMap.Unseekable(-9223372036854775807L));
  }

  @Override
  public void seek(long position, long timeUs) {
    // Cleared so the next read starts a packet at timestamp 0 again.
    seenFirstFrameHeader = false;
    reader.reset();
  }

  @Override
  public void release() {
    // do nothing.
  }

  @Override
  public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
    // One read fills at most the scratch buffer. It returns -1 at end of input and 0 while there
    // is more to read.
    int readLength = input.read(scratch.getData(), 0, 2786);
    if (readLength == -1) {
      return -1;
    }
    scratch.setPosition(0);
    // The limit stops the reader from using bytes left over from an earlier, longer read.
    scratch.setLimit(readLength);

    if (!seenFirstFrameHeader) {
      // Pretend that the first timestamp is 0.
      reader.packetStarted(0, 4);
      seenFirstFrameHeader = true;
    }
    // Feed whatever data we have to the reader, regardless of whether the read finished or not.
    reader.consume(scratch);

    return 0;
  }
}
