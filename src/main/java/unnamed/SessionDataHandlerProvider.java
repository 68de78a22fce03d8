/*
 * Factory for the registry's session data handler; each invoke constructs a new
 * SessionDataHandlerImpl with no arguments, exposed by the registry as SessionDataHandler.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SessionDataHandlerProvider extends Lambda implements Function0 {
    public static final SessionDataHandlerProvider INSTANCE = new SessionDataHandlerProvider();

    public SessionDataHandlerProvider() {
        super(0);
    }

    @Override
    public final SessionDataHandlerImpl invoke() {
        return new SessionDataHandlerImpl();
    }
}
