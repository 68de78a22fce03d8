/*
 * Reads ahead from an upstream buffered source without consuming it, by copying bytes out of the
 * upstream buffer from its own position. It records the buffer's head segment and offset, and it
 * fails once upstream reads change them, because its offsets would then be stale.
 */
package unnamed;

public final class PeekSource implements Source2 {
  public final BufferedSource2 upstream;
  public final Buffer buffer;
  public Segment expectedSegment;
  public int expectedPos;
  public boolean closed;
  public long position;

  public PeekSource(BufferedSource2 upstream) {
    if (upstream == null) throw new NullPointerException("upstream");
    this.upstream = upstream;
    this.buffer = upstream.getBuffer();
    this.expectedSegment = buffer.head;
    // -1 marks a buffer that was empty at creation; the head is captured on the first read that
    // finds data.
    this.expectedPos = expectedSegment != null ? expectedSegment.pos : -1;
  }

  @Override
  public long read(Buffer sink, long byteCount) {
    if (sink == null) throw new NullPointerException("sink = null");
    if (byteCount < 0) {
      ArgumentErrors.fail("byteCount < 0: ", byteCount);
      return 0;
    }
    if (closed) {
      StateErrors.fail("closed");
      return 0;
    }

    // The peek is only valid while the upstream buffer still starts at the segment seen so far.
    if (expectedSegment != null
        && (expectedSegment != buffer.head || expectedPos != buffer.head.pos)) {
      StateErrors.fail("Peek source is invalid because upstream source was used");
      return 0;
    }
    if (byteCount == 0) return 0;
    // Asks upstream to buffer at least one byte past the current position; returns -1 at end of
    // stream.
    if (!upstream.request(position + 1)) return -1;

    if (expectedSegment == null && buffer.head != null) {
      expectedSegment = buffer.head;
      expectedPos = buffer.head.pos;
    }

    // Example: position 3, buffer size 10 and byteCount 100 copy 7 bytes.
    long bytesToRead = Math.min(byteCount, buffer.size() - position);
    buffer.copyTo(sink, position, bytesToRead);
    position += bytesToRead;
    return bytesToRead;
  }

  @Override public Timeout timeout() {
    return upstream.timeout();
  }

  @Override public void close() {
    closed = true;
  }
}
