package unnamed;

import com.google.common.base.Preconditions;

import java.io.IOException;

/**
 * A time-based seeker that uses a time to position approximation within the stream to determine
 * seek operations.
 */
public abstract class BisectingSeeker {

  /**
   * Interface for searching the input for a frame near a target.
   */
  public interface FrameSearcher {

    /**
     * Searches the {@code input} for the frame at {@code targetTimestampUs}.
     *
     * @param input The input from which data should be read.
     * @param targetTimestampUs The target the search looks for.
     * @return A {@link SeekResult} describing the result of this operation.
     * @throws IOException If an error occurs reading from the input.
     */
    SeekResult search(e32 input, long targetTimestampUs) throws IOException;

    /** Called when a search ends. */
    default void release() {}
  }

  /** The map returned by {@link #getPositionMap()}. */
  public final InterpolatedSeekMap seekMap;
  public final FrameSearcher seeker;
  public final int minSearchBytes;

  public SearchState searchState;

  /**
   * Creates a seeker using the specified values.
   *
   * @param timestampConverter Converts a target time to the value the search works on.
   * @param timestampSeeker Searches the input for frames.
   * @param durationUs The duration of the input stream, in microseconds.
   * @param minimumSearchRange The range in bytes at or below which the search ends.
   */
  public BisectingSeeker(
      TimestampConverter timestampConverter,
      FrameSearcher timestampSeeker,
      long durationUs,
      long floorTimePosition,
      long floorTimeUs,
      long ceilingTimePosition,
      long ceilingTimeUs,
      long inputLength,
      int minimumSearchRange) {
    this.seeker = timestampSeeker;
    this.minSearchBytes = minimumSearchRange;
    // The seek map owns the bounds; each new search copies them through createSearchState.
    this.seekMap =
            new InterpolatedSeekMap(
                    timestampConverter,
                    durationUs,
                    floorTimePosition,
                    floorTimeUs,
                    ceilingTimePosition,
                    ceilingTimeUs,
                    inputLength);
  }

  public static class InterpolatedSeekMap implements s67 {

    public final TimestampConverter timestampConverter;
    public final long durationUs;
    public final long firstPosition;
    public final long lastPosition;
    public final long endPosition;
    public final long firstTimeUs;
    public final long lastTimeUs;

    public InterpolatedSeekMap(
            TimestampConverter timestampConverter,
            long durationUs,
            long floorPosition,
            long floorTimeUs,
            long ceilingPosition,
            long ceilingTimeUs,
            long endPosition) {
      this.timestampConverter = timestampConverter;
      this.durationUs = durationUs;
      this.firstPosition = floorPosition;
      this.firstTimeUs = floorTimeUs;
      this.lastPosition = ceilingPosition;
      this.lastTimeUs = ceilingTimeUs;
      this.endPosition = endPosition;
    }

    public static long getFirstPosition(InterpolatedSeekMap seekMap) {
      return seekMap.firstPosition;
    }

    public static long getFirstTimeUs(InterpolatedSeekMap seekMap) {
      return seekMap.firstTimeUs;
    }

    public static long getLastPosition(InterpolatedSeekMap seekMap) {
      return seekMap.lastPosition;
    }

    public static long getLastTimeUs(InterpolatedSeekMap seekMap) {
      return seekMap.lastTimeUs;
    }

    public static long getEndPosition(InterpolatedSeekMap seekMap) {
      return seekMap.endPosition;
    }

    @Override
    public boolean e() {
      return true;
    }

    @Override
    public long getDurationUs() {
      return durationUs;
    }

    @Override
    public s67.a c(long timeUs) {
      long targetPosition =
              SearchState.interpolate(
                      timestampConverter.convert(timeUs),
                      firstPosition,
                      firstTimeUs,
                      lastPosition,
                      lastTimeUs,
                      endPosition);
      return new s67.a(new u67(timeUs, targetPosition));
    }

    public long timeToPosition(long timeUs) {
      return timestampConverter.convert(timeUs);
    }
  }

  public interface TimestampConverter {
    /**
     * Converts a time in microseconds to the value the search works on.
     */
    public long convert(long timeUs);
  }

  /**
   * Passes times through unchanged, for searches that work directly on time.
   */
  public static final class IdentityConverter implements TimestampConverter {
    @Override
    public long convert(long timeUs) {
      return timeUs;
    }
  }

