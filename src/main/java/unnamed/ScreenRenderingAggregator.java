package unnamed;

import android.view.Window;

/**
 * Aggregates slow and frozen frame data for a {@link ScreenRenderingWrapper} by registering
 * a frame listener on the wrapper's window through the {@link WindowTracker}.
 */
public final class ScreenRenderingAggregator {
    public final WindowTracker windowTracker;
    public final ErrorLogger2 logger;

    public ScreenRenderingAggregator(WindowTracker windowTracker, ErrorLogger2 logger) {
        this.windowTracker = windowTracker;
        this.logger = logger;
    }

    /**
     * Adds a frozen or slow frame to the wrapper's aggregated data and adds its duration
     * to the matching total. Other frames are ignored.
     */
    public static final void collectFrame(ScreenRenderingWrapper wrapper, CalculatedFrame frame) {
        // Frozen is checked first, so a frame that is both frozen and slow is counted only as
        // frozen. Its duration is not added to the slow total.
        if (frame.isFrozen()) {
            wrapper.getAggregatedData().getFrozenFrames().add(frame.getJankFrame());
            AggregatedFrameData data = wrapper.getAggregatedData();
            data.setFrozenFrameTime(data.getFrozenFrameTime() + frame.getJankFrame().getDuration());
            return;
        }
        if (frame.isSlow()) {
            wrapper.getAggregatedData().getSlowFrames().add(frame.getJankFrame());
            AggregatedFrameData data = wrapper.getAggregatedData();
            data.setSlowFrameTime(data.getSlowFrameTime() + frame.getJankFrame().getDuration());
        }
    }

    /**
     * Starts collecting frame data for the given wrapper until {@link #stopCollection} is called.
     */
    public final void startCollection(ScreenRenderingWrapper wrapper) {
        ErrorLogger2 errorLogger = this.logger;
        Object outcome;
        try {
            Outcome.Companion companion = Outcome.Companion;
            // The listener is stored on the wrapper so stopCollection can untrack the same
            // instance.
            wrapper.setFrameDataListener(frame -> collectFrame(wrapper, frame));
            Window window = (Window) wrapper.getWindow().get();
            // If the window reference is already cleared, nothing is tracked, but the listener is
            // still stored.
            if (window != null) {
                windowTracker.track(window, wrapper.getFrameDataListener());
            }
            outcome = Outcome.wrap(VoidValue.INSTANCE);
        } catch (Throwable t) {
            Outcome.Companion companion = Outcome.Companion;
            outcome = Outcome.wrap(OutcomeFailures.createFailure(t));
        }
        Throwable error = Outcome.exceptionOrNull(outcome);
        if (error != null) {
            // Failures are only logged. Callers never see an exception.
            ErrorLogging.logError(errorLogger, "error while starting screen rendering collection in Aggregator", error);
        }
    }

    /**
     * Stops collecting frame data for the given wrapper and sets its duration if it was not set yet.
     * When {@code startTimeOverride} is given, it replaces {@code time} and the duration is measured
     * from the first frame time instead of the start time.
     */
    public final void stopCollection(ScreenRenderingWrapper wrapper, long time, Long startTimeOverride) {
        ErrorLogger2 errorLogger = this.logger;
        Object outcome;
        try {
            Outcome.Companion companion = Outcome.Companion;
            // The duration is set only once. Later stops keep the first value but still untrack
            // the listener.
            if (wrapper.getAggregatedData().getDuration() == null) {
                long start;
                if (startTimeOverride != null) {
                    // With an override, the duration runs from the first frame. For example,
                    // firstFrameTime 1000 and override 1600 give a duration of 600. Without it,
                    // time minus startTime is used.
                    time = startTimeOverride;
                    start = wrapper.getAggregatedData().getFirstFrameTime();
                } else {
                    start = wrapper.getAggregatedData().getStartTime();
                }
                long duration = time - start;
                wrapper.getAggregatedData().setDuration(duration);
            }
            Window window = (Window) wrapper.getWindow().get();
            if (window != null) {
                windowTracker.untrack(window, wrapper.getFrameDataListener());
            }
            outcome = Outcome.wrap(VoidValue.INSTANCE);
        } catch (Throwable t) {
            Outcome.Companion companion = Outcome.Companion;
            outcome = Outcome.wrap(OutcomeFailures.createFailure(t));
        }
        Throwable error = Outcome.exceptionOrNull(outcome);
        if (error != null) {
            ErrorLogging.logError(errorLogger, "error while stopping screen rendering collection in Aggregator", error);
        }
    }
}
