/*
 * Reports whether an activity's window has Android's FLAG_SECURE bit set, which blocks screenshots
 * of that window; other flags set alongside it don't change the result, and a null activity is
 * treated as not secure.
 */
package ai.belmetor.library.util;

import android.app.Activity;
import android.view.WindowManager;

public final class SecureWindowChecker {
    public static final SecureWindowChecker INSTANCE = new SecureWindowChecker();

    private SecureWindowChecker() {

    }

    public static final boolean isSecureWindow(final Activity activity) {
        boolean isSecureWindow = false;

        if (activity != null) {
            if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE)
                    != 0) {
                isSecureWindow = true;
            }
        }

        return isSecureWindow;
    }
}
