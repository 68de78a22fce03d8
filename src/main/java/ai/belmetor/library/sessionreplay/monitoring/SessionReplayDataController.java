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

import unnamed.CollectionsKt__IterablesKt;
import unnamed.MapsKt__MapsJVMKt;
import unnamed.Pair;
import unnamed.uj0;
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
        return FeatureSessionDataController.DefaultImpls.collectSessionReplayData(this, sessionId);
    }

    @Override
    public Map<String, IBGSessionData> collectSessionsData(List<String> sessionIds) throws InterruptedException, ExecutionException {
        StringExtKt.logVWithThreadName("[Monitoring] Collecting session data for sessions " + sessionIds, "BELMETOR-SR");

        // Blocks the calling thread until the query finishes. An interrupt or a query failure
        // reaches the caller as the declared exceptions.
        Object analytics = executor.query(
                new SRAnalyticsAggregator(),
                new NameFilterMultiSpanSelector(sessionIds)
        ).get();

        Iterable sessionsAnalytics = uj0.X((Iterable) analytics);
        // Sized from the number of analytics entries, but never below 16.
        int capacity = RangesKt.coerceAtLeast(
                MapsKt__MapsJVMKt.mapCapacity(CollectionsKt__IterablesKt.collectionSizeOrDefault(sessionsAnalytics, 10)),
                16
        );
        // LinkedHashMap keeps the order the query returned.
        Map result = new LinkedHashMap<>(capacity);

        // Session data is keyed by the session id
        for (SRAnalytics srAnalytics : (Iterable<SRAnalytics>) sessionsAnalytics) {
            // Each entry is tagged "sra" and holds the mapper's JSON for that session.
            Pair pair = TuplesKt.to(
                    srAnalytics.getSessionId(),
                    new IBGSessionData("sra", (JSONObject) mapper.map(srAnalytics))
            );
            // If two analytics share a session id, the later one replaces the earlier.
            result.put(pair.getFirst(), pair.getSecond());
        }

        return result;
    }

    @Override
    public void dropSessionData(List<String> sessionIds) {
        StringExtKt.logVWithThreadName("[Monitoring] Dropping session data for sessions " + sessionIds, "BELMETOR-SR");

        executor.drop(
                new NameFilterMultiSpanSelector(sessionIds)
        );
    }
}
