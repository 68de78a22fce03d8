/*
 * Reports, through a shared instance, whether the given activity is currently shown in
 * multi-window mode.
 */
package unnamed;

import android.app.Activity;

public final class MultiWindowChecker {

    public static final MultiWindowChecker INSTANCE = new MultiWindowChecker();

    public final boolean isInMultiWindowMode(Activity activity) {
        return activity.isInMultiWindowMode();
    }
}
