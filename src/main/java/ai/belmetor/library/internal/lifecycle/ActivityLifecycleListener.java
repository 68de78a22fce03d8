package ai.belmetor.library.internal.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import static java.util.Objects.requireNonNull;

/**
 * Defaults only reject null arguments, so implementers override just the callbacks they need;
 * onActivityCreated also throws on a null bundle.
 */
public interface ActivityLifecycleListener extends Application.ActivityLifecycleCallbacks {

    @Override
    default void onActivityStarted(Activity activity) {
        requireNonNull(activity, "activity");
    }

    @Override
    default void onActivityCreated(Activity activity, Bundle bundle) {
        requireNonNull(activity, "activity");
        requireNonNull(bundle, "bundle");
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
