/*
 * Reports whether network capabilities include transport type 10. It asks only when
 * BuildFieldsProvider reports build version 34 or later, and returns false on older versions.
 */
package ai.belmetor.library.sessionprofiler;

import ai.belmetor.library.BuildFieldsProvider;

import android.net.NetworkCapabilities;

public final class ConnectivityExtKt {

    public static final boolean hasSatelliteTransport(NetworkCapabilities capabilities) {
        if ((BuildFieldsProvider.INSTANCE).provideBuildVersion() >= 34) {
            return capabilities.hasTransport(10);
        }

        return false;
    }
}
