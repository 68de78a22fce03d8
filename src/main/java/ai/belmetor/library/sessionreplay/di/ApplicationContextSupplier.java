/*
 * Exposes the same static application-context getter as a no-argument function reference;
 * DirectoryProviderFactory passes it to SessionReplayDirectoryProvider, so the Context is fetched
 * whenever invoke runs.
 */
package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.Belmetor;

import android.content.Context;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

final class ApplicationContextSupplier extends FunctionReferenceImpl implements Function0 {
    public static final ApplicationContextSupplier instance = new ApplicationContextSupplier();

    public ApplicationContextSupplier() {
        // These arguments describe the reference for naming and equality only and take no part in
        // the call that invoke makes.
        super(0, Belmetor.class, "getApplicationContext", "getApplicationContext()Landroid/content/Context;", 0);
    }

    @Override
    public final Context invoke() {
        return Belmetor.getApplicationContext();
    }
}
