package ai.belmetor.library.sessionV3.ratingDialogDetection;

import android.app.Activity;

/**
 * Creates {@link KeyboardVisibilityDetector} instances for an activity.
 */
public interface KeyboardDetectorFactory {

    /**
     * Lets the tracker obtain detectors through this interface, so another factory can be passed
     * to it.
     */
    KeyboardVisibilityDetector createDetector(Activity activity, KeyboardVisibilityDetector.KeyboardVisibilityListener listener);

}
