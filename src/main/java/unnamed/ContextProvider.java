/*
 * Supplies the application context on each call by delegating to the registry, which reads it
 * afresh every time rather than storing it.
 */
package unnamed;

import android.content.Context;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ContextProvider extends Lambda implements Function0 {
    public static final ContextProvider INSTANCE = new ContextProvider();

    public ContextProvider() {
        super(0);
    }

    @Override
    public final Context invoke() {
        return ServiceRegistry.INSTANCE.getContext();
    }
}
