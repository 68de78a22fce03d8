package unnamed;

import ai.belmetor.library._InstabugActivity;

import android.app.Activity;

public abstract class ActivityUtils {

    /**
     * This is true only for activities of Belmetor's _InstabugActivity type, and false for null.
     */
    public static boolean isInstabugActivity(Activity activity) {
        return activity instanceof _InstabugActivity;
    }
}