  /**
   * Continues the pending search for the target frame.
   *
   * @param input The input from which data should be read.
   * @param positionHolder Receives the position to seek to when one is needed.
   * @return 0 if the input is already at the position to read from, or 1 if the caller must seek
   *     to the position set in {@code positionHolder}.
   * @throws IOException If an error occurs reading from the input.
   */
  public int doSeek(e32 input, o86 positionHolder)
      throws IOException {

    // Each pass narrows the range or ends the search. startSearch must have been called, because
    // finishSeek clears the state and the check below then fails.
    while (true) {
      SearchState searchState = Preconditions.checkNotNull(this.searchState);
      long low = SearchState.searchLowOf(searchState);
      long high = SearchState.searchHighOf(searchState);
      long position = SearchState.estimatedOf(searchState);

      // The search ends at low without an exact match, and the caller reads forward from there.
      if ((high - low) <= minSearchBytes) {
        // We have a small enough range to do a serial search.
        finishSeek(/* foundTargetFrame= */ false, low);
        return resultFor(input, low, positionHolder);
      }

      if (!skipTo(input, position)) {
        // The estimate cannot be reached by skipping; seek there instead.
        return resultFor(input, position, positionHolder);
      }

      // Perform the search.
      input.e();
      // The search is given the converted target held in endPosition.
      SeekResult seekResult = seeker.search(input, SearchState.endPositionOf(searchState));

      // Use the target frame search result to adjust the search range.
      switch (seekResult.type) {
        // A bound update also recomputes the estimated position, which the next pass skips to.
        case SeekResult.TYPE_SEEK:
          SearchState.updateHigh(searchState, seekResult.timeUs, seekResult.position);
          break;
        case SeekResult.TYPE_SEEK_START:
          SearchState.updateLow(searchState, seekResult.timeUs, seekResult.position);
          break;
        case SeekResult.TYPE_TARGET_TIMESTAMP_FOUND:
          // If the frame lies more than 256 KiB ahead, this skip fails and resultFor asks the
          // caller to seek.
          skipTo(input, seekResult.position);
          finishSeek(true, seekResult.position);
          return resultFor(input, seekResult.position, positionHolder);
        case SeekResult.TYPE_NO_TIMESTAMP:
          // No frames in the search range.
          finishSeek(false, position);
          return resultFor(input, position, positionHolder);
        default:
          Failures.raise("Invalid case");
          return 0;
      }
    }
  }

  /**
   * Returns 0 when the input is already at position. Otherwise it stores position in the holder
   * and returns 1.
   */
  public final int resultFor(e32 input, long position, o86 positionHolder) {
    if (position == input.getPosition()) {
      return 0;
    } else {
      positionHolder.a = position;
      return 1;
    }
  }

  public SearchState createSearchState(long targetTimestampUs) {
    return new SearchState(
            targetTimestampUs,
            seekMap.timeToPosition(targetTimestampUs),
            InterpolatedSeekMap.getFirstPosition(seekMap),
            InterpolatedSeekMap.getFirstTimeUs(seekMap),
            InterpolatedSeekMap.getLastPosition(seekMap),
            InterpolatedSeekMap.getLastTimeUs(seekMap),
            InterpolatedSeekMap.getEndPosition(seekMap));
  }

  public final s67 getPositionMap() {
    return seekMap;
  }

  public final boolean isSearching() {
    return searchState != null;
  }

  public void onSeekFinished(boolean foundAccurateMatch, long position){

  }

  /**
   * The state is cleared before release and the callback, so isSearching() is already false inside
   * onSeekFinished.
   */
  public final void finishSeek(boolean foundTargetFrame, long adjustedNextPosition) {
    searchState = null;
    seeker.release();
    onSeekFinished(foundTargetFrame, adjustedNextPosition);
  }

  /** Starts a search for the given target unless one for the same target is pending. */
  public final void startSearch(long targetTimestampUs) {
    SearchState searchState = this.searchState;
    if (searchState != null && SearchState.startPositionOf(searchState) == targetTimestampUs) {
      return;
    }
    this.searchState = createSearchState(targetTimestampUs);
  }

  /** Skips forward to {@code position} if it lies at most 256 KiB ahead of the input. */
  public final boolean skipTo(e32 input, long position) throws IOException {
    // Backward moves are refused. Example: at 1000, target 200000 skips 199000 bytes; target 500
    // gives -500 and returns false. The int cast holds because at most 262144 bytes are skipped.
    long bytesToSkip = position - input.getPosition();
    if (bytesToSkip >= 0L && bytesToSkip <= 262144L) {
      input.k((int) bytesToSkip);
      return true;
    }
    return false;
  }

  /**
   * Return result of a {@link FrameSearcher#search}.
   */
  public static final class SeekResult {

    /** No timestamp found. */
    private static final int TYPE_NO_TIMESTAMP = -3;
    /** The target frame was found at {@link #position}. */
    private static final int TYPE_TARGET_TIMESTAMP_FOUND = 0;

