package ai.belmetor.library.sessionV3.di;

import ai.belmetor.library.sessionV3.sync.StoreRatingSessionFilter;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;


final class SyncHandlerFactory extends Lambda implements Function0 {
    public SyncHandlerFactory() {
        super(0);
    }

    @Override
    public final StoreRatingSessionFilter invoke() {
        // The filter uses the shared SessionCacheManagerImpl singleton.
        return new StoreRatingSessionFilter(SessionServiceLocator.getSessionCacheManager());
    }
    public final static SyncHandlerFactory INSTANCE = new SyncHandlerFactory();
}
