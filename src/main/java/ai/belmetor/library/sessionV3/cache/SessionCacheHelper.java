package ai.belmetor.library.sessionV3.cache;

import ai.belmetor.library.model.v3Session.SyncStatus;

import kotlin.Pair;

/**
 * Reads the (session id, sync status) pairs returned by SessionCacheManager.
 */
public final class SessionCacheHelper {
    private SessionCacheHelper() {
    }

    public static String getSessionId(Pair pair) {
        return (String) pair.getFirst();
    }

    public static SyncStatus getSyncStatus(Pair pair) {
        return (SyncStatus) pair.getSecond();
    }
}
