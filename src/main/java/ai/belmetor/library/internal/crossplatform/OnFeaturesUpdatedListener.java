package ai.belmetor.library.internal.crossplatform;

/**
 * The cross-platform layer's listener for updates of the SDK's features.
 */
public interface OnFeaturesUpdatedListener {
    void onFeaturesUpdated();
}
