/*
 * Sets a view's transition visibility: on API 28 the parent implementation handles it, otherwise
 * View.setTransitionVisibility is called directly until a NoSuchMethodError shows it is
 * unavailable.
 */
package unnamed;

import android.os.Build;
import android.view.View;

public class ViewTransitionCompat extends LayoutCompatView {
    public static boolean transitionVisibilityAvailable = true;

    public static abstract class VisibilityApi21 {
        public static void setTransitionVisibility(View view, int visibility) {
            view.setTransitionVisibility(visibility);
        }
    }

    @Override
    public void setTransitionVisibility(View view, int visibility) {
        // API 28 is handled by the parent implementation
        if (Build.VERSION.SDK_INT == 28) {
            super.setTransitionVisibility(view, visibility);
        } else if (transitionVisibilityAvailable) {
            try {
                VisibilityApi21.setTransitionVisibility(view, visibility);
            } catch (NoSuchMethodError e) {
                // The flag is static, so after the first failure every instance skips the call and
                // it becomes a no-op.
                transitionVisibilityAvailable = false;
            }
        }
    }
}
