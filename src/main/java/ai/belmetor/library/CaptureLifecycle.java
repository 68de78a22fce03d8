package ai.belmetor.library;

/**
 * Something that captures while a session runs and can be started.
 */
public interface CaptureLifecycle {
    void startCapturing();
}
