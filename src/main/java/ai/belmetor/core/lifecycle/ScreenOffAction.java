package ai.belmetor.core.lifecycle;

import unnamed.PlaybackProgressListener;
import unnamed.iq3;
import unnamed.ok8;
import unnamed.yt2;

/**
 * Runs for each listener on every screen-off broadcast.
 */
public final class ScreenOffAction extends iq3 implements yt2 {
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
        return ok8.a;
    }
}
