/*
 * Runs Kotlin function actions on the Android main thread after a delay, through one shared
 * handler bound to the main looper. Scheduling returns a token that cancellation accepts.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import kotlin.jvm.functions.Function0;

public abstract class MainThreadScheduler {

    public static final long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runAction(Function0 action) {
        action.invoke();
    }

    // Returns the posted runnable, which serves as the token for cancelScheduled.
    public static final Object scheduleDelayed(long delayMillis, Function0 action) {
        // A fresh runnable per call makes each token unique, so removeCallbacks cancels only that
        // scheduling.
        Runnable runnable = () -> runAction(action);
        mainHandler.postDelayed(runnable, delayMillis);
        return runnable;
    }

    public static final void cancelScheduled(Object token) {
        // Tokens that are not Runnables, including null, are ignored.
        Runnable runnable = token instanceof Runnable ? (Runnable) token : null;
        if (runnable == null) {
            return;
        }
        mainHandler.removeCallbacks(runnable);
    }
}
