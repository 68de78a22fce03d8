package unnamed;

import ai.belmetor.library.core.InstabugCore;

import android.app.Activity;

/**
 * Styles an SDK screen's window: full screen when the SDK is set so; a dialog screen's window
 * stays transparent around its dialog.
 */
public final class ActivityStyler {
    private ActivityStyler() {
    }

    public static void applyStyle(Activity activity) {
        if (InstabugCore.isFullScreen()) {
            FullscreenHelper.enableFullscreen(activity.getWindow());
        }
    }

    public static void applyDialogStyle(Activity activity) {
        WindowSetup.apply(activity);
        applyStyle(activity);
    }
}
