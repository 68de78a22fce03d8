package ai.belmetor.library.visualusersteps;

/** The repro steps and repro screenshots settings, as the SDK and the backend set them. */
public interface ReproConfigurationsProvider {
    boolean isReproStepsEnabledSDK();

    void setReproStepsEnabledSDK(boolean enabled);

    /** Repro steps are on in the SDK and allowed. */
    boolean isReproStepsEnabled();

    boolean isReproScreenShotsEnabledSDK();

    void setReproScreenShotsEnabledSDK(boolean enabled);

    boolean isReproScreenshotsAvailable();

    void setReproScreenshotsAvailable(boolean available);

    /** Screenshots are on in the SDK, allowed and available. */
    boolean isReproScreenshotsEnabled();

    /** Which product the repro settings belong to; 1 is bug reporting. */
    int getReproProxyAuthId();
}
