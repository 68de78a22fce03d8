/*
 * Reports the app as in the background unless a running process named exactly like the package has
 * foreground importance.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public abstract class ProcessUtils {
    public static final boolean isAppInBackground(Context context) {
        Object obj = null;
        // "activity" is Context.ACTIVITY_SERVICE. A service that is not an ActivityManager is
        // treated as absent.
        Object systemService = context.getSystemService("activity");
        ActivityManager activityManager = systemService instanceof ActivityManager ? (ActivityManager) systemService : null;
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager != null ? activityManager.getRunningAppProcesses() : null;
        // A missing manager or a null or empty process list falls through to true, so an unknown
        // state counts as background.
        if (appProcessList != null && !appProcessList.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo processInfo : appProcessList) {
                // Only the process whose name equals the package name counts. Processes named with
                // a suffix, such as "pkg:remote", never mark the app as foreground.
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && Intrinsics.areEqual(processInfo.processName, packageName)) {
                    obj = processInfo;
                    break;
                }
            }
            if (obj != null) {
                return false;
            }
        }
        return true;
    }
}
