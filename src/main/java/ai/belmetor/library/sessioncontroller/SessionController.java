package ai.belmetor.library.sessioncontroller;

import ai.belmetor.library.LegacySessionManager;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent;
import ai.belmetor.library.model.v3Session.SessionEvent;
import ai.belmetor.library.sessionV3.manager.SessionManager;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;

import java.util.concurrent.locks.ReentrantLock;
import kotlin.jvm.internal.Intrinsics;


public final class SessionController {

    /**
     * Stores the lock instance to be used for synchronization
     */
    private static final ReentrantLock lock = new ReentrantLock(true);

    /**
     * Stores the SessionController instance
     */
    public static final SessionController instance = new SessionController();

    /**
     * Stores the BelmetorSessionLifecycleCallback instance to be invoked on session state changes.
     */
    private static volatile BelmetorSessionLifecycleCallback sessionLifecycleCallback;

    /**
     * State holding booleans to check on session start events from both V2 and V3 sessions
     * When both events happen, the sessionLifecycleCallback is notified
     */
    private static volatile boolean legacyStartPending = false;
    /**
     * Each pending flag is set by one half of a start or end pair and is cleared, together with
     * its partner, when the other half arrives.
     */
    private static volatile boolean v3StartPending = false;

    /**
     * State holding booleans to check on session end events from both V2 and V3 sessions
     * When both events happen, the sessionLifecycleCallback is notified
     */
    private static volatile boolean legacyEndPending = false;
    private static volatile boolean v3EndPending = false;

    /**
     * Returns the V3 SessionManager
     */
    private SessionManager getV3SessionManager() {
        return SessionManager.INSTANCE;
    }

    /**
     * Sets the BelmetorSessionLifecycleCallback instance to be invoked on session state changes.
     *
     * @param callback The BelmetorSessionLifecycleCallback instance to be set.
     */
    public static void setSessionLifecycleCallback(BelmetorSessionLifecycleCallback callback) {
        // Not taken under the lock. A null callback turns notifications off, but pairs are still
        // matched and reset.
        sessionLifecycleCallback = callback;
    }

    private void logError(String errorMessage) {
        BelmetorSDKLogger.e("BELMETOR-Core", errorMessage);
    }

    private SessionController() {
    }

    /**
     * This method is an entry point for the SDK core to notify the session controller of the
     * current state of the session by sending events to be consumed thus triggering the correct
     * lifecycle callback.
     *
     * @param IBGSdkCoreEvent The core event to be handled.
     */
    public static void dispatchCoreEvent(IBGSdkCoreEvent IBGSdkCoreEvent) {
        // When manual control is off, events are dropped before the lock is taken and the pending
        // flags stay as they were.
        if (isManualSessionControlEnabled()) {
            lock.lock();
            try {
                instance.handleCoreEvent(IBGSdkCoreEvent);
            } finally {
                lock.unlock();
            }
        }
    }

    private final void handleCoreEvent(IBGSdkCoreEvent event) {
        // Only these four events matter; anything else leaves the state unchanged. The V3 start is
        // matched by type, so any instance of it counts.
        if (Intrinsics.areEqual(event, IBGSdkCoreEvent.Session.SessionStarted.INSTANCE)) {
            handleSessionStarted();
        } else if (event instanceof IBGSdkCoreEvent.V3Session.V3SessionStarted) {
            handleV3SessionStarted();
        } else if (Intrinsics.areEqual(event, IBGSdkCoreEvent.Session.SessionFinished.INSTANCE)) {
            handleSessionFinished();
        } else if (Intrinsics.areEqual(event, IBGSdkCoreEvent.V3Session.V3SessionFinished.INSTANCE)) {
            handleV3SessionFinished();
        }
    }

    private final SessionControl getManualSessionControl() {
        return SessionControlProvider.getSessionControl();
    }

    private final LegacySessionManager getSessionManager() {
        return LegacySessionManager.getInstance();
    }

    /**
     * This method is called when a V2 session is ended.
     * If V3 sessions are disabled, or the V3 session end event has already occurred,
     * the sessionLifecycleCallback is notified.
     * Otherwise, we wait for the V3 session end event.
     */
    private void handleSessionFinished() {
        // A repeated V2 finish while the V3 half is missing only sets the same flag again, so one
        // pair still gives one stop callback.
        if (isV3SessionEnabled() && !v3EndPending) {
            legacyEndPending = true;
        } else {
            resetSessionStopState();
        }
    }

