package ai.belmetor.library.sessionreplay.capturing;

/**
 * A running source of screenshot logs. It captures only after resume(), and close() stops it for
 * good.
 */
public interface SRScreenshotLogCapture extends AutoCloseable {
    void resume();

    @Override
    void close();
}
