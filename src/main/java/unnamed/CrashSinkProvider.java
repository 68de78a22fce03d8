/*
 * Factory for the registry's crash sink Lazy value; it returns the shared DefaultCrashSink
 * singleton, so no new object is created.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CrashSinkProvider extends Lambda implements Function0 {
    public static final CrashSinkProvider INSTANCE = new CrashSinkProvider();

    public CrashSinkProvider() {
        super(0);
    }

    @Override
    public final DefaultCrashSink invoke() {
        return DefaultCrashSink.INSTANCE;
    }
}
