/*
 * Wraps a screen-off time as a one-argument function the event bus applies to each listener. The
 * Object overload casts its argument to AppLifecycleListener and returns Unit for Function1.
 */
package ai.belmetor.core.lifecycle;

import unnamed.AppLifecycleListener;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ScreenOffAction extends Lambda implements Function1 {
    public final long timestamp;

    public ScreenOffAction(long timestamp) {
        super(1);
        this.timestamp = timestamp;
    }

    public final void invoke(AppLifecycleListener cb) {
        // Screen-off goes to onScreenOff, even while the app is in the background.
        cb.onScreenOff(timestamp);
    }

    @Override
    public Object invoke(Object o) {
        invoke((AppLifecycleListener) o);
        return Unit.INSTANCE;
    }
}
