/*
 * Wraps DrawerArrowDrawable with a fixed colour and a thickness given in dp, and maps mirroring to
 * the arrow direction and the icon to the drawable's progress.
 */
package unnamed;

import android.content.Context;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

/** Back/menu icon drawable drawn in one colour with a given stroke thickness. */
public class ProgressDrawable extends DrawerArrowDrawable {

    public enum Thickness {
        THIN(2);

        final int dp;

        Thickness(int dp) {
            this.dp = dp;
        }
    }

    public enum Icon {
        ARROW
    }

    public ProgressDrawable(Context context, int color, Thickness thickness) {
        super(context);
        setColor(color);
        // dp times screen density gives pixels: THIN on a density 3 screen gives a 6 px bar.
        setBarThickness(thickness.dp * context.getResources().getDisplayMetrics().density);
    }

    public void setMirrored(boolean mirrored) {
        setDirection(mirrored ? ARROW_DIRECTION_RIGHT : ARROW_DIRECTION_LEFT);
    }

    public void setIcon(Icon icon) {
        // Progress 1 draws the full arrow and 0 the three bars; Icon has only ARROW, so any
        // non-null icon gives 1 and null gives 0.
        setProgress(icon == Icon.ARROW ? 1f : 0f);
    }
}
