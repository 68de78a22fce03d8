/*
 * Factory for the registry's session metadata handler; each invoke constructs a new
 * SessionMetadataHandlerImpl with no arguments, exposed by the registry as SessionMetadataHandler.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SessionMetadataHandlerProvider extends Lambda implements Function0 {
    public static final SessionMetadataHandlerProvider INSTANCE = new SessionMetadataHandlerProvider();

    public SessionMetadataHandlerProvider() {
        super(0);
    }

    @Override
    public final SessionMetadataHandlerImpl invoke() {
        return new SessionMetadataHandlerImpl();
    }
}
