package ai.belmetor.library.instacapture;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds the activity of a screenshot request weakly, so a pending request does not keep a closed
 * activity alive.
 */
public final class ActivityReferenceManager {
    private final WeakReference<Activity> activityRef;

    public ActivityReferenceManager(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * The activity while it can still be captured: null once it was collected, is finishing or
     * was destroyed.
     */
    public Activity getValidatedActivity() {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        return activity;
    }
}
