package ai.belmetor.library.diagnostics;

import ai.belmetor.library.util.BelmetorSDKLogger;

/**
 * The SDK's own non-fatal errors: they are logged and never reach the app.
 */
public final class IBGDiagnostics {
    private IBGDiagnostics() {
    }

    public static void logEvent(String event) {
        BelmetorSDKLogger.v("BELMETOR-Diagnostics", "event: " + event);
    }

    public static void reportNonFatal(Throwable throwable, String message) {
        BelmetorSDKLogger.e("BELMETOR-Diagnostics", message, throwable);
    }

    public static void reportNonFatalAndLog(Throwable throwable, String message, String tag) {
        BelmetorSDKLogger.e(tag, message, throwable);
    }
}
