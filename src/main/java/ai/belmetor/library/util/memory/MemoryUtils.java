/*
 * Asks the activity manager whether the system considers memory low.
 */
package ai.belmetor.library.util.memory;

import android.app.ActivityManager;
import android.content.Context;

public final class MemoryUtils {

    private MemoryUtils() {
    }

    public static boolean isLowMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without the service, memory is reported as not low.
        if (activityManager == null) {
            return false;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // lowMemory is the system's own flag, set once available memory drops below its threshold.
        return memoryInfo.lowMemory;
    }
}
