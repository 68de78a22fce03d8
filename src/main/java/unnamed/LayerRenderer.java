/*
 * Content that can draw itself onto a Canvas under a parent matrix, an alpha and a paint, and can
 * report its transformed bounds.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

public interface LayerRenderer extends Content {
    void draw(Canvas canvas, Matrix parentMatrix, int alpha, ContentPaint contentPaint);

    void transformBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents);
}
