package ai.belmetor.library.sessionV3.providers;

/**
 * A feature that contributes data to v3 sessions exposes its controller through this host.
 */
public interface FeatureSessionDataControllerHost {
    FeatureSessionDataController getSessionDataController();
}
