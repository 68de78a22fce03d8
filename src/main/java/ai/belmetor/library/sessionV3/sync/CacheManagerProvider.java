package ai.belmetor.library.sessionV3.sync;

import ai.belmetor.library.sessionV3.cache.SessionCacheManager;
import ai.belmetor.library.sessionV3.di.SessionServiceLocator;

import unnamed.LambdaBase;
import unnamed.Producer;

/**
 * Producer for the lazy cache manager in OfflineSessionSyncer. Each call asks
 * SessionServiceLocator again.
 */
final class CacheManagerProvider extends LambdaBase implements Producer {

    public static final CacheManagerProvider INSTANCE = new CacheManagerProvider();

    public CacheManagerProvider() {
        super(0);
    }

    @Override
    public final SessionCacheManager invoke() {
        return SessionServiceLocator.getSessionCacheManager();
    }
}
