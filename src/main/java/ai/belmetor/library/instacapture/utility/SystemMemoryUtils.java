/*
 * Reports how much system memory is available, in bytes, read from the ActivityManager's current
 * MemoryInfo snapshot.
 */
package ai.belmetor.library.instacapture.utility;

import android.app.ActivityManager;
import android.content.Context;

public abstract class SystemMemoryUtils {
    public static long getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }
}
