package ai.belmetor.library.interactionstracking;

import android.view.View;

/** Finds the UI node a touch landed on. */
public interface TargetUILocator {
    /**
     * The innermost node under the screen point (x, y) that can take the touch, searched from
     * root; null when there is none.
     */
    IBGUINode locate(View root, float x, float y);
}
