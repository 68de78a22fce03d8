/*
 * Applies one color to a text input layout's default hint, wrapped in a single-state
 * ColorStateList, and to its box stroke.
 */
package unnamed;

import android.content.res.ColorStateList;

import com.google.android.material.textfield.TextInputLayout;

public final class ViewTintUtils {
    private ViewTintUtils() {
    }

    // A null layout is ignored.
    public static void tintLayout(TextInputLayout layout, int color) {
        if (layout != null) {
            layout.setDefaultHintTextColor(ColorStateList.valueOf(color));
            layout.setBoxStrokeColor(color);
        }
    }
}
