/*
 * A holder of static intent builders whose private constructor prevents instances.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class ProactiveNavigator {
    private ProactiveNavigator() {
    }

    // The system's settings page of this app.
    public static Intent createSettingsIntent(Context context) {
        // The package URI picks whose details page opens: this app's own package name.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
    }
}
