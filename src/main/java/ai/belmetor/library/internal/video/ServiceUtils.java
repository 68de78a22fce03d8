/*
 * Answers whether services are running in the foreground by reading the ActivityManager's
 * running-service list. Both public checks get that list from the same private helper. If the
 * activity service cannot be obtained, the helper returns null, and both checks treat that the
 * same as an empty list and return false. One check accepts any foreground service. The other also
 * needs the service's class name to match.
 */
package ai.belmetor.library.internal.video;

import android.app.ActivityManager;
import android.content.Context;

import org.jetbrains.annotations.NotNull;

import java.util.Iterator;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;


public final class ServiceUtils {
    public static final ServiceUtils INSTANCE;

    public static final boolean hasForegroundServiceRunning(@NotNull Context context) {
        List runningServices = runningServices(context);
        if (runningServices != null) {
            // An empty list returns false at once, the same result the loop would give when it
            // finds nothing.
            if (runningServices.isEmpty()) {
                return false;
            }

            Iterator iterator = runningServices.iterator();

            while (iterator.hasNext()) {
                Object service = iterator.next();
                ActivityManager.RunningServiceInfo runningServiceInfo = (ActivityManager.RunningServiceInfo) service;
                // Stops at the first foreground entry, so the order of the list does not change
                // the result.
                if (runningServiceInfo.foreground) {
                    return true;
                }
            }
        }
        return false;
    }

    public static final boolean isServiceRunningInForeground(@NotNull Context context, @NotNull Class<?> serviceClass) {
        List runningServices = runningServices(context);
        if (runningServices != null) {
            if (runningServices.isEmpty()) {
                return false;
            }

            Iterator iterator = runningServices.iterator();

            while (iterator.hasNext()) {

                ActivityManager.RunningServiceInfo runningServiceInfo = (ActivityManager.RunningServiceInfo) iterator.next();
                // Compares fully qualified names from getName, so a service with the same simple
                // name in another package does not match. The service must also be foreground: a
                // matching service that is only running still yields false.
                if (Intrinsics.areEqual(runningServiceInfo.service.getClassName(), serviceClass.getName()) && runningServiceInfo.foreground) {
                    return true;
                }
            }
        }

        return false;
    }

    private static final List<ActivityManager.RunningServiceInfo> runningServices(Context context) {
        // The string "activity" is the value of Context.ACTIVITY_SERVICE.
        Object systemService = context.getSystemService("activity");
        // The instanceof test also rejects null, so any result that is not an ActivityManager
        // leaves manager null and the method returns null.
        if (!(systemService instanceof ActivityManager)) {
            systemService = null;
        }

        ActivityManager manager = (ActivityManager) systemService;
        // Integer.MAX_VALUE is passed as the maximum count, so the list is not capped by this
        // code.
        return manager != null ? manager.getRunningServices(Integer.MAX_VALUE) : null;
    }

    private ServiceUtils() {
    }

    static {
        // Created once when the class is loaded. All the methods are static, so the instance holds
        // no state.
        ServiceUtils instance = new ServiceUtils();
        INSTANCE = instance;
    }
}
