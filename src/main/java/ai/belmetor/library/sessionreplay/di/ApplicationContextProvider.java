/*
 * Wraps the SDK's static application-context getter as a no-argument Kotlin function reference, so
 * createMonitoringDirectoryFactory can pass it as a Function0 and the Context is read on each
 * invoke.
 */
package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.Belmetor;

import android.content.Context;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

final class ApplicationContextProvider extends FunctionReferenceImpl implements Function0 {
    public static final ApplicationContextProvider instance = new ApplicationContextProvider();

    public ApplicationContextProvider() {
        // The super arguments only describe the referenced function (arity, owner, name, JVM
        // signature) for the reference's name and equality; invoke calls the getter directly.
        super(0, Belmetor.class, "getApplicationContext", "getApplicationContext()Landroid/content/Context;", 0);
    }

    @Override
    public final Context invoke() {
        return Belmetor.getApplicationContext();
    }
}
