package ai.belmetor.library.internal.crossplatform;

/**
 * Told when a feature's configuration received from the backend has been applied.
 */
public interface CrossPlatformConfigsListener {
    void onConfigsUpdated();
}
