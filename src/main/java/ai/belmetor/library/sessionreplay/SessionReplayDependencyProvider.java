/*
 * Supplies SessionReplayDelegate with its collaborators. The delegate calls these getters afresh
 * on each use instead of caching them, and keeps only the recorder of a running span.
 */
package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.core.eventbus.V3SessionSyncResultEventBus;
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations;
import ai.belmetor.library.sessionreplay.monitoring.MonitoringHandler;
import ai.belmetor.library.sessionreplay.recorder.ScreenshotCaptureControl;
import ai.belmetor.library.util.threading.OrderedExecutorService;
import ai.belmetor.library.visualusersteps.ReproCapturingProxy;

/**
 * What SessionReplayDelegate works with.
 */
public interface SessionReplayDependencyProvider {
    SessionReplayConfigurations getConfigurations();

    /**
     * The delegate sets its current span id when a span starts and clears it to null when the span
     * stops.
     */
    SessionReplayDirectoryProvider getDirectoryProvider();

    FrameListener getFrameListener();

    V3SessionSyncResultEventBus getSyncResultEventBus();

    /**
     * A new recorder on every call.
     */
    ScreenshotCaptureControl getScreenshotCaptureControl();

    ReproCapturingProxy getReproCapturingProxy();

    OrderedExecutorService getOrderedExecutor();

    MonitoringHandler getMonitoringHandler();

    SessionEvaluator getSessionEvaluator();

    SessionCache getSessionCache();

    StorageLimitsController getStorageLimitsController();

    /**
     * The delegate submits this through the directory provider and reads the future's result as
     * the session ids to mark ready for sync.
     */
    CompositeFileOperation getFileOperation();

    SessionReplaySyncJob getSessionSyncJob();
}
