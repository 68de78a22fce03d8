package ai.belmetor.library.tracking;

import android.app.Activity;

/** Keeps the names of the live activities. */
public interface ActivityTracker {
    void onActivityCreated(Activity activity);

    void onActivityDestroyed(Activity activity);

    String getFullName(Activity activity);

    String getSimpleName(Activity activity);

    boolean isOnlyActivity(Activity activity);
}
