/*
 * Converts density-independent pixels to pixels, rounding to the nearest pixel: 10 dp at density
 * 2.75 gives 27.5, which rounds to 28.
 */
package ai.belmetor.library.view;

import android.content.Context;

public final class ViewUtils {
    private ViewUtils() {
    }

    public static int convertDpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
