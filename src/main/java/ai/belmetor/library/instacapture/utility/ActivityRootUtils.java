/*
 * Builds a screen-area rectangle for an activity's root view, returning null whenever the window,
 * decor view or root view is missing or any step throws.
 */
package ai.belmetor.library.instacapture.utility;

import android.app.Activity;
import kotlin.Result;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;

import kotlin.ResultKt;

/**
 * Utility helpers related to retrieving root-level [Rect] information
 * from an [Activity], safely wrapped with exception handling.
 */
public abstract class ActivityRootUtils {
    /**
     * Returns the root view's bounds in window coordinates, or null when the decor view has not
     * been created yet or the lookup fails.
     */
    public static final Rect getRootViewRect(Activity activity) {
        // Called only for its side effect: a null activity throws NullPointerException here,
        // before the try block, so it is not turned into a null result.
        activity.getClass();

        Object result;
        try {
            Result.Companion companion = Result.Companion;

            Window window = activity.getWindow();
            // peekDecorView does not force the decor view to be created, so calling this before
            // the activity's content is set up yields null rather than building the view
            // hierarchy.
            View view =  window != null ? window.peekDecorView() : null;
            View rootView =  view != null ? view.getRootView() : null;

            Rect r;
            if (rootView != null) {
                int[] location = new int[2];
                rootView.getLocationInWindow(location);
                int left = location[0];
                int top = location[1];
                // Right and bottom are offsets from the window origin; a root at (0, 0) sized
                // 1080×1920 gives Rect(0, 0, 1080, 1920).
                r = new Rect(left, top, rootView.getWidth() + left, rootView.getHeight() + top);
            } else {
                r = null;
            }
            result = r;
        } catch (Throwable t) {
            Result.Companion companion = Result.Companion;
            result = ResultKt.createFailure(t);
        }

        // Any throwable caught above becomes a Result.Failure and is reported as null, the same as
        // a missing root view.
        return (Rect)((result instanceof Result.Failure) ? null : result);
    }
}
