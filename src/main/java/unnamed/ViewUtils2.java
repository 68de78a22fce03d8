package unnamed;

import android.view.View;

public final class ViewUtils2 {
    public static final ViewUtils2 INSTANCE = new ViewUtils2();

    /**
     * Posts the action on the view after 16 ms, about one frame.
     */
    public static final void postNextFrame(View view, Runnable action) {
        // The delay is fixed, so it does not follow the display's actual frame rate.
        view.postDelayed(action, 16L);
    }
}
