package unnamed;

public interface PlaybackProgressListener {

    /**
     * Default hooks. Each does nothing, so implementations that delegate here ignore progress
     * events.
     */
    abstract class ProgressListenerDefaults {
        public static void dispatchStart(PlaybackProgressListener listener, long progress) {
        }

        public static void dispatchProgress(PlaybackProgressListener listener, long progress) {
        }

        public static void dispatchEnd(PlaybackProgressListener listener, long progress) {
        }
    }

    void onProgress(long progress);

    void onProgressEnd(long progress);

    void onProgressStart(long progress);
}
