package ai.belmetor.library.sessionreplay.capturing;

/**
 * Builds the captures a recorder runs.
 */
public final class CaptureCreator {
    private CaptureCreator() {
    }

    /**
     * A new capture in the given capturing mode (0 navigation, 1 interactions, 2 frequency) that
     * delivers to the receiver. It does not capture before resume().
     */
    public static SRScreenshotLogCapture createCapture(ScreenshotLogCaptureFactory factory, int mode, CaptureReceiver receiver) {
        return factory.create(mode, receiver);
    }
}
