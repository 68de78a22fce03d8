/*
 * Tints a drawable with one color; a null drawable is ignored.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public final class DrawableTintHelper {
    private DrawableTintHelper() {
    }

    public static void setTint(Drawable drawable, int color) {
        if (drawable != null) {
            // mutate() gives this drawable its own state, so the tint does not reach other
            // drawables loaded from the same resource.
            DrawableCompat.setTint(drawable.mutate(), color);
        }
    }
}
