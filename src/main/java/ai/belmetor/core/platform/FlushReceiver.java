/*
 * On any broadcast, if the monitor reports a connection, applies FlushAction to every listener the
 * monitor returns. manager must be set before a broadcast arrives.
 */
package ai.belmetor.core.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.NetworkMonitor;

public final class FlushReceiver extends BroadcastReceiver {
    public NetworkMonitor manager;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (manager.isConnected()) {
            NetworkMonitor.getListeners(manager).forEach(FlushAction.INSTANCE);
        }
    }
}
