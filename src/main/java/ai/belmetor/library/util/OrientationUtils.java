/*
 * Tells whether the context's current configuration is landscape; any other orientation value
 * counts as not landscape.
 */
package ai.belmetor.library.util;

import android.content.Context;
import android.content.res.Configuration;

public final class OrientationUtils {

    public static boolean isInLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private OrientationUtils() {
    }
}
