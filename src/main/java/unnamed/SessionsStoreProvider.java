/*
 * Factory for the registry's sessions store; builds a new SessionsStoreImpl, handed out by
 * getSessionsStore typed as SessionsStore.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SessionsStoreProvider extends Lambda implements Function0 {
    public static final SessionsStoreProvider INSTANCE = new SessionsStoreProvider();

    public SessionsStoreProvider() {
        super(0);
    }

    @Override
    public final SessionsStoreImpl invoke() {
        return new SessionsStoreImpl();
    }
}
