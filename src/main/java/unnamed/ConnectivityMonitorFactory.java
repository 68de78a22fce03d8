/*
 * Picks a connectivity monitor from whether ACCESS_NETWORK_STATE is granted. When it is, the
 * result is a network-callback monitor built with the context and listener; otherwise it is a
 * no-op monitor that is never given the listener.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class ConnectivityMonitorFactory implements MonitorFactory {
    @Override
    public ConnectivityMonitor create(Context context,
                                      ConnectivityMonitor.Listener listener) {
        final int res = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_NETWORK_STATE");

        boolean hasPermission = res == PackageManager.PERMISSION_GRANTED;
        // The decision is logged only when debug logging is enabled for this tag.
        if (Log.isLoggable("ConnectivityMonitor", Log.DEBUG)) {
            Log.d("ConnectivityMonitor", hasPermission
                    ? "ACCESS_NETWORK_STATE permission granted, registering connectivity monitor" :
                        "ACCESS_NETWORK_STATE permission missing, cannot register connectivity monitor");
        }

        return hasPermission ?
                new NetworkCallbackMonitor(context, listener) :
                new NoOpConnectivityMonitor();
    }
}
