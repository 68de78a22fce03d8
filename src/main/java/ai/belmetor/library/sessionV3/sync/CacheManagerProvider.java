package ai.belmetor.library.sessionV3.sync;

import ai.belmetor.library.sessionV3.cache.SessionCacheManager;
import ai.belmetor.library.sessionV3.di.SessionServiceLocator;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

/**
 * Function0 for the lazy cache manager in OfflineSessionSyncer. Each call asks
 * SessionServiceLocator again.
 */
final class CacheManagerProvider extends Lambda implements Function0 {

    public static final CacheManagerProvider INSTANCE = new CacheManagerProvider();

    public CacheManagerProvider() {
        super(0);
    }

    @Override
    public final SessionCacheManager invoke() {
        return SessionServiceLocator.getSessionCacheManager();
    }
}
