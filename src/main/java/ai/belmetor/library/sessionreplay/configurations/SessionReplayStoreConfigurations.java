package ai.belmetor.library.sessionreplay.configurations;

/**
 * The limits and switches applied when session replay logs and screenshots are stored.
 */
public interface SessionReplayStoreConfigurations {
    /**
     * How many logs may be stored within one cooldown period.
     */
    int cooldownLogsLimit();

    /**
     * The cooldown period, in seconds.
     */
    long cooldownPeriod();

    /**
     * Per session, in MB.
     */
    float maxLogsSize();

    /**
     * Per session, in MB.
     */
    float maxScreenshotsSize();

    /**
     * Of everything stored, in MB.
     */
    float maxAggregateSize();

    boolean isReproScreenshotsEnabled();

    boolean isNetworkLogsEnabled();

    boolean isReproStepsEnabled();

    boolean isUserStepsEnabled();

    boolean isIBGLogsEnabled();
}
