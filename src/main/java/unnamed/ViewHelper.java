/*
 * Makes accessibility services read this view after the view with afterId.
 */
package unnamed;

import android.view.View;

public final class ViewHelper {
    private ViewHelper() {
    }

    public static void setTraversalAfter(View view, int afterId) {
        view.setAccessibilityTraversalAfter(afterId);
    }
}
