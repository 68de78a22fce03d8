package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Base view group that hides its children and its own size from the view hierarchy.
 * Layout requests are swallowed, it always measures to zero and it reports no children
 * unless {@link #childrenVisible} is set.
 */
public abstract class HiddenChildrenViewGroup extends ViewGroup {
    public boolean childrenVisible;

    public HiddenChildrenViewGroup(Context context) {
        super(context);
        // Clipping is turned off because the view measures to zero size. Clipping would otherwise
        // cut away everything its children draw.
        setClipChildren(false);
        setClipToPadding(false);
        setTag(ViewTagKeys.hiddenChildrenHost, Boolean.TRUE);
    }

    /** Draws a child onto the native canvas behind the given canvas. */
    public final void drawDelegatedChild(PathCanvas delegate, View child, long drawingTime) {
        // Calls the ViewGroup implementation directly, drawing onto the canvas converted from the
        // delegate.
        super.drawChild(CanvasConversions.toCanvas(delegate), child, drawingTime);
    }

    @Override
    public void forceLayout() {}

    /**
     * Hierarchy walkers see no children unless childrenVisible is set.
     */
    @Override
    public int getChildCount() {
        if (childrenVisible) {
            return super.getChildCount();
        }
        return 0;
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        // Keeps child invalidation from propagating to the parent.
        return null;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {}

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always zero by zero, whatever specs the parent passes.
        setMeasuredDimension(0, 0);
    }

    @Override
    public void requestLayout() {}
}
