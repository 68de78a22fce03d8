/*
 * Static accessors for the device's Android build fields. isAtleastVersion34OrAbove compares the
 * SDK level with 34, so 33 gives false and 34 gives true.
 */
package ai.belmetor.library;

import android.os.Build;

public final class BuildFieldsProvider {
    public static final BuildFieldsProvider INSTANCE = new BuildFieldsProvider();

    private BuildFieldsProvider() {
    }

    public static int provideBuildVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String provideBuildDevice() {
        return Build.DEVICE;
    }

    public static String provideBuildManufacturer() {
        return Build.MANUFACTURER;
    }

    public static boolean isAtleastVersion34OrAbove() {
        return provideBuildVersion() >= 34;
    }
}
