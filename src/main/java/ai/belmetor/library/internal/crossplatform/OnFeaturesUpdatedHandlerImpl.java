package ai.belmetor.library.internal.crossplatform;

/**
 * The single handler the core service locator holds; the listener may be set from any thread.
 */
public final class OnFeaturesUpdatedHandlerImpl implements OnFeaturesUpdatedHandler {
    private volatile OnFeaturesUpdatedListener listener;

    @Override
    public void setListener(OnFeaturesUpdatedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFeaturesUpdated() {
        OnFeaturesUpdatedListener current = listener;
        if (current != null) {
            current.onFeaturesUpdated();
        }
    }
}
