package ai.belmetor.library.screenshot.instacapture;

import ai.belmetor.library.instacapture.ActivityReferenceManager;
import ai.belmetor.library.screenshot.ScreenshotCaptor;
import ai.belmetor.library.screenshot.ScreenshotCaptor.CapturingCallback;

/**
 * A ScreenshotRequest Interface represents a request to capture a screenshot of the current activity of the user.
 *
 * 1. start: the entry point to request a capture
 *
 * 2. listener: uses to forward any failure or success of the capturing process
 * @see ScreenshotCaptor.CapturingCallback
 *
 * 3. activity: the get the current activity to get the screenshot of
 * @see ActivityReferenceManager
 */
public interface ScreenshotRequest {

    /**
     * Shared factory; create(args) builds a new request on every call.
     */
    public static final ScreenshotRequestFactory Factory = ScreenshotRequestFactory.INSTANCE;

    public void start();

    public CapturingCallback getListener();

    public ActivityReferenceManager getActivity();

    /**
     *  update requested screenshot mode mode, if MediaProjection mode is enabled use it instead of the default Bitmap mode
     */
    public final class ScreenshotRequestFactory {
        static final ScreenshotRequestFactory INSTANCE = new ScreenshotRequestFactory();

        private ScreenshotRequestFactory() {}

        public final ScreenshotRequest create(ScreenshotRequestArgs args) {
            // Each request gets its own mask provider and activity manager, so nothing is shared
            // between requests.
            MaskedRectsProvider maskProvider = MaskedRectsProvider.FACTORY.create();
            ActivityReferenceManager activityManager = new ActivityReferenceManager(args.getActivity());
            // The strategy is resolved here, so a later change to the media-projection setting
            // does not affect this request.
            CaptureStrategy strategy = CaptureStrategy.DEFAULT_STRATEGY.resolve(args.getScreenShotType());
            return new CapturingScreenshotRequest(
                    args.getListener(),
                    activityManager,
                    strategy,
                    maskProvider
            );
        }
    }

    /**
     * Same as Factory.create(args). The request does nothing until start() is called.
     */
    public static ScreenshotRequest createScreenshotRequest(ScreenshotRequestArgs args) {
        return Factory.create(args);
    }
}
