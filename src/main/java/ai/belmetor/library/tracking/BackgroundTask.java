package ai.belmetor.library.tracking;

/** What runs when the screen goes off while the app is shown. */
public interface BackgroundTask {
    void run();
}
