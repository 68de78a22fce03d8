/*
 * Converts between android.graphics.Rect and IntRect or Rect2 edge by edge, in left, top, right,
 * bottom order. The float-to-Rect path casts each edge, truncating toward zero, so 2.9 becomes 2
 * and -2.9 becomes -2.
 */
package unnamed;

import android.graphics.Rect;

public abstract class RectConverters {
    public static final Rect intRectToRect(IntRect intRect) {
        return new Rect(intRect.getLeft(), intRect.getTop(), intRect.getRight(), intRect.getBottom());
    }

    public static final Rect floatRectToRect(Rect2 floatRect) {
        return new Rect((int)floatRect.getLeft(), (int)floatRect.getTop(), (int)floatRect.getRight(), (int)floatRect.getBottom());
    }

    public static final IntRect rectToIntRect(Rect rect) {
        return new IntRect(rect.left, rect.top, rect.right, rect.bottom);
    }

    public static final Rect2 rectToFloatRect(Rect rect) {
        return new Rect2(rect.left, rect.top, rect.right, rect.bottom);
    }
}