    /** The target lies before the frame found. */
    private static final int TYPE_SEEK = -1;
    /** The target lies after the frame found. */
    private static final int TYPE_SEEK_START = -2;

    public static final SeekResult NOT_FOUND =
            new SeekResult(TYPE_NO_TIMESTAMP, -9223372036854775807L, /* position= */ -1);

    public static SeekResult seekToPosition(long timeUs, long position) {
      return new SeekResult(TYPE_SEEK, timeUs, position);
    }

    public static SeekResult timestampFound(long targetPosition) {
      return new SeekResult(TYPE_TARGET_TIMESTAMP_FOUND, -9223372036854775807L, targetPosition);
    }

    public static SeekResult seekBefore(long timeUs, long position) {
      return new SeekResult(TYPE_SEEK_START, timeUs, position);
    }

    public final int type;

    public final long timeUs;

    public final long position;

    public SeekResult(int type, long timeUs, long position) {
      this.type = type;
      this.position = position;
      this.timeUs = timeUs;
    }
  }

  /**
   * A representation of an input stream being searched.
   */
  public static class SearchState {

    public final long startPosition;
    public final long endPosition;
    public long searchLow;
    public long searchHigh;
    public long startTimeUs;
    public long endTimeUs;
    public final long lastTimeUs;
    public long estimatedPosition;

    public SearchState(long startPosition, long endPosition, long startTimeUs, long endTimeUs,
                        long searchLow, long searchHigh, long lastTimeUs) {
      this.startPosition = startPosition;
      this.endPosition = endPosition;
      this.startTimeUs = startTimeUs;
      this.endTimeUs = endTimeUs;
      this.searchLow = searchLow;
      this.searchHigh = searchHigh;
      this.lastTimeUs = lastTimeUs;
      this.estimatedPosition = interpolate(endPosition, startTimeUs, endTimeUs, searchLow, searchHigh, lastTimeUs);
    }

    /**
     * Example: target 500, values 0 to 1000, positions 0 to 10000, lastValue 100. The offset is
     * 500 * 10 = 5000, and the estimate is 5000 - 100 - 250 = 4650, which lies within 0 to 9999.
     */
    public static long interpolate(long targetValue, long minValue, long maxValue, long minPosition,
                                   long maxPosition, long lastValue){
      // Fall back to the lower position when either range is too small to interpolate.
      if (minPosition + 1 >= maxPosition || minValue + 1 >= maxValue) {
        // The guard also keeps the float ratio below finite, since the value span is at least 2.
        return minPosition;
      }
      long positionOffset =
              (long) ((targetValue - minValue) * ((float) (maxPosition - minPosition) / (maxValue - minValue)));
      // Step back by lastValue and a twentieth of the offset, then clamp to the range.
      long estimatedPosition =
              ho8.q(
                      positionOffset + minPosition - lastValue - positionOffset / 20L,
                      minPosition,
                      maxPosition - 1);
      return estimatedPosition;
    }

    public static long startPositionOf(SearchState searchState) {
      return searchState.startPosition;
    }

    public static long searchLowOf(SearchState searchState) {
      return searchState.searchLow;
    }

    public static long searchHighOf(SearchState searchState) {
      return searchState.searchHigh;
    }

    public static long estimatedOf(SearchState searchState) {
      return searchState.getEstimatedPosition();
    }

    public static long endPositionOf(SearchState searchState) {
      return searchState.endPosition;
    }

    public static void updateHigh(SearchState searchState, long timeUs, long position) {
      searchState.setHighBounds(timeUs, position);
    }

    public static void updateLow(SearchState searchState, long timeUs, long position) {
      searchState.setLowBounds(timeUs, position);
    }

    public final long getSearchHigh() {
      return searchHigh;
    }

    public final long getSearchLow() {
      return searchLow;
    }

    public final long getEstimatedPosition() {
      return estimatedPosition;
    }

    public final long getStartPosition() {
      return startPosition;
    }

    public final long getEndPosition() {
      return endPosition;
    }

    public final void recalculate() {
      estimatedPosition =
              interpolate(endPosition, startTimeUs, endTimeUs, this.getSearchLow(), this.getSearchHigh(), lastTimeUs);
    }

    /**
     * Bounds and estimate change together, so the estimate always reflects the current range.
     */
    public final void setHighBounds(long timeUs, long position) {
      this.endTimeUs = timeUs;
      this.searchHigh = position;
      this.recalculate();
    }

    public final void setLowBounds(long timeUs, long position) {
      this.startTimeUs = timeUs;
      this.searchLow = position;
      this.recalculate();
    }

  }

}
