package ai.belmetor.core.lifecycle;

import unnamed.PlaybackProgressListener;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Runs for each registered listener when the app comes to the foreground.
 */
public final class ForegroundStartAction extends Lambda implements Function1 {
    public final long timestamp;

    public ForegroundStartAction(long timestamp) {
        super(1);
        this.timestamp = timestamp;
    }

    public final void invoke(PlaybackProgressListener cb) {
        // The foreground start goes to onProgressEnd, with the time of the start.
        cb.onProgressEnd(timestamp);
    }

    @Override
    public Object invoke(Object o) {
        invoke((PlaybackProgressListener) o);
        return Unit.INSTANCE;
    }
}
