package ai.belmetor.library.sessionreplay.configurations;

/**
 * The session replay switches the SDK and the host app set at runtime.
 */
public interface SessionReplayConfigurationsProvider {
    /**
     * Switches session replay on or off.
     */
    void setReproEnabled(boolean enabled);

    boolean isReproStepsEnabledSDK();

    void setReproStepsEnabledSDK(boolean enabled);

    boolean isReproScreenShotsEnabledSDK();

    void setReproScreenShotsEnabledSDK(boolean enabled);

    void setReproScreenshotsAvailable(boolean available);

    /**
     * Capturing mode: 0 navigation, 1 interactions, 2 frequency.
     */
    void setReproScreenshotsMode(int mode);

    /**
     * Screenshot quality: 0 normal, 1 high, 2 gray scale.
     */
    void setReproStepsMode(int mode);

    boolean isUserStepsEnabledSDK();

    void setUserStepsEnabledSDK(boolean enabled);

    boolean isLogsEnabled();

    void setLogsEnabled(boolean enabled);

    boolean isIbgLogsEnabledSDK();

    void setIbgLogsEnabledSDK(boolean enabled);

    void setSessionLimit(int limit);

    /**
     * Which product the repro settings belong to.
     */
    int getReproProxyAuthId();
}
