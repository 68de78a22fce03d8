package unnamed;

import android.content.Context;

import com.dranerex.podcastguru.playlist.model.PlaylistInfo;
import com.dranerex.podcastguru.repository.local.PlaylistRepository;

import java.util.ArrayList;

/**
 * Loads the stored playlists off the main thread for the playlist pickers, leaving out those the
 * filter skips. Nothing is reported once the cancel signal has fired.
 */
public class PlaylistLoader {

    public interface Filter {
        boolean skip(PlaylistInfo playlistInfo);
    }

    public interface Callback {
        void onLoaded(ArrayList playlistInfos);

        void onFailed();
    }

    public static void loadPlaylists(Context context, Cancelable cancelable, Filter filter, Callback callback) {
        AsyncLoader.<ArrayList>execute("load_playlists", context, cancelable, () -> {
            ArrayList<PlaylistInfo> kept = new ArrayList<>();
            for (PlaylistInfo playlistInfo : PlaylistRepository.getPlaylists(context)) {
                if (filter == null || !filter.skip(playlistInfo)) {
                    kept.add(playlistInfo);
                }
            }
            return kept;
        }).execute(callback::onLoaded, error -> callback.onFailed());
    }
}
