package ai.belmetor.core.lifecycle;

import unnamed.PlaybackProgressListener;
import unnamed.iq3;
import unnamed.ok8;
import unnamed.yt2;

/**
 * Runs for each listener when the idle timeout moves the app to the background.
 */
public final class IdleTimeoutAction extends iq3 implements yt2 {
    public final long timestamp;

    public IdleTimeoutAction(long timestamp) {
        super(1);
        this.timestamp = timestamp;
    }

    public final void invoke(PlaybackProgressListener cb) {
        // Calls onProgress, the same callback as BackgroundTrimAction, with the timeout's time.
        cb.onProgress(timestamp);
    }

    @Override
    public Object invoke(Object o) {
        invoke((PlaybackProgressListener) o);
        return ok8.a;
    }
}
