package ai.belmetor.library.model;

import java.util.concurrent.TimeUnit;

/**
 * Class for capturing timestamps, by capturing we mean epoch time in milliseconds and the time executed by
 * {@link System#nanoTime()} in nanos, nanoTime used for measuring time between events and
 * currentTimeMillis used to get the "Epoch" time.
 */
public class TimeCapture {


    private final long timeNano;

    private final long timeStampMs;

    /**
     * Constructor for {@link TimeCapture} class.
     */
    public TimeCapture() {
        // The two clocks are read back to back, not at one instant. Durations use nanoTime because
        // wall-clock time can jump.
        timeNano = System.nanoTime();
        timeStampMs = System.currentTimeMillis();
    }

    /**
     * Gets duration in ms starting from a certain {@link TimeCapture} instance.
     *
     * @param startingFrom the {@link TimeCapture} to calculate duration from.
     * @return a long duration in ms.
     */
    public final long getDurationMsStartingFrom(TimeCapture startingFrom) {
        // Integer division truncates, so 1,999,999 ns gives 1 ms. The result is negative when
        // startingFrom was captured later.
        return getDurationNanoFrom(startingFrom) / 1000000;
    }

    /**
     * Gets duration in microseconds starting from a certain {@link TimeCapture} instance.
     *
     * @param startingFrom the {@link TimeCapture} to calculate duration from.
     * @return a long duration in microseconds.
     */
    public final long getDurationMusStartingFrom(TimeCapture startingFrom) {
        return getDurationNanoFrom(startingFrom) / 1000;
    }

    /**
     * Gets duration in nanos starting from a certain {@link TimeCapture} instance.
     *
     * @param startingFrom the {@link TimeCapture} to calculate duration from.
     * @return a long duration in nanos.
     */
    public final long getDurationNanoFrom(TimeCapture startingFrom) {
        return getTimeNano() - startingFrom.getTimeNano();
    }

    /**
     * Returns time in nanoseconds.
     *
     * @return the timeNano.
     */

    public final long getTimeNano() {
        return timeNano;
    }

    /**
     * Returns time in milliseconds.
     *
     * @return the timeStamp
     */
    public final long getTimeStampMs() {
        return timeStampMs;
    }

    public long getTimeMus(){
        // Derived from nanoTime, whose origin is arbitrary, so it is only meaningful as a
        // difference and is not comparable with getTimeStampMus.
        return getTimeNano() / 1000;
    }

    public long getTimeStampMus(){
        // Keeps only millisecond precision: 1,500 ms becomes 1,500,000 µs.
        return TimeUnit.MILLISECONDS.toMicros(getTimeStampMs());
    }

}
