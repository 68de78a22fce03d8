package ai.belmetor.library;

import ai.belmetor.library.util.threading.PoolProvider;

/**
 * Shows the SDK's own screens on the main thread, one presentation after the other.
 */
public final class PresentationManager {
    private static PresentationManager instance;

    public static synchronized PresentationManager getInstance() {
        if (instance == null) {
            instance = new PresentationManager();
        }
        return instance;
    }

    public void show(Runnable presentation) {
        PoolProvider.postMainThreadTask(presentation);
    }
}
