/*
 * Factory for the registry's session state holder; each invoke creates a new SessionStateHolder,
 * which getSessionStateHolder returns through the Lazy field.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SessionStateHolderProvider extends Lambda implements Function0 {
    public static final SessionStateHolderProvider INSTANCE = new SessionStateHolderProvider();

    public SessionStateHolderProvider() {
        super(0);
    }

    @Override
    public final SessionStateHolder invoke() {
        return new SessionStateHolder();
    }
}
