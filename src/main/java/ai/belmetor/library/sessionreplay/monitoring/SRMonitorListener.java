package ai.belmetor.library.sessionreplay.monitoring;

import ai.belmetor.library.core.eventbus.eventpublisher.Subscriber;
import ai.belmetor.library.screenshot.analytics.AnalyticsEvent;
import ai.belmetor.library.sessionreplay.model.SRLogEntry;

import androidx.annotation.NonNull;

/**
 * Subscribes to analytics events and also receives log-model, count, feature-state and error
 * updates. SRMonitor queues each of these on its executor.
 */
public interface SRMonitorListener extends Subscriber<AnalyticsEvent> {
    void onModelUpdate(@NonNull SRLogEntry logs, int count);

    void onCountUpdate(int count);

    /**
     * The log writer's name for onModelUpdate: the entry and the store's insert result for it.
     */
    default void onLogSaved(@NonNull SRLogEntry log, int result) {
        onModelUpdate(log, result);
    }

    /**
     * The screenshot writer's name for onCountUpdate: the store's insert result for a screenshot.
     */
    default void onScreenshotResult(int result) {
        onCountUpdate(result);
    }

    void onFeatureState(@NonNull MonitoringFeatureCodes codes);

    void onError(@NonNull Throwable error);
}
