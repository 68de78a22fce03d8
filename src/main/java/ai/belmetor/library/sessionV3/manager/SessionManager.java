package ai.belmetor.library.sessionV3.manager;

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.model.v3Session.IBGInMemorySession;
import ai.belmetor.library.model.v3Session.IBGSession;
import ai.belmetor.library.model.v3Session.SessionEvent;
import ai.belmetor.library.model.v3Session.V3SessionState;
import ai.belmetor.library.sessionV3.cache.SessionCacheManager;
import ai.belmetor.library.sessionV3.di.SessionServiceLocator;
import ai.belmetor.library.sessionV3.providers.SessionDataReadinessProvider;
import ai.belmetor.library.util.BelmetorSDKLogger;

/**
 * The v3 session manager. Start events open a session and store it as RUNNING; End and Stop
 * events close it out (OFFLINE) and hand it to batching for sync; rating dialog data is recorded
 * on the running session. Events are handled one at a time, in the order they reach
 * handleEvent.
 */
public final class SessionManager {

    public static final SessionManager INSTANCE = new SessionManager();

    /**
     * The running session, null between an end and the next start.
     */
    private static volatile IBGSession currentSession = null;

    private SessionManager() {
    }

    /**
     * The running session, or null when none is running.
     */
    public static IBGSession currentSession() {
        return currentSession;
    }

    /**
     * Handles the event later, on the session executor, which keeps posted events in order.
     */
    public void postEvent(final SessionEvent event) {
        SessionServiceLocator.INSTANCE.getSessionExecutor().execute(() -> INSTANCE.handleEvent(event));
    }

    /**
     * Posts the event when async is true, otherwise handles it on the calling thread.
     */
    public void submitEvent(SessionEvent event, boolean async) {
        if (async) {
            postEvent(event);
        } else {
            handleEvent(event);
        }
    }

    /**
     * Ends the running session on the calling thread, for callers that cannot wait for the
     * executor (the app is going to the background).
     */
    public void endSession(SessionEvent.End event) {
        handleEvent(event);
    }

    public void handleEvent(SessionEvent event) {
        synchronized (this) {
            try {
                if (event instanceof SessionEvent.Start) {
                    startSession((SessionEvent.Start) event);
                } else if (event instanceof SessionEvent.End || event instanceof SessionEvent.Stop) {
                    finishSession(event);
                } else if (event instanceof SessionEvent.RatingDialogReady) {
                    recordRatingDialog((SessionEvent.RatingDialogReady) event);
                }
            } catch (Throwable throwable) {
                BelmetorSDKLogger.e("BELMETOR-Core", "Error while handling session event " + event, throwable);
            }
        }
    }

    private SessionCacheManager getCacheManager() {
        return SessionServiceLocator.getSessionCacheManager();
    }

    private SessionDataReadinessProvider getDataProvider() {
        return SessionServiceLocator.getSessionStateProvider();
    }

    /**
     * A start while a session runs, or while v3 sessions are disabled, is ignored.
     */
    private void startSession(SessionEvent.Start event) {
        if (currentSession != null) {
            return;
        }
        if (!SessionServiceLocator.getCrashConfigurationsProvider().isV3SessionEnabled()) {
            return;
        }
        final SessionDataReadinessProvider provider = getDataProvider();
        final IBGInMemorySession inMemorySession = IBGInMemorySession.Factory.create(event, provider);
        IBGSession session = IBGSession.Companion.fromSession(inMemorySession, provider,
                SessionServiceLocator.INSTANCE.isSessionReplayEnabled());
        session = store(session);
        currentSession = session;
        // The data hub's stores (network logs, SDK logs) keep what they get in the session's span.
        CoreServiceLocator.getDataHubController().startSpan(session.getId());
        SessionServiceLocator.getSessionManager().setState(new V3SessionState.WithSession(session));
    }

    /**
     * Closes the running session out for the event, stores it as OFFLINE and lets batching move
     * it on to sync. Without a running session nothing happens.
     */
    private void finishSession(SessionEvent event) {
        final IBGSession running = currentSession;
        if (running == null) {
            return;
        }
        store(running.toOffline(event, getDataProvider()));
        currentSession = null;
        SessionServiceLocator.getSessionManager().setState(V3SessionState.None.INSTANCE);
        // Every finished session moves on to sync; the store-rating filter (getBatchingFilter) keeps
        // sessions back unless stored rating data qualifies, so it is not the end-of-session batch.
        SessionServiceLocator.getSyncStrategy().submitFilter(sessions -> new java.util.ArrayList<>(sessions));
    }

    /**
     * Stores the dialog data, as JSON, on the running session; with no running session it is
     * dropped.
     */
    private void recordRatingDialog(SessionEvent.RatingDialogReady event) {
        final IBGSession running = currentSession;
        if (running == null) {
            return;
        }
        final String detection = (String) SessionServiceLocator.INSTANCE.getMapper().map(event.getDialog());
        // Mask 0x1FFF keeps every field except ratingDialogDetection.
        currentSession = store(IBGSession.copy$default(running, 0L, null, 0, null, null, null, false,
                null, null, 0L, null, false, false, detection, 0x1FFF, null));
    }

    /**
     * Writes the session and returns it carrying the serial of its row.
     */
    private IBGSession store(IBGSession session) {
        final long serial = getCacheManager().insertOrUpdate(session);
        if (serial == session.getSerial()) {
            return session;
        }
        // Mask 0x3FFE keeps every field except serial.
        return IBGSession.copy$default(session, serial, null, 0, null, null, null, false, null,
                null, 0L, null, false, false, null, 0x3FFE, null);
    }
}
