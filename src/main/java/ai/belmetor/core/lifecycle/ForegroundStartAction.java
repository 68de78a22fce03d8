/*
 * Wraps a foreground-start time as a one-argument function that the event bus applies to each
 * listener. The Object overload casts its argument and returns Unit so the class fits Function1.
 */
package ai.belmetor.core.lifecycle;

import unnamed.AppLifecycleListener;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ForegroundStartAction extends Lambda implements Function1 {
    public final long timestamp;

    public ForegroundStartAction(long timestamp) {
        super(1);
        this.timestamp = timestamp;
    }

    public final void invoke(AppLifecycleListener cb) {
        // The foreground start goes to onForeground, with the time of the start.
        cb.onForeground(timestamp);
    }

    @Override
    public Object invoke(Object o) {
        invoke((AppLifecycleListener) o);
        return Unit.INSTANCE;
    }
}
