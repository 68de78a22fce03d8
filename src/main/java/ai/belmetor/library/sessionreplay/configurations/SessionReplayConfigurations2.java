package ai.belmetor.library.sessionreplay.configurations;

/**
 * The session replay settings as read: the values the backend sent (kept in the core
 * preferences) combined with the switches set at runtime.
 */
public interface SessionReplayConfigurations2 extends SessionReplayStoreConfigurations {
    boolean isSrAvailable();

    /**
     * Session replay is allowed by the backend and switched on at runtime.
     */
    boolean isReproStepsAllowed();

    boolean isNetworkLogsAvailable();

    boolean isIbgLogsAvailable();

    boolean isUserStepsAvailable();

    boolean isReproScreenshotsAvailable();

    boolean isMonitoringAvailable2();

    boolean isCallbackEnabled2();

    boolean getScrollingTrigger2();

    boolean isScreenshotsDhashEnabled2();

    int getNetworkLogLimit2();

    int getMaxLogs2();

    int getSamplingRate2();

    int getDebouncingDuration2();

    int getDuplicatesHammingDistance2();

    int getSessionLimit();

    /**
     * Of a log type ("IBG_LOG", "NETWORK_LOG"), in chars.
     */
    int getLogLimit(String logType);

    float getMaxSDKSize2();

    float getMaxSessionSize2();

    float getMaxScreenshotsSizePerSession2();

    float getScreenshotsCompressionQuality2();

    float getScreenshotsCompressionHigh2();

    /**
     * The session replay link prefix, or null when none was configured.
     */
    String getInternalSessionLink();

    int getEffectiveScreenshotsMode();

    int getEffectiveStepsMode();

    boolean isReproStepsEnabled();

    boolean isReproScreenshotsEnabled();

    boolean isUserStepsSupported();

    boolean areLogsEnabled();

    boolean areIbgLogsEnabled();

    boolean isCallbackEnabledSDK();

    boolean isMonitoringEnabledSDK();

    default boolean isEnabled() {
        return isReproStepsAllowed();
    }

    /**
     * Monitoring runs only when the backend and the SDK both allow it.
     */
    default boolean isAvailable() {
        return isMonitoringAvailable2() && isMonitoringEnabledSDK();
    }

    /**
     * The host app's sync callback is asked only when the backend and the SDK both allow it.
     */
    default boolean isCallbackEvaluationEnabled() {
        return isCallbackEnabled2() && isCallbackEnabledSDK();
    }

    @Override
    default int cooldownLogsLimit() {
        return getMaxLogs2();
    }

    @Override
    default long cooldownPeriod() {
        return getSamplingRate2();
    }

    @Override
    default float maxLogsSize() {
        return getMaxSessionSize2();
    }

    @Override
    default float maxScreenshotsSize() {
        return getMaxScreenshotsSizePerSession2();
    }

    @Override
    default float maxAggregateSize() {
        return getMaxSDKSize2();
    }

    @Override
    default boolean isNetworkLogsEnabled() {
        return areLogsEnabled();
    }

    @Override
    default boolean isUserStepsEnabled() {
        return isUserStepsSupported();
    }

    @Override
    default boolean isIBGLogsEnabled() {
        return areIbgLogsEnabled();
    }
}
