package ai.belmetor.library;

/**
 * Remembers whether the app was last sent to the background and when.
 */
public final class AppStateTracker {
    private static final AppStateTracker INSTANCE = new AppStateTracker();

    private volatile boolean inBackground = false;
    private volatile long lastBackgroundTimeMillis = 0L;

    private AppStateTracker() {
    }

    public static AppStateTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Marks the app as backgrounded now.
     */
    public void onBackground() {
        lastBackgroundTimeMillis = System.currentTimeMillis();
        inBackground = true;
    }
}
