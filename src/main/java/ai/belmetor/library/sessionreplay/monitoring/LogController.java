package ai.belmetor.library.sessionreplay.monitoring;

import ai.belmetor.library.screenshot.analytics.AnalyticsEvent;
import ai.belmetor.library.sessionreplay.model.SRLogEntry;

/**
 * Records the monitoring analytics of the running session: counts, drops, errors and feature
 * codes. Recording happens only between initialize and shutdown.
 */
public interface LogController {
    void initialize(String sessionId);

    void shutdown();

    void onNewEvent(AnalyticsEvent event);

    void onLogEntry(SRLogEntry entry, int flag);

    void recordEvent(int flag);

    void recordError(Throwable error);

    void addTags(MonitoringFeatureCodes featureCodes);
}
