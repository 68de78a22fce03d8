/*
 * Creates a keyboard visibility detector for an activity. The detector attaches itself to the
 * activity's window in its constructor, so each call starts listening at once.
 */
package ai.belmetor.library.sessionV3.ratingDialogDetection;

import android.app.Activity;

/**
 * Default factory that instantiates {@link KeyboardVisibilityDetector}.
 */
public final class DefaultKeyboardDetectorFactory implements KeyboardDetectorFactory {
    @Override
    public KeyboardVisibilityDetector createDetector(Activity activity, KeyboardVisibilityDetector.KeyboardVisibilityListener listener) {
        return new KeyboardVisibilityDetector(activity, listener);
    }
}
