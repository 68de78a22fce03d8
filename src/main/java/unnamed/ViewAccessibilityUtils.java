/*
 * Static helpers for accessibility and the soft keyboard on a given view. Two of them post an
 * accessibility event only when the TalkBack check reports it on; the third hides the input
 * method.
 */
package unnamed;

import android.view.View;

public final class ViewAccessibilityUtils {
    private ViewAccessibilityUtils() {
    }

    // With TalkBack on, the whole screen is announced as one window change once it is laid out.
    public static void adjustAccessibility(View rootView) {
        if (rootView != null && AccessibilityUtils.isTalkBackEnabled()) {
            rootView.post(() -> rootView.sendAccessibilityEvent(android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        }
    }

    /**
     * The view must not be null, and its window token tells the input method which window's
     * keyboard to hide.
     */
    public static void hideSoftKeyboard(View view) {
        android.view.inputmethod.InputMethodManager manager = (android.view.inputmethod.InputMethodManager)
                view.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Posting sends the focus event from the view's message queue rather than at once; a null view
     * or TalkBack off does nothing.
     */
    public static void requestAccessibilityFocus(View view) {
        if (view != null && AccessibilityUtils.isTalkBackEnabled()) {
            view.post(() -> view.sendAccessibilityEvent(android.view.accessibility.AccessibilityEvent.TYPE_VIEW_FOCUSED));
        }
    }
}
