/*
 * Time span that records a start time, sample rate, channel count, mono flag and an origin clock.
 * It passes all of them to BaseTimeSpan and keeps its own copies for the getters. The two shorter
 * constructors set the last flag to true, taking rate and channels either directly or from an
 * AudioFormats.Format. withStartMs builds a copy with that flag false, and toPosition delegates to
 * the inherited toOffset.
 */
package unnamed;

public final class DurationSpan extends BaseTimeSpan implements Seekable {

    public final long startMs;

    public final int sampleRate;

    public final int channelCount;

    public final boolean mono;

    public final long clockOrigin;

    public DurationSpan(long origin, long startMs, int sampleRate, int channelCount, boolean mono) {
        this(origin,
                startMs,
                sampleRate,
                channelCount,
                mono,
                /* isSidxWithKnownDuration= */ true);
    }

    public DurationSpan(long origin, long startMs, AudioFormats.Format format, boolean mono) {
        this(origin, startMs, (format).sampleRate, (format).channelCount, mono, true);
    }

    public DurationSpan(
            long origin,
            long startMs,
            int sampleRate,
            int channelCount,
            boolean mono,
            boolean isSidxWithKnownDuration) {
        super(origin, startMs, sampleRate, channelCount, mono, isSidxWithKnownDuration);

        this.startMs = startMs;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.mono = mono;
        clockOrigin = origin == -1 ? -1 : origin;
    }

    @Override
    public long getStartMs() {
        return startMs;
    }

    @Override
    public long getOrigin() {
        return clockOrigin;
    }

    @Override
    public long toPosition(long timestampUs) {
        return toOffset(timestampUs);
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    public DurationSpan withStartMs(long newStartMs) {
        // The new value goes into the origin slot, not startMs. The copy therefore keeps the old
        // start, reports newStartMs from getOrigin, and has its known-duration flag cleared.
        return new DurationSpan(newStartMs, startMs, sampleRate, channelCount, this.mono, false);
    }
}
