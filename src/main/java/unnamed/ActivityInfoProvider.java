/*
 * Declares queries for an activity's non-null title, two version values from a context, an enabled
 * flag, and a nullable per-context support check.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ActivityInfoProvider {

    @NonNull
    String getActivityTitle(Activity activity);

    int getVersionCode(Context context);

    int getVersionName(Context context);

    boolean isEnabled();

    @Nullable
    Boolean isSupported(Context context);
}
