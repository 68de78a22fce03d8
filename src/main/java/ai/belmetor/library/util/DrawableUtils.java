/*
 * Sets a view's background colour in place when the background is a shape or plain colour
 * drawable, and replaces the background otherwise.
 */
package ai.belmetor.library.util;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public final class DrawableUtils {
    private DrawableUtils() {
    }

    // A shape background keeps its outline and takes the colour; anything else is replaced.
    public static void setColor(View view, int color) {
        Drawable background = view.getBackground();
        // mutate keeps the new colour from reaching other views whose backgrounds share the same
        // drawable state.
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setColor(color);
        } else if (background instanceof ColorDrawable) {
            ((ColorDrawable) background.mutate()).setColor(color);
        } else {
            // Also covers a null background, and images or other drawables, whose content is
            // discarded.
            view.setBackgroundColor(color);
        }
    }
}
