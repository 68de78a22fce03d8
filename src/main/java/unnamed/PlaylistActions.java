package unnamed;

import com.dranerex.podcastguru.playlist.model.ExtPlaylistInfo;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;

/**
 * Taps on a playlist card: opening the playlist and its play and pause buttons.
 */
public interface PlaylistActions {
    void onPlaylistClick(ExtPlaylistInfo info);

    void onPlayButtonClick(PlaylistInfo info);

    void onPauseButtonClick(PlaylistInfo info);
}
