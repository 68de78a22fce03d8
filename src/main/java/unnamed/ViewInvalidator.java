package unnamed;

import android.view.ViewParent;

import androidx.compose.ui.platform.AndroidComposeView;

/**
 * Tells the parent of a view that the view was invalidated.
 */
public final class ViewInvalidator {
    public static final ViewInvalidator INSTANCE = new ViewInvalidator();

    /**
     * The view is passed as both child and target; a view with no parent is skipped.
     */
    public final void notifyDescendantInvalidated(AndroidComposeView descendant) {
        ViewParent parent = descendant.getParent();
        if (parent != null) {
            parent.onDescendantInvalidated(descendant, descendant);
        }
    }
}
