package ai.belmetor.library.screenshot.instacapture;

/** Runs screenshot requests one after the other, off the calling thread. */
public interface ScreenshotRequestQueue {
    void enqueue(ScreenshotRequest request);
}
