/*
 * Sends ready v3 sessions as a job queued under the CORE key. Each run reads the READY_FOR_SYNC
 * rows from the cache, turns each session into a map, and lets the sync helper fold those maps
 * into one bundle whose tags are the session ids. The bundle goes to the dispatcher on the job's
 * own thread. Only the success callback writes back to the cache, and only for the ids that were
 * sent.
 */
package ai.belmetor.library.sessionV3.sync;

import ai.belmetor.library.InstabugNetworkJob;
import ai.belmetor.library.model.v3Session.IBGSession;
import ai.belmetor.library.model.v3Session.SessionBundle;
import ai.belmetor.library.model.v3Session.SyncStatus;
import ai.belmetor.library.networkv2.RequestResponse;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.sessionV3.cache.SessionCacheManager;
import ai.belmetor.library.sessionV3.di.SessionServiceLocator;
import ai.belmetor.library.util.BelmetorSDKLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads the sessions that batching marked READY_FOR_SYNC, in one bundle, and marks them SYNCED
 * once the backend accepts it. On failure they stay READY_FOR_SYNC for the next run.
 */
public final class SessionNetworkJobImpl extends InstabugNetworkJob {
    public static final SessionNetworkJobImpl INSTANCE = new SessionNetworkJobImpl();

    private SessionNetworkJobImpl() {
    }

    @Override
    public void start() {
        // Start only queues syncSessions under the "CORE" key and does not run it directly.
        enqueueJob("CORE", this::syncSessions);
    }

    private void syncSessions() {
        // With v3 sessions disabled nothing is read or sent, and ready sessions wait in the cache
        // for a later run.
        if (!SessionServiceLocator.getCrashConfigurationsProvider().isV3SessionEnabled()) {
            return;
        }
        final SessionCacheManager cacheManager = SessionServiceLocator.getSessionCacheManager();
        final List<IBGSession> sessions = cacheManager.querySessions(SyncStatus.READY_FOR_SYNC, null);
        // An empty query sends no request at all.
        if (sessions.isEmpty()) {
            return;
        }
        final List<Map> sessionMaps = new ArrayList<>();
        for (IBGSession session : sessions) {
            // Each session fills its own new LinkedHashMap, which keeps keys in insertion order.
            sessionMaps.add(session.toMap(new LinkedHashMap()));
        }
        final SessionBundle bundle = SessionServiceLocator.INSTANCE.getSessionSyncHelper().mapSessions(sessionMaps);
        // The ids are captured before dispatch, so the callbacks act on exactly the sessions
        // placed in this bundle.
        final List<String> sessionIds = (List<String>) bundle.getTags();
        try {
            SessionServiceLocator.INSTANCE.getSessionSyncDispatcher().dispatch(bundle,
                    new Request.Callbacks<RequestResponse, Throwable>() {
                        @Override
                        public void onSucceeded(RequestResponse response) {
                            // Moves the sent ids from READY_FOR_SYNC to SYNCED so the next run
                            // does not send them again.
                            cacheManager.changeSyncStatus(SyncStatus.READY_FOR_SYNC, SyncStatus.SYNCED, sessionIds);
                        }

                        @Override
                        public void onFailed(Throwable error) {
                            BelmetorSDKLogger.e("BELMETOR-Core", "Failed to sync v3 sessions " + sessionIds, error);
                        }
                    });
        } catch (Exception exception) {
            // A JSONException while building the body, or any other exception from dispatch, is
            // only logged, and the sessions stay READY_FOR_SYNC.
            BelmetorSDKLogger.e("BELMETOR-Core", "Failed to build v3 sessions sync request", exception);
        }
    }
}
