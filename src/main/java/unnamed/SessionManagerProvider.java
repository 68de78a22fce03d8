/*
 * Returns the config Settings from ServiceLocator; AppLaunchTracker wraps the singleton in a Lazy,
 * so the lookup runs on first use.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SessionManagerProvider extends Lambda implements Function0 {
    public static final SessionManagerProvider INSTANCE = new SessionManagerProvider();

    public SessionManagerProvider() {
        super(0);
    }

    @Override
    public final Settings invoke() {
        return ServiceLocator.getConfigStore();
    }
}
