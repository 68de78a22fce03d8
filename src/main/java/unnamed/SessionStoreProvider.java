/*
 * Returns the internal ErrorLogger2 from ServiceLocator; AppLaunchTracker wraps the singleton in a
 * Lazy, so the lookup waits until first use.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SessionStoreProvider extends Lambda implements Function0 {
    public static final SessionStoreProvider INSTANCE = new SessionStoreProvider();

    public SessionStoreProvider() {
        super(0);
    }

    @Override
    public final ErrorLogger2 invoke() {
        return ServiceLocator.getInternalLogger();
    }
}
