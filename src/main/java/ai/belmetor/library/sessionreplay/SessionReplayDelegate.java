package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.OnSessionReplayLinkReady;
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent;
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations;
import ai.belmetor.library.sessionreplay.di.SessionReplayDependencies;
import ai.belmetor.library.sessionreplay.recorder.ScreenshotCaptureControl;
import ai.belmetor.library.util.BelmetorSDKLogger;

import java.util.List;
import java.util.concurrent.Future;

/**
 * Runs session replay along the v3 sessions: a replay span starts with each session started in
 * the foreground and ends with it. The spans of earlier sessions are then compressed, marked ready
 * for sync and handed to the evaluation. Every method is called on the session replay executor.
 */
public final class SessionReplayDelegate implements SessionReplayLinkSubscriber {
    private static final String TAG = "BELMETOR-SR";
    private static final String STATUS_RUNNING = "RUNNING";
    private static final String STATUS_READY_FOR_SYNC = "READY_FOR_SYNC";

    private final SessionReplayDependencyProvider dependencies;
    /**
     * The recorder of the running span, null between spans.
     */
    private ScreenshotCaptureControl captureControl;
    /**
     * The id of the session whose span is running, null between spans.
     */
    private String currentSessionId;
    private Future linkFuture;

    public SessionReplayDelegate(SessionReplayDependencyProvider dependencies) {
        this.dependencies = dependencies;
        SessionReplayDependencies.subscribeToSyncResults();
    }

    @Override
    public void onNewEvent(IBGSdkCoreEvent event) {
        if (event instanceof IBGSdkCoreEvent.V3Session.V3StartedInForeground) {
            IBGSdkCoreEvent.V3Session.V3StartedInForeground started = (IBGSdkCoreEvent.V3Session.V3StartedInForeground) event;
            startSpan(started.getUuid(), started.getStartTime(), started.getPartialId_pVg5ArA());
        } else if (event instanceof IBGSdkCoreEvent.V3Session.V3SessionFinished) {
            endSpan();
        } else if (event instanceof IBGSdkCoreEvent.FeaturesFetched) {
            onConfigurationsChanged();
        } else if (event instanceof IBGSdkCoreEvent.ReproState) {
            getConfigurations().handle(((IBGSdkCoreEvent.ReproState) event).getModesMap());
            refreshCapturing();
        } else if (event instanceof IBGSdkCoreEvent.NetworkActivated) {
            dependencies.getSessionSyncJob().start();
        }
    }

    private SessionReplayConfigurations getConfigurations() {
        return dependencies.getConfigurations();
    }

    private void startSpan(String sessionId, long startTime, int partialId) {
        if (!getConfigurations().isEnabled()) {
            return;
        }
        // The ended span is one of the old spans prepared at the end of this start.
        stopSpan();
        currentSessionId = sessionId;
        SessionReplayDirectoryProvider directoryProvider = dependencies.getDirectoryProvider();
        directoryProvider.setCurrentSpanId(sessionId);
        dependencies.getSessionCache().insertSession(new SRSessionMetadata(sessionId, startTime, partialId, STATUS_RUNNING, null));
        try {
            // The storage limits start from what the earlier spans already take on disk.
            dependencies.getStorageLimitsController().awaitFuture(directoryProvider.submitFilesOperation(new DirectorySizeCalculator()));
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            BelmetorSDKLogger.e(TAG, "Failed to compute the session replay storage size", e);
        }
        dependencies.getMonitoringHandler().onSessionStart(sessionId);
        captureControl = dependencies.getScreenshotCaptureControl();
        captureControl.startCapturing();
        dependencies.getFrameListener().onFrameChanged(true);
        prepareOldSpans();
    }

    private void endSpan() {
        if (currentSessionId != null) {
            stopSpan();
            prepareOldSpans();
        }
    }

    private void stopSpan() {
        if (currentSessionId == null) {
            return;
        }
        stopCapturing();
        dependencies.getFrameListener().onFrameChanged(false);
        dependencies.getMonitoringHandler().onSessionEnd();
        // Nothing more is stored until the next span starts.
        dependencies.getStorageLimitsController().stop();
        dependencies.getDirectoryProvider().setCurrentSpanId(null);
        currentSessionId = null;
    }

    private void stopCapturing() {
        ScreenshotCaptureControl control = captureControl;
        captureControl = null;
        if (control != null) {
            try {
                control.close();
            } catch (Exception e) {
                BelmetorSDKLogger.e(TAG, "Failed to stop session replay capturing", e);
            }
        }
    }

    private void refreshCapturing() {
        if (captureControl != null) {
            captureControl.refreshCapturing();
        }
    }

    /**
     * Compresses the spans other than the current one, marks the ones still running as ready for
     * sync and lets the sessions be evaluated.
     */
    private void prepareOldSpans() {
        try {
            List<String> sessionIds = (List<String>) dependencies.getDirectoryProvider()
                    .submitFilesOperation(dependencies.getFileOperation()).get();
            if (sessionIds != null && !sessionIds.isEmpty()) {
                dependencies.getSessionCache().updateStatusForSuuids(sessionIds, STATUS_RUNNING, STATUS_READY_FOR_SYNC);
            }
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            BelmetorSDKLogger.e(TAG, "Failed to prepare the earlier session replays", e);
        }
        dependencies.getSessionEvaluator().evaluateSessions();
    }

    private void onConfigurationsChanged() {
        SessionReplayConfigurations configurations = getConfigurations();
        dependencies.getMonitoringHandler().updateAvailability(configurations.isAvailable());
        if (configurations.isEnabled()) {
            refreshCapturing();
        } else {
            endSpan();
            dependencies.getMonitoringHandler().onSrDisabled();
        }
    }

    /**
     * Gives the listener the link to the running session's replay: the configured link prefix
     * followed by the session id. Null when no session runs, no prefix is configured or the link
     * future failed.
     */
    @Override
    public void setLinkListener(OnSessionReplayLinkReady onSessionReplayLinkReady) {
        String link = null;
        String prefix = getConfigurations().getInternalSessionLink();
        if (prefix != null && currentSessionId != null) {
            link = prefix + currentSessionId;
            Future future = linkFuture;
            if (future != null) {
                try {
                    future.get();
                } catch (Exception e) {
                    if (e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                    link = null;
                }
            }
        }
        onSessionReplayLinkReady.onSessionReplayLinkReady(link);
    }

    /**
     * The link is given out only once this future has completed.
     */
    @Override
    public void setLinkFuture(Future future) {
        this.linkFuture = future;
    }

    @Override
    public void clearLink() {
        this.linkFuture = null;
    }
}
