package unnamed;

import ai.belmetor.library.sessionreplay.capturing.SRScreenshotLogCapture;

public final class RecorderUtilsKt {
    private RecorderUtilsKt() {
    }

    /**
     * Stops the capture for good; it produces no more screenshot logs after this.
     */
    public static void release(SRScreenshotLogCapture capture) {
        capture.close();
    }
}
