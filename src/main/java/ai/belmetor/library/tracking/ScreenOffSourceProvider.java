/*
 * Lazy initializer for the screen-off source: returns null when no application context exists,
 * otherwise casts the context to Application and gets the monitor from CoreServiceLocator.
 */
package ai.belmetor.library.tracking;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;

import android.app.Application;
import android.content.Context;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class ScreenOffSourceProvider extends Lambda implements Function0 {

    public static final ScreenOffSourceProvider INSTANCE = new ScreenOffSourceProvider();

    public ScreenOffSourceProvider() {
        super(0);
    }

    @Override
    public final ScreenOffEventSource invoke() {
        Context appContext = Belmetor.getApplicationContext();
        if (appContext == null) return null;

        // The cast throws ClassCastException if the context is not an Application instance.
        return CoreServiceLocator.getScreenOffEventMonitor((Application) appContext);
    }
}
