/*
 * Receives Bluetooth link broadcasts. On an ACL connection it stores the current time in
 * milliseconds in the default shared preferences and logs the device name, while a disconnection
 * is only logged.
 */
package com.dranerex.kitchensink.audio;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import unnamed.DebugLogger;

/**
 * Listens for Bluetooth connections and records the time of the last one.
 */
public class BluetoothConnectingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // A null action matches neither check, so the broadcast is ignored.
        if ((action != null) && (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED))) {
            // commit() writes synchronously, so the timestamp is saved before onReceive returns.
            PreferenceManager.getDefaultSharedPreferences(context).edit().
                    putLong("BT_LAST_CONNECTED_TIME_PREF_KEY", System.currentTimeMillis()).
                    commit();
            DebugLogger.d("RBAKitchenSink", "BLUETOOTH: Bluetooth connection detected! " +
                        intent.getStringExtra(BluetoothDevice.EXTRA_NAME));
        }
        if ((action != null) && (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED))) {
            DebugLogger.d("RBAKitchenSink", "BLUETOOTH: Bluetooth connection ended! " +
                    intent.getStringExtra(BluetoothDevice.EXTRA_NAME));
        }
    }
}
