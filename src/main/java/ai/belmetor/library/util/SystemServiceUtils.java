package ai.belmetor.library.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SystemServiceUtils {

    /**
     * Hides the soft input method from the specified view.
     *
     * @param activity the activity from which to obtain the input method manager.
     * @param view the view from which to hide the input method.
     */
    public static void hideInputMethod(Activity activity, View view) {
        // A null view makes this a no-op, and the activity is only used when a view is given.
        if (view != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // Flags 0 add no hide conditions; the keyboard is hidden for whatever window the
                // view is attached to.
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    private SystemServiceUtils() {
    }

    /**
     * Hides the soft input method from the currently focused view in the specified activity.
     *
     * @param activity the activity from which to obtain the input method manager.
     */
    public static void hideInputMethod(Activity activity) {
        // With no focused view nothing is hidden.
        final View focusedView = activity.getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        }
    }
}
