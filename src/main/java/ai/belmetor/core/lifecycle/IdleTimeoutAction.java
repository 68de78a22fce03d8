/*
 * Wraps the idle-timeout time as a one-argument function applied to each listener by the event
 * bus. The Object overload casts its argument to AppLifecycleListener and returns Unit.
 */
package ai.belmetor.core.lifecycle;

import unnamed.AppLifecycleListener;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class IdleTimeoutAction extends Lambda implements Function1 {
    public final long timestamp;

    public IdleTimeoutAction(long timestamp) {
        super(1);
        this.timestamp = timestamp;
    }

    public final void invoke(AppLifecycleListener cb) {
        // Calls onBackground, the same callback as BackgroundTrimAction, with the timeout's time.
        cb.onBackground(timestamp);
    }

    @Override
    public Object invoke(Object o) {
        invoke((AppLifecycleListener) o);
        return Unit.INSTANCE;
    }
}
