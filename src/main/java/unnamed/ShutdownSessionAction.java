/*
 * Zero-argument Kotlin function that calls SessionManager.shutdown() when invoked and returns
 * UnitResult, so the session can be registered as a shutdown hook.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ShutdownSessionAction extends Lambda implements Function0 {
    public final SessionManager session;

    public ShutdownSessionAction(SessionManager session) {
        super(0);
        this.session = session;
    }

    public final void execute() {
        session.shutdown();
    }

    @Override
    public Object invoke() {
        execute();
        return UnitResult.INSTANCE;
    }
}
