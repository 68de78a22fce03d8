package ai.belmetor.core.lifecycle;

import unnamed.PlaybackProgressListener;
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

    public final void invoke(PlaybackProgressListener cb) {
        // Uses onProgress, the same callback as IdleTimeoutAction, so listeners get both
        // background paths alike.
        cb.onProgress(timestamp);
    }

    @Override
    public Object invoke(Object o) {
        invoke((PlaybackProgressListener) o);
        return Unit.INSTANCE;
    }
}
