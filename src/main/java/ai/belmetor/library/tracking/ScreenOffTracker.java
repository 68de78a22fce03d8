package ai.belmetor.library.tracking;

/** Runs a task when the screen goes off; reset arms it again. */
public interface ScreenOffTracker {
    void register(BackgroundTask task);

    void reset();
}
