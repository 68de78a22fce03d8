/*
 * Receives notifications when the episode changes, playback starts, or playback speed changes.
 */
package unnamed;

import com.dranerex.podcastguru.model.Episode;

public interface PlaybackListener {
    void onEpisodeChanged(Episode episode);

    void onPlaybackStarted(String id, boolean first, boolean second, int value);

    void onSpeedChanged(float speed);
}
