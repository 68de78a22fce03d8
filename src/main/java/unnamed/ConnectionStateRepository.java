/*
 * Tracks device network state in two LiveData values: a connected flag, and a ConnectionType of
 * OFFLINE, NO_WIFI or WIFI. One static instance holds them, and init must create it before
 * getInstance is called. Network events arrive through a default network callback, or through a
 * connectivity-change broadcast receiver when registering that callback throws. Both paths lead to
 * handleConnected, which posts connected=true to the main handler, or to a delayed offline
 * runnable that sets connected=false only if the network is still down ten seconds later.
 * handleConnectionChanged recomputes the type inside a main-handler post, so callback-driven
 * LiveData updates run on the main looper.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;

import java.util.Date;

public class ConnectionStateRepository {

    /**
     * Set only by init; getInstance throws IllegalStateException while it is still null.
     */
    public static ConnectionStateRepository instance;
    public final Context appContext;
    public final androidx.lifecycle.MutableLiveData connected = new androidx.lifecycle.MutableLiveData();
    public final androidx.lifecycle.MutableLiveData connectionType = new androidx.lifecycle.MutableLiveData();
    public final ConnectivityManager connectivityManager;
    public final Handler mainHandler;
    public final android.net.ConnectivityManager.NetworkCallback networkCallback;
    public final Runnable offlineRunnable;
    public final BroadcastReceiver connectivityReceiver;

    /**
     * Shares the class lock with init, so it sees the instance that init stored.
     */
    public static synchronized ConnectionStateRepository getInstance() {
        ConnectionStateRepository i = instance;
        if (i != null) {
            return i;
        }
        throw new IllegalStateException("ConnectionStateRepository not initialized, call init first!");
    }

    public static synchronized void init(Context context) {
        // A second init call is ignored, so the Context from the first call is the one kept.
        if (instance == null) {
            instance = new ConnectionStateRepository(context);
        }
    }

    public ConnectionStateRepository(Context context) {
        networkCallback = new android.net.ConnectivityManager.NetworkCallback() {
            public void onAvailable(Network network) {
                DebugLogger.debug("PodcastGuru", "ConnectivityManager.NetworkCallback: onAvailable");
                // handleConnected removes any pending offline runnable before posting, so a
                // network that returns within the ten-second delay never flips connected to false.
                handleConnected();
                handleConnectionChanged();
            }

            public void onLost(Network network) {
                DebugLogger.debug("PodcastGuru", "ConnectivityManager.NetworkCallback: onLost");
                // Report offline only if no connection comes back within the delay
                mainHandler.postDelayed(offlineRunnable, 10000L);
                // The type is recomputed at once, even though the connected flag waits for the
                // delay.
                handleConnectionChanged();
            }
        };
        offlineRunnable = new Runnable() {
            public void run() {
                // Checks the network again when the delay ends; if it is up, connected is left as
                // it is and only a warning is logged.
                if (!AndroidUtils.isNetworkConnected(appContext)) {
                    connected.setValue(false);
                    DebugLogger.debug("PodcastGuru", "Network connection state changed to: DISCONNECTED");
                    return;
                }
                DebugLogger.warn("PodcastGuru", "Inconsistency: we are connected but the offline runnable is fired!");
            }
        };

        connectivityReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                boolean isConnected = AndroidUtils.isNetworkConnected(appContext);
                DebugLogger.debug("PodcastGuru", "Network connection state changed to: " + isConnected);
                if (isConnected) {
                    handleConnected();
                } else {
                    // Gives the receiver path the same ten-second grace as onLost in the callback
                    // path.
                    mainHandler.postDelayed(offlineRunnable, 10000L);
                }
                handleConnectionChanged();
            }
        };

        // Keeps the application context rather than the passed one, because the static instance
        // outlives any single caller.
        appContext = context.getApplicationContext();
        mainHandler = new Handler(context.getMainLooper());
        // These setValue calls run on the caller's thread, and LiveData requires setValue on the
        // main thread, so init is expected to be called there.
        connectionType.setValue(computeConnectionType(appContext));
        connected.setValue(AndroidUtils.isNetworkConnected(context));

        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager, neither the callback nor the receiver is registered, so
        // both LiveData values keep their initial state.
        if (connectivityManager == null) {
            return;
        }
        try {
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "registerDefaultNetworkCallback failed", e);
            this.appContext.registerReceiver(this.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    /**
     * Example: connected on Wi-Fi gives WIFI; connected otherwise gives NO_WIFI; not connected
     * gives OFFLINE without checking Wi-Fi.
     */
    public static ConnectionType computeConnectionType(Context context) {
        return AndroidUtils.isNetworkConnected(context)
                ? (AndroidUtils.isWifiConnected(context))
                ? (ConnectionType.WIFI)
                : ConnectionType.NO_WIFI
                : ConnectionType.OFFLINE;
    }

    public androidx.lifecycle.LiveData getConnectionTypeState() {
        return connectionType;
    }

    public androidx.lifecycle.LiveData connectedState() {
        return connected;
    }

    public boolean isBackgroundDataAllowed() {
        return connectivityManager.getRestrictBackgroundStatus() != 3;
    }

    public boolean isConnected() {
        // A null LiveData value is reported as not connected.
        if (connected.getValue() != null) {
            return (boolean) connected.getValue();
        }
        return false;
    }

    public final void handleConnectionChanged() {
        mainHandler.post(new Runnable() {
            public void run() {
                ConnectionType type = computeConnectionType(appContext);
                // Only a changed type is set, so observers get no repeat emissions for the same
                // type.
                if (!type.equals(connectionType.getValue())) {
                    DebugLogger.debug("PodcastGuru", "Connection has changed to " + type);
                    connectionType.setValue(type);
                }
            }
        });
    }

    public final void handleConnected() {
        // Records the current date string through BelmetorHelper.putPref on the calling thread,
        // before anything is posted.
        BelmetorHelper.putPref("Last OnConnected At", new Date().toString());
        mainHandler.removeCallbacks(offlineRunnable);
        mainHandler.post(new Runnable() {
            public void run() {
                // Sets true only when not already connected, which avoids a redundant emission to
                // observers.
                if (!isConnected()) {
                    DebugLogger.debug("PodcastGuru", "Network connection state changed to: CONNECTED");
                    connected.setValue(true);
                }
            }
        });
    }

    public enum ConnectionType {
        OFFLINE,
        NO_WIFI,
        WIFI
    }
}
