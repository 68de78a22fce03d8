package ai.belmetor.library.screenshot.instacapture;

import ai.belmetor.library.screenshot.ScreenshotCaptor.CapturingCallback;

import android.app.Activity;

/**
 * an abstraction for any Capture strategy
 */
public interface CaptureStrategy {
    /**
     *
     * @param activity current active activity in the program that should be captured
     * @param callback a callback to receive and forward any events in the life cycle of the capturing process
     */
    public void capture(Activity activity, CapturingCallback callback);

    public final class CaptureStrategyFactory {
        static final CaptureStrategyFactory INSTANCE = new CaptureStrategyFactory();

        private CaptureStrategyFactory() {}

        /**
         * The resolver returns null when media projection is disabled or the type is not 0 or 1,
         * and both cases use RxCaptureStrategy.
         */
        public final CaptureStrategy resolve(int screenShotType) {
            CaptureStrategy bitmapStrategy = AbstractCaptureStrategy.DEFAULT_RESOLVER.resolve(screenShotType);
            return bitmapStrategy == null ? RxCaptureStrategy.INSTANCE : bitmapStrategy;
        }
    }

    public static final CaptureStrategyFactory DEFAULT_STRATEGY = CaptureStrategyFactory.INSTANCE;
}
