/*
 * Returns a fresh platform PlaybackStateEvent.Builder on each call, with nothing preset.
 */
package unnamed;

import android.media.metrics.PlaybackStateEvent;

public abstract class PlaybackStateEventBuilders {
    public static PlaybackStateEvent.Builder createPlaybackStateBuilder() {
        return new PlaybackStateEvent.Builder();
    }
}
