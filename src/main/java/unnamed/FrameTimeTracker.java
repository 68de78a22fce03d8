/*
 * Turns one window's FrameMetrics into a CalculatedFrame. trackFrame builds a threshold from the
 * display refresh rate plus the clock's frame offset and sums six metric durations as the frame
 * time. It marks the frame janky when that time exceeds the threshold, and frozen when it is also
 * at least 700000. Frame duration and frame end are updated together under the object's lock. The
 * constructor posts a main-thread task that captures the Choreographer, and it opens one
 * Choreographer field by reflection.
 */
package unnamed;

import kotlin.Pair;
import ai.belmetor.library.util.threading.PoolProvider;

import android.view.Choreographer;
import android.view.FrameMetrics;
import android.view.Window;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Triple;

public final class FrameTimeTracker {
    public static final Companion Companion = new Companion(null);
    /**
     * Divisor for converting nanoseconds to milliseconds, and numerator over the refresh rate in
     * buildFrameData.
     */
    public static final long NANOSECOND_ERROR_MARGIN = 1000000;
    public long frameEnd;
    public long lastFrameTime;
    public Field lastFrameTimeField;
    public volatile Choreographer choreographer;
    public final Settings clock;

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    // Init
    public FrameTimeTracker(Settings clock) {
        this.clock = clock;

        final FrameTimeTracker frameTimeTracker = this;
        // Choreographer.getInstance returns the calling thread's instance, so it is fetched on the
        // main thread.
        PoolProvider.postMainThreadTask(new Runnable() {
            @Override
            public final void run() {
                FrameTimeTracker.initChoreographer(frameTimeTracker);
            }
        });

        try {
            // If the field is absent, the failure is only logged and lastFrameTimeField stays
            // null.
            Field declaredField = Choreographer.class.getDeclaredField("mLastFrameTimeNanos");
            declaredField.setAccessible(true);
            this.lastFrameTimeField = declaredField;
        } catch (NoSuchFieldException e) {
            Log3.d("Unable to get the frame timestamp from the choreographer", e);
        }
    }

    public static final void initChoreographer(FrameTimeTracker tracker) {
        tracker.getClass();
        tracker.choreographer = Choreographer.getInstance();
    }

    public final long toWallClockMicros(long frameEndTimeNanos) {
        // Example: a value 5,000,000 ns before now takes 5 ms off the current wall time, and the
        // result is then converted to microseconds.
        long systemElapsedNanos = System.nanoTime() - frameEndTimeNanos;
        long currentWallTimeMillis = System.currentTimeMillis() - (systemElapsedNanos / NANOSECOND_ERROR_MARGIN);
        return TimeUnit.MILLISECONDS.toMicros(currentWallTimeMillis);
    }

    public final long sumMetrics(FrameMetrics frameMetrics) {
        return frameMetrics.getMetric(0) + frameMetrics.getMetric(1) + frameMetrics.getMetric(2) + frameMetrics.getMetric(3) + frameMetrics.getMetric(4) + frameMetrics.getMetric(5);
    }

    // Falls back to the time elapsed since the frame when the metric is unavailable.
    public final long computeFrameDuration(FrameMetrics frameMetrics, long systemNanoTime, long frameTimeNanos) {
        long rawFrameDuration = getVsyncDelay(frameMetrics);
        if (rawFrameDuration < 0L) {
            rawFrameDuration = systemNanoTime - frameTimeNanos;
        }
        long it;
        synchronized (this) {
            // Never below the stored frameEnd: with frameEnd 10, raw 16 gives 16 and raw 4 gives
            // 10.
            it = Math.max(rawFrameDuration, this.frameEnd);
            this.lastFrameTime = it;
            // The new frameEnd, this frame's time plus the chosen duration, becomes the floor for
            // the next call; the lock keeps both fields updated together.
            this.frameEnd = frameTimeNanos + it;
        }
        return it;
    }

    public final Pair computeJankFlags(long frameDurationMicros, long refreshRateMicros) {
        boolean isJanky = isDelayed(frameDurationMicros, refreshRateMicros);
        // Frozen also requires janky, so a slow frame under the threshold is not frozen.
        boolean isFrozen = isJanky && isSlowFrame(frameDurationMicros);
        return new Pair(isJanky, isFrozen);
    }

    public final Triple buildFrameData(Window window, FrameMetrics frameTimeNanos) {
        float refreshRate = DisplayRefreshRate.INSTANCE.getRefreshRate(window);
        long vsyncEnd = clock.getFrameOffset();
        // Example: 60 Hz gives 1,000,000 / 60, truncated to 16666, before the frame offset is
        // added.
        long refreshTime = (long) (NANOSECOND_ERROR_MARGIN / refreshRate);
        long refreshRateMicros = refreshTime + vsyncEnd;
        long frameTimeNanos2 = sumMetrics(frameTimeNanos);
        long frameTimeMicros = frameTimeNanos2 / 1000;
        return new Triple(Long.valueOf(refreshRateMicros), Long.valueOf(frameTimeNanos2), Long.valueOf(frameTimeMicros));
    }

    public final long getVsyncDelay(FrameMetrics frameMetrics) {
        return frameMetrics.getMetric(10);
    }

    public final boolean isDelayed(long frameDurationMicros, long refreshRate) {
        return frameDurationMicros > refreshRate;
    }

    public final boolean isSlowFrame(long frameDuration) {
        return frameDuration >= 700000L;
    }

    public final CalculatedFrame trackFrame(Window window, FrameMetrics frameMetrics) {
        // Fails with a NullPointerException on either null argument before any work is done.
        window.getClass();
        frameMetrics.getClass();

        // Read first, so the fallback duration is measured up to the start of this call.
        long systemNanoTime = System.nanoTime();
        Triple frameData = buildFrameData(window, frameMetrics);
        long refreshRateMicros = ((Number) frameData.getFirst()).longValue();
        long frameTimeNanos = ((Number) frameData.getSecond()).longValue();
        long frameTimeMicros = ((Number) frameData.getThird()).longValue();
        long frameDuration = computeFrameDuration(frameMetrics, systemNanoTime, frameTimeNanos);
        // The jank flags use frameTimeMicros, while the wall-clock stamp below comes from
        // frameDuration.
        Pair frameFlags = computeJankFlags(frameTimeMicros, refreshRateMicros);
        boolean isJanky = (Boolean) frameFlags.getFirst();
        boolean isFrozen = (Boolean) frameFlags.getSecond();
        long wallTimeMicros = toWallClockMicros(frameDuration);
        FrameSample frame = new FrameSample(wallTimeMicros, frameTimeMicros);
        return new CalculatedFrame(frame, isJanky, isFrozen);
    }
}
