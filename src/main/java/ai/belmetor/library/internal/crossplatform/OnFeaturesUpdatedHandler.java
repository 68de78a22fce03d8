package ai.belmetor.library.internal.crossplatform;

/**
 * Tells the cross-platform layer that the SDK's features were updated.
 */
public interface OnFeaturesUpdatedHandler {
    /**
     * Replaces the listener; null removes it.
     */
    void setListener(OnFeaturesUpdatedListener listener);

    /**
     * Notifies the current listener, if any.
     */
    void onFeaturesUpdated();
}
