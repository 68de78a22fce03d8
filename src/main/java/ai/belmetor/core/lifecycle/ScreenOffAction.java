package ai.belmetor.core.lifecycle;

import unnamed.PlaybackProgressListener;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Runs for each listener on every screen-off broadcast.
 */
public final class ScreenOffAction extends Lambda implements Function1 {
    public final long timestamp;

    public ScreenOffAction(long timestamp) {
        super(1);
        this.timestamp = timestamp;
    }

    public final void invoke(PlaybackProgressListener cb) {
        // Screen-off goes to onProgressStart, even while the app is in the background.
        cb.onProgressStart(timestamp);
    }

    @Override
    public Object invoke(Object o) {
        invoke((PlaybackProgressListener) o);
        return Unit.INSTANCE;
    }
}
