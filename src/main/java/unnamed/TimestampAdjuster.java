package unnamed;

import android.os.SystemClock;

import com.google.common.base.Preconditions;

import java.util.concurrent.TimeoutException;

public final class TimestampAdjuster {
    /**
     * Per-thread first sample timestamp, stored by waitUntilInitialized and read on the first
     * adjustment in the Long.MAX_VALUE - 1 mode.
     */
    public final ThreadLocal pendingFirstSample;

    public long firstSampleTimestamp;
    /**
     * Last value passed to adjustUnadjustedTimestamp; the wrap methods use it as their reference.
     */
    public long lastUnadjustedTimestamp;
    public long timestampOffset;

    public TimestampAdjuster(long firstSampleTimestampUs) {
        this.pendingFirstSample = new ThreadLocal();
        reset(firstSampleTimestampUs);
    }


    public static  long usToPts( long timeUs) {
        return InflateUtil.scaleTimestamp(timeUs, 1000000L, 90000L);
    }


    public static  long ptsToUs( long pts) {
        return InflateUtil.scaleTimestamp(pts, 90000L, 1000000L);
    }


    public static  long ptsToUsWrapped( long pts) {
        // 8589934592 is 2^33; Java's % keeps the sign, so a negative converted value stays
        // negative.
        return ptsToUs(pts) % 8589934592L;
    }


    public synchronized  long adjustUnadjustedTimestamp( long unadjustedTimestamp) {
        long it;
        if (unadjustedTimestamp == -9223372036854775807L) {
            return -9223372036854775807L;
        }
        if (!isInitialized()) {
            // Long.MAX_VALUE - 1 means the first sample timestamp is supplied per thread.
            if (this.firstSampleTimestamp == 9223372036854775806L) {
                Object obj = this.pendingFirstSample.get();
                // Throws NullPointerException if this thread never stored a value through
                // waitUntilInitialized.
                Preconditions.checkNotNull(obj);
                it = ((Number) obj).longValue();
            } else {
                it = this.firstSampleTimestamp;
            }
            // Example: first sample timestamp 1000 and first input 400 give offset 600, so 400
            // returns 1000 and a later 500 returns 1100.
            this.timestampOffset = it - unadjustedTimestamp;
            // Wakes threads blocked in waitUntilInitialized, whose loop then sees isInitialized
            // true.
            notifyAll();
        }
        this.lastUnadjustedTimestamp = unadjustedTimestamp;
        return unadjustedTimestamp + this.timestampOffset;
    }


    public synchronized  long adjustTimestampNearest( long timestampUs) {
        if (timestampUs == -9223372036854775807L) {
            return -9223372036854775807L;
        }
        long unadjustedTimestampUs = timestampUs;
        long lastUnadjustedTimestampUs = this.lastUnadjustedTimestamp;
        // With no earlier timestamp there is no reference, so the input is converted as it is.
        if (lastUnadjustedTimestampUs != -9223372036854775807L) {
            // Pick the 33-bit wrap closest to the last timestamp.
            long lastTimestampUs = ptsToUs(lastUnadjustedTimestampUs);
            // With W = 2^33 and L the last value after ptsToUs, (L + 2^32) / W * W is the multiple
            // of W nearest L. Example: L = W - 10 and input 5 give candidates W + 5 and 5; W + 5
            // is 15 away, so it wins. A tie keeps the upper candidate because the test is strict.
            long newTimestampUs = (((4294967296L + lastTimestampUs) / 8589934592L) * 8589934592L) + unadjustedTimestampUs;
            long newTimestampUs2 = newTimestampUs;
            long previousWrapTimestampUs = newTimestampUs - 8589934592L;
            if (Math.abs(previousWrapTimestampUs - lastTimestampUs) < Math.abs(newTimestampUs2 - lastTimestampUs)) {
                unadjustedTimestampUs = previousWrapTimestampUs;
            } else {
                unadjustedTimestampUs = newTimestampUs2;
            }
        }
        return adjustUnadjustedTimestamp(usToPts(unadjustedTimestampUs));
    }


