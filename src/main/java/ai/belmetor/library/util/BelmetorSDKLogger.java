/*
 * Forwards SDK log messages to android.util.Log at the matching priority, with one extra entry
 * that logs the new disk logging level when its settings change.
 */
package ai.belmetor.library.util;

import ai.belmetor.library.model.LoggingSettingsModel;

import android.util.Log;

public final class BelmetorSDKLogger {

    private BelmetorSDKLogger() {
    }

    /**
     * settings must be non-null; its level is only written into a debug message.
     */
    public static void onDiskLoggingSettingsChanged(LoggingSettingsModel settings) {
        d("BELMETOR-Core", "Disk logging level is now " + settings.getLevel());
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * p writes at warning priority, the same as w.
     */
    public static void p(String tag, String message) {
        Log.w(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
