/*
 * Tints drawables with a colour filter, using either a given colour or the primary colour from the
 * SDK settings.
 */
package ai.belmetor.library.util;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public final class Colorizer {
    private Colorizer() {
    }

    public static Drawable getTintedDrawable(int color, Drawable drawable) {
        // mutate keeps the filter off other drawables that share the same constant state, such as
        // ones loaded from the same resource.
        Drawable tinted = drawable.mutate();
        // SRC_IN keeps the drawable's shape and alpha but replaces the colour of every pixel it
        // draws.
        tinted.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return tinted;
    }

    public static Drawable getPrimaryColorTintedDrawable(Drawable drawable) {
        return getTintedDrawable(ai.belmetor.library.settings.SettingsManager.getInstance().getPrimaryColor(), drawable);
    }
}
