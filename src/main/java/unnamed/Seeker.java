package unnamed;

/**
 * Subclasses decide whether an input can be seeked and perform the seek.
 */
public abstract class Seeker {

    public final SeekSource source;

    public Seeker(SeekSource source) {
        this.source = source;
    }

    /**
     * Tries to seek the stream to a given position.
     *
     * @param input The input to seek.
     * @param position The target position in the stream.
     * @return whether the seek was successful
     * @throws ParsingException If an error occurred seeking the input.
     */
    public final boolean seekTo(SeekInput input, long position)
        throws ParsingException {
      // Short-circuits, so doSeek is never called when isSeekable returns false, and the result is
      // then false.
      return isSeekable(input) && doSeek(input, position);
    }

    /** Returns whether it's possible to seek on this input. */
    public abstract boolean isSeekable(SeekInput input) throws SeekException;

    /**
     * Attempts to perform the seek.
     *
     * @param input The input to seek.
     * @param position Target position.
     * @return True if the seek was successful, false otherwise.
     * @throws ParsingException If there was an error seeking the input.
     */
    public abstract boolean doSeek(SeekInput input, long position)
        throws ParsingException;

    /**
     * A ParsingException built from a message alone, with no cause.
     */
    public static final class SeekException extends ParsingException {

      public SeekException(String message) {
        super(message, null, false, 1);
      }
  }
}