    /**
     * This method is called when a V2 session is started.
     * If V3 sessions are disabled, or the V3 session start event has already occurred,
     * the sessionLifecycleCallback is notified.
     * Otherwise, we wait for the V3 session start event.
     */
    private void handleSessionStarted() {
        if (isV3SessionEnabled() && !v3StartPending) {
            legacyStartPending = true;
        } else {
            resetSessionStartState();
        }
    }

    /**
     * This method is called when a V3 session is ended.
     * If the V2 session end event has already occurred, the sessionLifecycleCallback is notified,
     * otherwise the V3 end event is recorded as pending.
     */
    private void handleV3SessionFinished() {
        // This side does not check whether V3 is enabled. With V3 off, the V2 finish alone has
        // already fired the callback.
        if (legacyEndPending) {
            resetSessionStopState();
        } else {
            v3EndPending = true;
        }
    }

    /**
     * This method is called when a V3 session is started.
     * If the V2 session start event has already occurred, the sessionLifecycleCallback is notified,
     * otherwise the V3 start event is recorded as pending.
     */
    private void handleV3SessionStarted() {
        if (legacyStartPending) {
            resetSessionStartState();
        } else {
            v3StartPending = true;
        }
    }

    private void resetSessionStartState() {
        // Both flags are cleared before posting so the next start pair is matched from scratch.
        legacyStartPending = false;
        v3StartPending = false;
        postSessionStartCallback();
    }

    private void resetSessionStopState() {
        legacyEndPending = false;
        v3EndPending = false;
        postSessionStopCallback();
    }

    /**
     * Reads the stored flag on every call, so a change made by updateFromJson applies to the next
     * event.
     */
    public static boolean isManualSessionControlEnabled() {
        return instance.getManualSessionControl().isControlSessionManually();
    }

    private boolean isV3SessionEnabled() {
        return InstabugCore.isV3SessionEnabled();
    }

    private void postSessionStartCallback() {
        // Read the volatile field once, so a concurrent set to null between the check and the post
        // cannot reach the task.
        final BelmetorSessionLifecycleCallback callback = sessionLifecycleCallback;
        if (callback != null) {
            // Runs later on the main thread, after the lock is released, so a slow callback never
            // holds up event dispatch.
            PoolProvider.postMainThreadTask(() -> invokeOnSessionStart(callback));
        }
    }

    private static void invokeOnSessionStart(final BelmetorSessionLifecycleCallback callback) {
        // A Throwable from the host callback is logged, not rethrown, so it cannot escape the
        // main-thread task.
        try {
            callback.onSessionStart();
        } catch (Throwable e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Exception occurred while running BelmetorSessionLifecycleCallback#onSessionStart().", e);
        }
    }

    private void postSessionStopCallback() {
        final BelmetorSessionLifecycleCallback callback = sessionLifecycleCallback;
        if (callback != null) {
            PoolProvider.postMainThreadTask(() -> invokeOnSessionStop(callback));
        }
    }

    private static void invokeOnSessionStop(final BelmetorSessionLifecycleCallback callback) {
        try {
            callback.onSessionStop();
        } catch (Throwable e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Exception occurred while running BelmetorSessionLifecycleCallback#onSessionStop().", e);
        }
    }

    public static void startManualSession() {
        if (!isManualSessionControlEnabled()) {
            instance.logError("Manual session control feature is disabled, start a new session call is ignored!");
            return;
        }

        // Only one session may run at a time; a second start is refused rather than replacing the
        // running one.
        if (InstabugCore.getRunningSession() != null) {
            instance.logError("Current session must end before starting a new one, start a new session call is ignored!");
            return;
        }

        // The legacy session starts first, then the V3 manager gets its start event. Ending
        // follows the same order.
        instance.getSessionManager().startSession(true);
        instance.getV3SessionManager().handleEvent(new SessionEvent.Start(true, false, 2, null));
    }

    public static void endManualSession() {
        if (!isManualSessionControlEnabled()) {
            instance.logError("Manual session control feature is disabled, end a session call is ignored!");
            return;
        }

        if (InstabugCore.getRunningSession() == null) {
            instance.logError("There is no running session to end, end a session call is ignored!");
            return;
        }

        instance.getSessionManager().stopSession();
        instance.getV3SessionManager().handleEvent(new SessionEvent.Stop());
    }
}
