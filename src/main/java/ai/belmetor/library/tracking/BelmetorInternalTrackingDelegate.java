package ai.belmetor.library.tracking;

import ai.belmetor.library._InstabugActivity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Follows the app's activities for the SDK: the one in front, which the SDK's screens are opened
 * from.
 */
public final class BelmetorInternalTrackingDelegate implements Application.ActivityLifecycleCallbacks {
    private static BelmetorInternalTrackingDelegate instance;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private WeakReference<Activity> targetActivity = new WeakReference<>(null);

    public static synchronized BelmetorInternalTrackingDelegate getInstance() {
        if (instance == null) {
            instance = new BelmetorInternalTrackingDelegate();
        }
        return instance;
    }

    public static synchronized void init(Application application) {
        application.unregisterActivityLifecycleCallbacks(getInstance());
        application.registerActivityLifecycleCallbacks(getInstance());
    }

    // The resumed activity, or null while the app is in the background.
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    // The app's own screen last in front (not one of the SDK's), while it is not destroyed.
    public Activity getTargetActivity() {
        return targetActivity.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        if (!(activity instanceof _InstabugActivity)) {
            targetActivity = new WeakReference<>(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (targetActivity.get() == activity) {
            targetActivity = new WeakReference<>(null);
        }
    }
}
