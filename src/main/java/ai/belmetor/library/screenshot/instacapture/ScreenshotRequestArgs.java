package ai.belmetor.library.screenshot.instacapture;

import ai.belmetor.library.screenshot.ScreenshotCaptor.CapturingCallback;

import android.app.Activity;

/**
 *
 * @param screenShotType the type of the screenshot
 *
 * @param activity the current activity in which a screen has requested to start a capturing task
 * @param listener chained listener that would be called at the end of the capturing process.
 */
public final class ScreenshotRequestArgs {

    /**
     * With media projection enabled, 0 and 1 select a strategy. Any other value, or the setting
     * off, falls back to RxCaptureStrategy.
     */
    private final int screenShotType;
    private final Activity activity;
    private final CapturingCallback listener;

  /**
   * Nothing is null-checked here. A null listener fails later, in CapturingScreenshotRequest's
   * constructor.
   */
  public ScreenshotRequestArgs(int screenShotType, Activity activity, CapturingCallback listener) {

        this.screenShotType = screenShotType;
        this.activity = activity;
        this.listener = listener;
    }

    public final Activity getActivity() {

        return activity;
    }

    public final CapturingCallback getListener() {

        return listener;
    }

    public final int getScreenShotType() {

        return screenShotType;
    }
}
