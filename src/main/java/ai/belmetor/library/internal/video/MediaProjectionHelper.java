/*
 * Decides whether media projection can be used. Below API 34 it always can. From API 34 the app's
 * requested manifest permissions are read from PackageManager and scanned for an exact match with
 * the media-projection foreground service permission.
 */
package ai.belmetor.library.internal.video;

import ai.belmetor.library.BuildFieldsProvider;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import kotlin.jvm.internal.Intrinsics;


@SuppressWarnings("GrazieInspection")
public final class MediaProjectionHelper {

    public static final MediaProjectionHelper INSTANCE = new MediaProjectionHelper();

    private MediaProjectionHelper() {}

    private final String[] getPermissionsInManifest(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                PackageInfo packageInfo =
                        pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
                if (packageInfo != null) {
                    // requestedPermissions is null when the manifest requests no permissions,
                    // which isPermissionInManifest treats as not found.
                    return packageInfo.requestedPermissions;
                }
            }
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            // Propagate the checked exception unchanged without declaring it
            throw sneakyThrow(e);
        }
    }

    private final boolean isPermissionInManifest(Context context, String paramString) {
        String[] permissions = getPermissionsInManifest(context);
        if (permissions != null) {
            for (String it : permissions) {
                // Intrinsics.areEqual is null-safe equality, so a null entry never throws.
                if (Intrinsics.areEqual(it, paramString)) return true;
            }
        }
        return false;
    }

    public final boolean isMediaProjectionServiceAvailable(Context context) {
        // Below API 34 no dedicated media projection foreground service permission is required
        if (!BuildFieldsProvider.INSTANCE.isAtleastVersion34OrAbove()) {
            return true;
        }
        return isPermissionInManifest(context, "android.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
