package unnamed;

import android.view.View;
import android.view.ViewParent;

public abstract class ViewHierarchyTags {
    /**
     * Walks up the view tree and returns the first owner stored as a tag, or null.
     */
    public static final ViewTreeOwner findTaggedOwner(View viewParent) {
        View current = viewParent;
        while (current != null) {
            Object tag = current.getTag(ViewTagIds.OWNER);
            ViewTreeOwner owner = tag instanceof ViewTreeOwner ? (ViewTreeOwner) tag : null;
            if (owner != null) {
                return owner;
            }
            ViewParent parent = ViewParents.parentOf(current);
            current = parent instanceof View ? (View) parent : null;
        }

        return null;
    }

    public static final void setOwner(View view, ViewTreeOwner owner) {
        view.setTag(ViewTagIds.OWNER, owner);
    }

}
