/*
 * Decides whether the app is in the background by asking the system ActivityManager for its
 * running processes and looking for one that is both in the foreground and named after the app's
 * package. It is a stateless singleton reached through INSTANCE. The context is read from the
 * SDK's stored application context on each call, and isInBackground walks the process list and
 * returns false at the first match.
 */
package ai.belmetor.library.sessionV3.providers;

import ai.belmetor.library.Belmetor;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ForegroundProcessChecker implements ForegroundChecker {
    /**
     * Shared instance; the private constructor keeps it the only one.
     */
    public static final ForegroundProcessChecker INSTANCE = new ForegroundProcessChecker();

    private ForegroundProcessChecker() {
    }

    private Context getAppContext() {
        return Belmetor.getApplicationContext();
    }

    private boolean isForegroundProcess(ActivityManager.RunningAppProcessInfo process,
                                        Context context) {
        // Both conditions must hold, so a secondary process whose name carries a suffix after the
        // package name never counts, even when it is in the foreground.
        return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                Intrinsics.areEqual(process.processName, context.getPackageName());
    }

    /*
     * Returns true when none of the running processes is this app's foreground process,
     * and also when the running processes can't be read.
     * */
    @Override
    public boolean isInBackground() {
        final Context context = getAppContext();
        if (context == null) return true;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return true;

        final List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if ((runningProcesses == null) || runningProcesses.isEmpty())
            return true;

        // Stops at the first foreground match; a list with no match falls through to true.
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningProcesses.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo process = iterator.next();
            if (INSTANCE.isForegroundProcess(process, INSTANCE.getAppContext())) {
                return false;
            }
        }

        return true;
    }
}
