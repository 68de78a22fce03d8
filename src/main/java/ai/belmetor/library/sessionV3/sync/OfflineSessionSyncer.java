/*
 * Moves cached sessions from offline to ready-for-sync when a batching filter approves them.
 * syncFilteredSessions reads the ids of sessions marked offline or ready-for-sync, lets the filter
 * choose among them, keeps the chosen ones still marked offline and changes their status in the
 * cache. The cache manager is resolved lazily and reused by later calls.
 */
package ai.belmetor.library.sessionV3.sync;

import kotlin.Pair;
import ai.belmetor.library.model.v3Session.SyncStatus;
import ai.belmetor.library.sessionV3.cache.SessionCacheHelper;
import ai.belmetor.library.sessionV3.cache.SessionCacheManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

public final class OfflineSessionSyncer implements SessionBatchingSyncer {

    public static final OfflineSessionSyncer instance = new OfflineSessionSyncer();

    /**
     * LazyKt.lazy runs CacheManagerProvider once, on the first getCacheManager call, and keeps
     * that manager for every later call.
     */
    private static final Lazy cacheManager = LazyKt.lazy(CacheManagerProvider.INSTANCE);
    private final SessionCacheManager getCacheManager() {
        return (SessionCacheManager) cacheManager.getValue();
    }

    @Override
    public void syncFilteredSessions(final SessionBatchingFilter filter) {
        // Ready-for-sync sessions are read too, so the filter judges the whole pending batch, but
        // only offline ones are changed below.
        final List fileJsonPairs = filter.invoke(getOfflineSessionIds(getCacheManager()));
        List ids = null;
        final List pairs = fileJsonPairs;
        // An empty filter result ends the call without touching the cache.
        if (!fileJsonPairs.isEmpty()) {
            ids = pairs;
        }
        if (ids != null) {
            // Only sessions still marked offline are moved to ready-for-sync
            final List readyToSyncSessions =
                    filterByStatusEquals(pairs, SyncStatus.OFFLINE);
            final List sessionUuids = extractSessionUuids(readyToSyncSessions);
            syncOfflineSessions(sessionUuids);
        }

    }

    private final List getOfflineSessionIds(final SessionCacheManager manager) {
        return manager.querySessionsIdsBySyncStatus(new SyncStatus[]{
                SyncStatus.OFFLINE, SyncStatus.READY_FOR_SYNC
                    });
    }


    private final List filterByStatusEquals(final List fileJsonPairs,
                                                   final SyncStatus status) {
        final ArrayList result = new ArrayList();

        for(Object element : fileJsonPairs) {
            // Example: pairs for A (offline) and B (ready-for-sync) leave only A here, so B is not
            // rewritten.
            if (SessionCacheHelper.getSyncStatus((Pair) element) == status) {
                result.add(element);
            }
        }

        return result;
    }

    private final List extractSessionUuids(final List fileJsonPairs) {
        final Collection ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(fileJsonPairs, 10));

        for(Object fileJsonPair : fileJsonPairs) {
            ids.add(SessionCacheHelper.getSessionId((Pair) fileJsonPair));
        }

        return (List)ids;
    }

    private final Unit syncOfflineSessions(final List sessionIds) {
        List ids = sessionIds;
        // With no offline sessions left, the cache is not called and null is returned; the caller
        // ignores the return value.
        if (ids.isEmpty()) {
            ids = null;
        }

        if (ids != null) {
            instance.getCacheManager().changeSyncStatus(SyncStatus.OFFLINE, SyncStatus.READY_FOR_SYNC, ids);
            return Unit.INSTANCE;
        } else {
            return null;
        }
    }

    private OfflineSessionSyncer() {
    }
}
