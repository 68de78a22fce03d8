/*
 * Singleton queue that posts each screenshot request as an IO task under the key "screenshot"; the
 * task later calls start(). A null request throws NullPointerException at enqueue time, before
 * anything is posted.
 */
package ai.belmetor.library.screenshot.instacapture;

import ai.belmetor.library.util.threading.PoolProvider;

public final class ScreenshotRequestExecutor implements ScreenshotRequestQueue {
    public static final ScreenshotRequestExecutor INSTANCE = new ScreenshotRequestExecutor();

    private ScreenshotRequestExecutor() {}

    private static final void runRequest(ScreenshotRequest request) {
        request.getClass();
        request.start();
    }

    @Override
    public void enqueue(ScreenshotRequest request) {

        request.getClass();
        final ScreenshotRequest finalRequest = request;
        PoolProvider.postOrderedIOTask("screenshot", new Runnable() {
            public void run() {
                runRequest(finalRequest);
            }
        });
    }
}
