package ai.belmetor.library.sessionreplay;

/**
 * Stores the screenshots of the session replay. Both methods return the store result: 1 stored,
 * 0 failed, 2 storage limit reached, 3 rejected.
 */
public interface ScreenshotWriter {
    /**
     * Stores the screenshot on the writer's executor and waits for the result.
     */
    int saveScreenshot(ScreenshotFileWriter fileWriter);

    /**
     * Stores the screenshot on the calling thread.
     */
    int storeScreenshot(ScreenshotFileWriter fileWriter);
}
