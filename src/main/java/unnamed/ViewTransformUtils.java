/*
 * Maps a descendant view's bounds into an ancestor ViewGroup's coordinates. It composes, up the
 * parent chain, each view's position, each intermediate parent's scroll and any non-identity view
 * matrix. A Matrix and a RectF are cached per thread and reused between calls on the same thread.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public abstract class ViewTransformUtils {
    public static final ThreadLocal rectCache = new ThreadLocal();
    public static final ThreadLocal matrixCache = new ThreadLocal();

    public static void getDescendantRect(ViewGroup viewGroup, View view, Rect rect) {
        rect.set(0, 0, view.getWidth(), view.getHeight());
        mapRectToAncestor(viewGroup, view, rect);
    }

    /**
     * Recursion fills in the ancestor side first, so pre-multiplying yields a view-to-ancestor
     * mapping. A child at left 10, inside a parent at left 100 scrolled by 5, maps x 0 to 100 - 5
     * + 10 = 105. The ancestor's own scroll is never applied, and the walk also stops at any
     * parent that is not a View.
     */
    public static void accumulateTransform(ViewParent viewParent, View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        if ((parent instanceof View) && parent != viewParent) {
            View view2 = (View) parent;
            accumulateTransform(viewParent, view2, matrix);
            matrix.preTranslate(-view2.getScrollX(), -view2.getScrollY());
        }
        matrix.preTranslate(view.getLeft(), view.getTop());
        if (!view.getMatrix().isIdentity()) {
            matrix.preConcat(view.getMatrix());
        }
    }

    public static void mapRectToAncestor(ViewGroup viewGroup, View view, Rect rect) {
        ThreadLocal threadLocal = matrixCache;
        Matrix matrix = (Matrix) threadLocal.get();
        if (matrix == null) {
            matrix = new Matrix();
            threadLocal.set(matrix);
        } else {
            // Reset clears the previous call's transform, since accumulateTransform only
            // multiplies onto it.
            matrix.reset();
        }
        accumulateTransform(viewGroup, view, matrix);
        ThreadLocal threadLocal2 = rectCache;
        RectF rectF = (RectF) threadLocal2.get();
        if (rectF == null) {
            rectF = new RectF();
            threadLocal2.set(rectF);
        }
        rectF.set(rect);
        matrix.mapRect(rectF);
        // Adding 0.5 before truncation rounds non-negative edges to the nearest pixel, so 10.6
        // becomes 11 and 10.4 becomes 10.
        rect.set(
                (int) (rectF.left + 0.5f),
                (int) (rectF.top + 0.5f),
                (int) (rectF.right + 0.5f),
                (int) (rectF.bottom + 0.5f));
    }
}
