/*
 * Turns each broadcast into one DebugLogger.log call, reading the tag, level, message and an
 * optional Throwable from named extras. A missing string extra gives null, and a missing level
 * gives 0.
 */
package com.dranerex.kitchensink.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.Serializable;

import unnamed.DebugLogger;

/**
 * Passes logging commands from Broadcast to the DebugLogger.
 */
public class LogReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String tag = intent.getStringExtra("key_log_tag");
        int logLevel = intent.getIntExtra("key_log_type", 0);
        String message = intent.getStringExtra("key_log_message");
        Throwable throwable = readThrowable(intent, "key_log_throwable");
        DebugLogger.log(logLevel, tag, message, throwable);
    }

    private static Throwable readThrowable(Intent intent, String key) {
        try {
            Serializable extra;
            // The typed getSerializableExtra exists from Android 13 on; older releases use the
            // untyped form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                extra = intent.getSerializableExtra(key, Throwable.class);
            } else {
                extra = intent.getSerializableExtra(key);
            }
            // A value that is not a Throwable, or a failure while reading it, gives null, so the
            // log call still happens without a throwable.
            return extra instanceof Throwable ? (Throwable) extra : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
