package ai.belmetor.core.lifecycle;

import unnamed.AppLifecycleListener;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Runs for each listener when UI_HIDDEN moves the app to the background.
 */
public final class BackgroundTrimAction extends Lambda implements Function1 {
    public final long timestamp;

    public BackgroundTrimAction(long timestamp) {
        super(1);
        this.timestamp = timestamp;
    }

    public final void invoke(AppLifecycleListener cb) {
        // Uses onBackground, the same callback as IdleTimeoutAction, so listeners get both
        // background paths alike.
        cb.onBackground(timestamp);
    }

    @Override
    public Object invoke(Object o) {
        invoke((AppLifecycleListener) o);
        return Unit.INSTANCE;
    }
}
