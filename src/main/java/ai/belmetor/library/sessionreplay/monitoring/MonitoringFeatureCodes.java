/*
 * Turns a snapshot of feature state into a set of string codes, with one code for each feature
 * that is off. The constructor copies a sampling flag passed in by the caller and nine flags read
 * from the session replay configurations. getFeatureCodes reads only those copies, so repeated
 * calls give equal sets.
 */
package ai.belmetor.library.sessionreplay.monitoring;

import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations;

import androidx.annotation.NonNull;

import java.util.Set;
import kotlin.collections.SetsKt;


public final class MonitoringFeatureCodes {
    /**
     * Unlike the other flags, this one is passed in by the caller rather than read from the
     * configurations.
     */
    private final boolean sdkSampled;
    private final boolean userStepsEnabled;
    private final boolean ibgLogsEnabled;
    private final boolean screenshotsEnabled;
    private final boolean networkLogsEnabled;
    private final boolean userInteractionsEnabled;
    private final boolean crashesEnabled;
    private final boolean sessionsEnabled;
    private final boolean reproScreenshotsEnabled;
    private final boolean featureFlagsEnabled;

    /**
     * Each value is read once here, so later changes to the configurations never reach this
     * instance.
     */
    public MonitoringFeatureCodes(@NonNull SessionReplayConfigurations configurations, boolean sdkSampled) {
        this.sdkSampled = sdkSampled;
        this.userStepsEnabled = configurations.isUserStepsSupported();
        this.ibgLogsEnabled = configurations.areIbgLogsEnabled();
        this.screenshotsEnabled = configurations.isScreenshotsEnabled();
        this.networkLogsEnabled = configurations.areLogsEnabled();
        this.userInteractionsEnabled = configurations.isUserInteractionsEnabled();
        this.crashesEnabled = configurations.isCrashesEnabled();
        this.sessionsEnabled = configurations.isSessionsEnabled();
        this.reproScreenshotsEnabled = configurations.isReproScreenshotsAvailable();
        this.featureFlagsEnabled = configurations.isFeatureFlagsEnabled();
    }

    // Every disabled feature contributes its code to the set.
    public Set<String> getFeatureCodes() {
        // Each check is independent. With sdkSampled false, crashes off and everything else on,
        // the result is exactly {501, 532}. With everything on, the result is empty.
        Set<String> createSet = SetsKt.createSetBuilder();
        if (!sdkSampled)
            createSet.add("501");

        if (!userStepsEnabled)
            createSet.add("511");

        if (!ibgLogsEnabled)
            createSet.add("512");

        if (!screenshotsEnabled)
            createSet.add("521");

        if (!networkLogsEnabled)
            createSet.add("522");

        if (!userInteractionsEnabled)
            createSet.add("531");

        if (!crashesEnabled)
            createSet.add("532");

        if (!sessionsEnabled)
            createSet.add("541");

        if (!reproScreenshotsEnabled)
            createSet.add("542");

        if (!featureFlagsEnabled)
            createSet.add("543");

        return SetsKt.build(createSet);
    }
}
