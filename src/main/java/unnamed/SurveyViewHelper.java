/*
 * Moves a view down with the finger while enabled and animates it back to rest on release or
 * cancel. The state is static, so one gesture is tracked at a time across all views.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

/** Lets a survey page follow the finger downwards and spring back on release; closing is left to the swipe gesture. */
public final class SurveyViewHelper {
    private static boolean active;
    private static float downY;

    private SurveyViewHelper() {
    }

    public interface Refreshable {
        void onRefresh();

        void close();
    }

    public static void resume() {
        active = true;
    }

    public static void release() {
        active = false;
        downY = 0;
    }

    /**
     * dy is measured from the last ACTION_DOWN position, and upward drags clamp to 0. For example,
     * a down at 100 and a move to 160 give 60, while a move to 80 gives 0. With rotated the sign
     * flips, so a move to 40 gives 60.
     */
    public static void handleTouch(View view, MotionEvent event, boolean partial, boolean rotated, Refreshable page) {
        if (!active) {
            return;
        }
        float dy = (rotated ? -1 : 1) * (event.getRawY() - downY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                view.setTranslationY(Math.max(0, dy));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.animate().translationY(0).setDuration(200).start();
                break;
            default:
                break;
        }
    }
}
