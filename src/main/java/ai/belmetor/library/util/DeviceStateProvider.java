/*
 * Reads facts about the app and device: the app's version name and code from the package manager,
 * the platform API level, and total RAM from the activity manager.
 */
package ai.belmetor.library.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public final class DeviceStateProvider {

    private DeviceStateProvider() {
    }

    /**
     * The version name and code, e.g. "1.2 (12)"; "null (0)" when the package can't be read.
     */
    public static String getAppVersion(Context context) {
        try {
            // Reads the app's own package, and a NameNotFoundException is turned into the fallback
            // string.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null versionName prints as "null", so the version code still shows.
            return info.versionName + " (" + info.getLongVersionCode() + ")";
        } catch (PackageManager.NameNotFoundException e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Failed to get app version", e);
            return "null (0)";
        }
    }

    /**
     * The numeric API level from SDK_INT, not a release name.
     */
    public static int getOSVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The device's total memory in MiB, or -1 when it can't be read.
     */
    public static long getTotalMemory(Context context) {
        android.app.ActivityManager activityManager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return -1;
        }
        android.app.ActivityManager.MemoryInfo memoryInfo = new android.app.ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // totalMem is in bytes; dividing by 1048576 gives whole MiB, e.g. 4294967296 bytes gives
        // 4096.
        return memoryInfo.totalMem / (1024L * 1024L);
    }
}
