/*
 * A Kotlin function object with no arguments. Each call to invoke builds a new
 * StoreRatingSessionFilter over the session cache manager from SessionServiceLocator, and INSTANCE
 * is the one shared factory.
 */
package ai.belmetor.library.sessionV3.di;

import ai.belmetor.library.sessionV3.sync.StoreRatingSessionFilter;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;


final class BatchingFilterFactory extends Lambda implements Function0 {
    public BatchingFilterFactory() {
        super(0);
    }

    @Override
    public final StoreRatingSessionFilter invoke() {
        // The filter uses the shared SessionCacheManagerImpl singleton.
        return new StoreRatingSessionFilter(SessionServiceLocator.getSessionCacheManager());
    }
    public final static BatchingFilterFactory INSTANCE = new BatchingFilterFactory();
}
