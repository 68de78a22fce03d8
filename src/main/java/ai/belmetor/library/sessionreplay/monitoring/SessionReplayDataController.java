/*
 * Serves stored session-replay analytics to the session data pipeline. collectSessionsData asks
 * the DataStore for spans whose names match the given session ids and aggregates each into an
 * SRAnalytics. It then waits for the result and maps each record to a JSON payload keyed by
 * session id. dropSessionData deletes the spans that match the same name filter.
 */
package ai.belmetor.library.sessionreplay.monitoring;

import ai.belmetor.library.internal.filestore.NameFilterMultiSpanSelector;
import ai.belmetor.library.map.Mapper;
import ai.belmetor.library.model.v3Session.IBGSessionData;
import ai.belmetor.library.sessionV3.providers.FeatureSessionDataController;
import ai.belmetor.library.sessionreplay.model.SRData;
import ai.belmetor.library.util.extenstions.StringExtKt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.TuplesKt;
import kotlin.ranges.RangesKt;

public final class SessionReplayDataController implements FeatureSessionDataController {

    private final DataStore executor;
    private final Mapper mapper;

    public SessionReplayDataController(DataStore executor, Mapper mapper) {
        this.executor = executor;
        this.mapper = mapper;
    }

    @Override
    public SRData collectSessionReplayData(String sessionId) {
        // Uses the interface's default behaviour unchanged.
        return FeatureSessionDataController.super.collectSessionReplayData(sessionId);
    }

    @Override
    public Map<String, IBGSessionData> collectSessionsData(List<String> sessionIds) throws InterruptedException, ExecutionException {
        StringExtKt.logVWithThreadName("[Monitoring] Collecting session data for sessions " + sessionIds, "BELMETOR-SR");

        // get() waits for the aggregation to finish and can throw the declared
        // InterruptedException or ExecutionException.
        Object analytics = executor.retrieveMultiSpans(
                new SRAnalyticsAggregator(),
                new NameFilterMultiSpanSelector(sessionIds)
        ).get();

        Iterable sessionsAnalytics = CollectionsKt.filterNotNull((Iterable) analytics);
        // Capacity has a floor of 16, so three sessions still get capacity 16. The LinkedHashMap
        // keeps the order in which the aggregator returned the records.
        int capacity = RangesKt.coerceAtLeast(
                MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(sessionsAnalytics, 10)),
                16
        );
        Map result = new LinkedHashMap<>(capacity);

        // Session data is keyed by the session id
        for (SRAnalytics srAnalytics : (Iterable<SRAnalytics>) sessionsAnalytics) {
            Pair pair = TuplesKt.to(
                    srAnalytics.getSessionId(),
                    new IBGSessionData("sra", (JSONObject) mapper.map(srAnalytics))
            );
            // If a session id appears twice, only the later record's data is kept.
            result.put(pair.getFirst(), pair.getSecond());
        }

        return result;
    }

    @Override
    public void dropSessionData(List<String> sessionIds) {
        StringExtKt.logVWithThreadName("[Monitoring] Dropping session data for sessions " + sessionIds, "BELMETOR-SR");

        executor.deleteMultiSpans(
                new NameFilterMultiSpanSelector(sessionIds)
        );
    }
}
