/*
 * When enabled, the crash goes to CrashBootComponent with the stored context. Then the crash is
 * passed to the default handler that was set when the constructor ran, if there was one.
 */
package unnamed;

import android.content.Context;

/**
 * Records an uncaught exception for sending on the next start, then hands it on to the handler
 * that was installed before.
 */
public final class EnableInstabugsCrashReporterWrapper implements Thread.UncaughtExceptionHandler {
    public final Context context;
    public final boolean enabled;
    public final Thread.UncaughtExceptionHandler previousHandler;

    public EnableInstabugsCrashReporterWrapper(Context context, boolean enabled) {
        // The application context is kept when there is one, so the handler holds no shorter-lived
        // context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.enabled = enabled;
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (enabled) {
            // A failure while recording is logged and swallowed, so the previous handler still
            // receives the crash.
            try {
                CrashBootComponent.INSTANCE.recordCrash(context, thread, throwable);
            } catch (Throwable e) {
                android.util.Log.e("BELMETOR-CR", "Recording the crash failed", e);
            }
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
