package ai.belmetor.library.sessionV3.di;

import ai.belmetor.library.sessionV3.sync.StoreRatingSessionFilter;

import unnamed.iq3;
import unnamed.wt2;

final class SyncHandlerFactory extends iq3 implements wt2 {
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
