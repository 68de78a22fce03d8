/*
 * Builds an Android ScrollCaptureTarget from a view, its visible rectangle in local coordinates,
 * its position in the window and a capture callback.
 */
package unnamed;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.ScrollCaptureCallback;
import android.view.ScrollCaptureTarget;
import android.view.View;

public abstract class ScrollCaptureTargets {

    public static ScrollCaptureTarget create(View containingView, Rect localVisibleRect, Point positionInWindow, ScrollCaptureCallback callback) {
        return new ScrollCaptureTarget(containingView, localVisibleRect, positionInWindow, callback);
    }



}
