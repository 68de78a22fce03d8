/*
 * Hides or shows the soft keyboard through the activity's InputMethodManager.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public abstract class SoftKeyboardUtils {

    public static final void hideKeyboard(Activity context) {
        // A null activity is ignored.
        if (context != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            View currentFocus = context.getCurrentFocus();
            if (currentFocus == null) {
                currentFocus =  new View(context);
            }

            // Flags 0 asks for no extra hide conditions.
            inputMethodManager.hideSoftInputFromWindow(
                    currentFocus.getWindowToken(), 0
            );
        }
    }

    /**
     * Unlike hideKeyboard, this has no null check. SHOW_IMPLICIT marks the request as not made
     * explicitly by the user.
     */
    public static void showKeyboard(Activity activity, EditText editText) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
