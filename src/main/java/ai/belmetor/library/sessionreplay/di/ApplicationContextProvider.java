package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.Belmetor;

import android.content.Context;

import unnamed.MethodReferenceAdapter;
import kotlin.jvm.functions.Function0;

/**
 * Reads the application context on every invoke rather than capturing it at construction. It feeds
 * the monitoring directory factory.
 */
final class ApplicationContextProvider extends MethodReferenceAdapter implements Function0 {
    public static final ApplicationContextProvider instance = new ApplicationContextProvider();

    public ApplicationContextProvider() {
        super(0, Belmetor.class, "getApplicationContext", "getApplicationContext()Landroid/content/Context;", 0);
    }

    @Override
    public final Context invoke() {
        return Belmetor.getApplicationContext();
    }
}
