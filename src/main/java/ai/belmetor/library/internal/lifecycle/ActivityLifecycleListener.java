package ai.belmetor.library.internal.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import static java.util.Objects.requireNonNull;

/**
 * Defaults only reject a null activity, so implementers override just the callbacks they need;
 * onActivityCreated accepts a null bundle, as an activity created with no saved state gets one.
 */
public interface ActivityLifecycleListener extends Application.ActivityLifecycleCallbacks {

    @Override
    default void onActivityStarted(Activity activity) {
        requireNonNull(activity, "activity");
    }

    @Override
    default void onActivityCreated(Activity activity, Bundle bundle) {
        requireNonNull(activity, "activity");
    }

    @Override
    default void onActivityPaused(Activity activity) {
        requireNonNull(activity, "activity");
    }

    @Override
    default void onActivityStopped(Activity activity) {
        requireNonNull(activity, "activity");
    }
}
