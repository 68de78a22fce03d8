/*
 * Lazily created singleton that passes raw touch events straight to the user-steps touch handler,
 * adding no filtering of its own.
 */
package ai.belmetor.library.tracking;

import ai.belmetor.library.usersteps.UserStepsTouchHandler;

import android.view.MotionEvent;

public class TouchEventTracker {
    private static TouchEventTracker instance;

    public void trackTouch(MotionEvent ev) {
        UserStepsTouchHandler.getInstance().handleTouchEvent(ev);
    }

    private TouchEventTracker() {}

    public static TouchEventTracker getInstance() {
        if (instance == null) {
            instance = new TouchEventTracker();
        }
        return instance;
    }
}