    public synchronized  long adjustTimestampForward( long timestampUs) {
        if (timestampUs == -9223372036854775807L) {
            return -9223372036854775807L;
        }
        long unadjustedTimestampUs = timestampUs;
        long lastUnadjustedTimestampUs = this.lastUnadjustedTimestamp;
        if (lastUnadjustedTimestampUs != -9223372036854775807L) {
            // Pick the first 33-bit wrap not before the last timestamp.
            long lastTimestampUs = ptsToUs(lastUnadjustedTimestampUs);
            // Example with W = 2^33: L = W + 100 and input 50 give W + 50, which is below L, so 2W
            // + 50 is used; input 200 gives W + 200, which is kept.
            long newTimestampUs = unadjustedTimestampUs + ((lastTimestampUs / 8589934592L) * 8589934592L);
            long newTimestampUs2 = newTimestampUs;
            long previousWrapTimestampUs = newTimestampUs + 8589934592L;
            if (newTimestampUs2 >= lastTimestampUs) {
                unadjustedTimestampUs = newTimestampUs2;
            } else {
                unadjustedTimestampUs = previousWrapTimestampUs;
            }
        }
        return adjustUnadjustedTimestamp(usToPts(unadjustedTimestampUs));
    }


    public synchronized  long getFirstSampleTimestamp() {
        return (this.firstSampleTimestamp == Long.MAX_VALUE || this.firstSampleTimestamp == 9223372036854775806L) ? -9223372036854775807L : this.firstSampleTimestamp;
    }


    public synchronized  long getLastAdjustedTimestamp() {
        // Before any adjustment this falls back to the first sample timestamp, which may itself be
        // the unset marker.
        return this.lastUnadjustedTimestamp != -9223372036854775807L ? this.lastUnadjustedTimestamp + this.timestampOffset : getFirstSampleTimestamp();
    }


    public synchronized  long getTimestampOffset() {
        return this.timestampOffset;
    }


    public synchronized  boolean isInitialized() {
        return this.timestampOffset != -9223372036854775807L;
    }


    public synchronized  void reset(long firstSampleTimestampUs) {
        this.firstSampleTimestamp = firstSampleTimestampUs;
        // Long.MAX_VALUE starts initialized with offset 0, so timestamps pass through; any other
        // value leaves the offset unset until the first adjustment.
        this.timestampOffset = firstSampleTimestampUs == Long.MAX_VALUE ? 0L : -9223372036854775807L;
        this.lastUnadjustedTimestamp = -9223372036854775807L;
    }


    public synchronized  void waitUntilInitialized( boolean shouldSetFirstSampleTimestamp,  long firstSampleTimestampUs,  long timeoutMs)
            throws InterruptedException, TimeoutException {
        long remainingTimeoutMs;
        long remainingTimeoutMs2;
        long timeoutMs2 = timeoutMs;
        // Allowed only in the Long.MAX_VALUE - 1 mode; otherwise checkState throws
        // IllegalStateException.
        Preconditions.checkState(this.firstSampleTimestamp == 9223372036854775806L);
        if (isInitialized()) {
            return;
        }
        if (shouldSetFirstSampleTimestamp) {
            // This thread supplies the value and returns at once; its own next adjustment uses it
            // to set the offset.
            this.pendingFirstSample.set(Long.valueOf(firstSampleTimestampUs));
        } else {
            long timeWaitedMs = 0;
            long remainingTimeoutMs3 = timeoutMs2;
            while (true) {
                remainingTimeoutMs = remainingTimeoutMs3;
                if (!isInitialized()) {
                    // A timeout of 0 waits with no limit and loops until a notifyAll finds the
                    // offset set.
                    if (timeoutMs2 == 0) {
                        wait();
                        remainingTimeoutMs2 = remainingTimeoutMs;
                    } else {
                        // A negative timeout fails this check with IllegalStateException.
                        Preconditions.checkState(remainingTimeoutMs > 0);
                        long bootTimeAtStartMs = SystemClock.elapsedRealtime();
                        wait(remainingTimeoutMs);
                        // Waited time adds up across wakeups, so an early wakeup shortens the next
                        // wait: a timeout of 100 and a wakeup after 40 leave 60.
                        long elapsedSinceStartMs = SystemClock.elapsedRealtime() - bootTimeAtStartMs;
                        timeWaitedMs += elapsedSinceStartMs;
                        if (timeWaitedMs >= timeoutMs2 && !isInitialized()) {
                            throw new TimeoutException(
                                    "TimestampAdjuster failed to initialize in " + timeoutMs2 + " milliseconds");
                        }
                        remainingTimeoutMs2 = timeoutMs2 - timeWaitedMs;
                    }
                    remainingTimeoutMs3 = remainingTimeoutMs2;
                } else {
                    return;
                }
            }
        }
    }
}
