package ai.belmetor.library.sessionV3.cache;

import ai.belmetor.library.model.v3Session.IBGSession;
import ai.belmetor.library.model.v3Session.SyncStatus;

import java.util.List;

import kotlin.Pair;

/**
 * Storage of v3 session records.
 */
public interface SessionCacheManager {

    /**
     * Inserts the session, or updates the stored row when the session already has a serial.
     * Returns the serial of the stored row, or -1 when nothing was stored.
     */
    long insertOrUpdate(IBGSession session);

    /**
     * Sessions with the given status (any status when null), oldest first, at most limit of them
     * when limit is not null.
     */
    List<IBGSession> querySessions(SyncStatus status, Integer limit);

    /**
     * (session id, sync status) pairs of the sessions whose status is one of the given ones.
     */
    List<Pair<String, SyncStatus>> querySessionsIdsBySyncStatus(SyncStatus[] statuses);

    /**
     * Moves the given sessions from one status to another; sessions in another status are left
     * alone.
     */
    void changeSyncStatus(SyncStatus from, SyncStatus to, List<String> sessionIds);

    /**
     * Rating dialog detection data (JSON strings) of the stored sessions that have any.
     */
    List<String> querySessionsStoreRatingData();

    void disableSessionsSR(String sessionId);

    List<IBGSession> querySessionsBySrEvaluated(boolean evaluated);

    void updateSrEvaluated(String sessionId, boolean evaluated);

    final class DefaultImpls {
        private DefaultImpls() {
        }

        /**
         * Bit 0x1 defaults status to null (any status) and bit 0x2 defaults limit to null (no
         * limit).
         */
        public static List<IBGSession> querySessions(SessionCacheManager manager, SyncStatus status,
                                                     Integer limit, int mask, Object marker) {
            return manager.querySessions((mask & 1) != 0 ? null : status, (mask & 2) != 0 ? null : limit);
        }
    }
}
