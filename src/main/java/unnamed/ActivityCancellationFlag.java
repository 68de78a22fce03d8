/*
 * Cancellation check tied to an Activity held through a weak reference: cancel() sets a volatile
 * flag, and isCancelled() combines that flag with the Activity's state, always evaluating the
 * combination on the main thread.
 */
package unnamed;

import android.app.Activity;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Маленький флаг отмены, завязанный на Activity. Флаг становится отменённым, если явно вызвать
 * {@link #cancel()} или если Activity уничтожена/завершена.
 */
public class ActivityCancellationFlag implements Cancelable {

    public final WeakReference activityRef;
    /**
     * Volatile so that a cancel() made on one thread is seen by isCancelled() callers on other
     * threads.
     */
    public volatile boolean cancelled;

    public ActivityCancellationFlag(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            return cancelled || isActivityGone();
        } else {
            // A one-element array lets the main-thread lambda hand its answer back, since a lambda
            // cannot assign a local variable.
            boolean[] result = new boolean[1];
            try {
                AndroidUtils.runOnMainThreadAndWait(() -> result[0] = cancelled || isActivityGone());
            } catch (InterruptedException e) {
                DebugLogger.error("SampleApp", "ActivityCancellationFlag interrupted", e);
                Thread.currentThread().interrupt();
                // An interrupted wait restores the thread's interrupt status and reports the flag
                // as cancelled instead of returning an unknown result.
                return true;
            }
            return result[0];
        }
    }

    public final boolean isActivityGone() {
        Activity activity = (Activity) activityRef.get();
        if (activity == null) {
            return true;
        }
        // A cleared reference, a finishing or destroyed Activity, or one without a window all
        // count as gone.
        return activity.isFinishing() || activity.isDestroyed() || activity.getWindow() == null;
    }
}
