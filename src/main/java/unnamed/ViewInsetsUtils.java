/*
 * Pads views so their content clears window insets, and sets theme backgrounds. applyInsetPadding
 * records the view's padding once, then installs an insets listener. That listener calls
 * padWithInsets on each inset dispatch and adds inset sizes only on the selected sides.
 */
package unnamed;

import ai.belmetor.library.BelmetorColorTheme;
import ai.belmetor.library.core.InstabugCore;

import android.view.View;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public abstract class ViewInsetsUtils {
    public static final void applyInsetPadding(View view, boolean padLeft, boolean padTop, boolean padRight, boolean padBottom) {
        // The padding is read before the listener is installed so each dispatch starts from the
        // original values. Reading the current padding inside the listener would stack insets on
        // every dispatch.
        final int paddingLeft = view.getPaddingLeft();
        final int paddingTop = view.getPaddingTop();
        final int paddingRight = view.getPaddingRight();
        final int paddingBottom = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (insetView, insets) -> padWithInsets(paddingLeft, padLeft, paddingTop,
                padTop, paddingRight, padRight, paddingBottom, padBottom, insetView, insets));
    }

    // Adds the system bar, cutout and IME insets on top of the view's original padding and consumes them
    public static final WindowInsetsCompat padWithInsets(int paddingLeft, boolean padLeft, int paddingTop, boolean padTop, int paddingRight, boolean padRight, int paddingBottom, boolean padBottom, View view, WindowInsetsCompat insets) {
        Insets g = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.ime());
        // Negative insets are clamped to zero. For example, a base top padding of 8 with a top
        // inset of 24 gives 32, while a side that is not selected keeps its base value.
        view.setPadding(paddingLeft + (padLeft ? Math.max(g.left, 0) : 0), paddingTop + (padTop ? Math.max(g.top, 0) : 0), paddingRight + (padRight ? Math.max(g.right, 0) : 0), paddingBottom + (padBottom ? Math.max(g.bottom, 0) : 0));
        return WindowInsetsCompat.CONSUMED;
    }

    public static final void applyThemeBackground(View view, BelmetorColorTheme belmetorColorTheme) {
        // Only the light theme uses the core primary color. Any other value, including null, gets
        // the dark background color resource.
        if (belmetorColorTheme == BelmetorColorTheme.BelmetorColorThemeLight) {
            view.setBackgroundColor(InstabugCore.getPrimaryColor());
        } else {
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), ColorIds.darkBackground));
        }
    }
}
