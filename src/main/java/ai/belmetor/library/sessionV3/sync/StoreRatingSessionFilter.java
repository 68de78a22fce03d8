/*
 * Passes a batch of sessions through whole or drops it whole, depending on the store-rating data
 * in the cache. A stored record qualifies when it has a dmus key or a csr value of 1; if any
 * record qualifies the input list is returned unchanged, otherwise an empty list. No stored data,
 * or any failure while reading or parsing it, also yields an empty list, with the failure reported
 * and logged.
 */
package ai.belmetor.library.sessionV3.sync;

import ai.belmetor.library.core.InstabugCore;
import kotlin.Result;
import ai.belmetor.library.sessionV3.cache.SessionCacheManager;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;

public final class StoreRatingSessionFilter implements SessionBatchingFilter {


    @Override
    public List invoke(final List sessionsToFilter) {
        Object exception;
        try {
            List fileJsonStrings2 = cacheManager.querySessionsStoreRatingData();
            // Treating an empty result as null routes it to the else branch, which empties the
            // batch.
            if(fileJsonStrings2.isEmpty()) {
                fileJsonStrings2=null;
            }
            List list = sessionsToFilter;
            if(fileJsonStrings2 != null)
            {
                final List fileJsons = new ArrayList(CollectionsKt.collectionSizeOrDefault(fileJsonStrings2, 0xA));

                // Every string is parsed before any is judged, so one malformed record throws and
                // empties the batch even when another qualifies.
                for ( final String jsonStr : (List<String>) fileJsonStrings2 )
                {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    fileJsons.add( jsonObj );
                }
                final List smartRatingList = new ArrayList(CollectionsKt.collectionSizeOrDefault(fileJsons, 0xA));

                for(final JSONObject json : (List<JSONObject>) fileJsons )
                {
                    final boolean boolean1 = (hasDmus(json)||hasCsrFlag(
                            json));
                    smartRatingList.add(boolean1);
                }

                // Example: records {csr:0} and {dmus:5} give [false, true], so pass is true and
                // every input session is kept.
                boolean pass = false;
                for(final boolean pass1 : (List<Boolean>) smartRatingList) {
                    pass = pass || pass1;
                }
                // The sessions are kept only if some stored rating data qualifies
                if(!pass) {
                    list = CollectionsKt.emptyList();
                }
            } else {

                list = CollectionsKt.emptyList();
            }

            exception = list;
        } catch(Throwable throwable) {

            // exception holds either the result list or a Result failure wrapping the caught
            // throwable; the checks below tell them apart.
            exception = ResultKt.createFailure(throwable);
        }

        final Throwable exception2;
        if((exception2 = (exception instanceof Result.Failure ? ((Result.Failure) exception).exception : null)) != null) {
            final String message =
                    GenericExtKt.constructErrorMessage("Something went wrong while filtering sessions with rate detection data", exception2);
            InstabugCore.reportError(exception2, message);
            BelmetorSDKLogger.e("BELMETOR-Core", message, exception2);

        }
        if((exception instanceof Result.Failure ? ((Result.Failure) exception).exception : null) != null) {
            exception=CollectionsKt.emptyList();
        }
        return (List)exception;
    }

    private final boolean hasDmus(final JSONObject jsonObject) {
        return jsonObject.has("dmus");
    }

    private final boolean hasCsrFlag(final JSONObject jsonObject) {
        // A missing or non-numeric csr reads as the default 0.
        return jsonObject.optInt("csr", 0) == 1;
    }

    private final SessionCacheManager cacheManager;

    public StoreRatingSessionFilter(final SessionCacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }
}
