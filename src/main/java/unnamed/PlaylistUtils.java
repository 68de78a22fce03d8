/*
 * Static helpers that send playlist changes to the playlist repository from AppComponents and turn
 * its callback result into a toast. Adding episodes and creating a playlist each pass a callback
 * that receives an error object, or null on success. Only on success do they run the caller's
 * optional listener. Display names come from the playlist id and name, using strings from the
 * application context.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.application.PgApplication;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class PlaylistUtils {

    public static void addEpisodesToPlaylist(Context context, List episodes, PlaylistInfo playlistInfo,
                                             Runnable onEpisodesAddedToPlaylistListener) {
        if (episodes != null) {
            // The third argument is passed as null, and the result arrives in the lambda, where a
            // non-null e means failure. A LimitExceededException cause gets its own message and
            // any other cause gets the general one; both cases log the cause.
            AppComponents.getInstance().getPlaylistRepository(context).updatePlaylistEpisodes(playlistInfo, episodes, null, e -> {
                if (e != null) {
                    if (e.getCause() instanceof PlaylistRepository.LimitExceededException) {
                        Toast.makeText(context, R.string.error_playlist_too_big, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, R.string.error_add_podcast_to_playlist, Toast.LENGTH_LONG).show();
                    }
                    DebugLogger.error("PodcastGuru", "Failed to add podcast to playlist", e.getCause());
                } else {
                    // The playlist_has_updated string is filled with the playlist type through
                    // String.format.
                    Toast.makeText(context, String.format(context.getString(R.string.playlist_has_updated), playlistInfo.getType()), Toast.LENGTH_LONG).show();
                    if (onEpisodesAddedToPlaylistListener != null) {
                        onEpisodesAddedToPlaylistListener.run();
                    }
                }
            });
        } else {
            // A null list is never sent to the repository; the broken contract is reported through
            // SoftAssertions and the listener does not run.
            String err = "Broken contract, episodeIds cannot be null!";
            SoftAssertions.fail(err);
        }
    }

    /**
     * Receives the model built by createPlaylist, and only after the repository callback reports
     * no error.
     */
    public interface PlaylistCreatedListener {
        void onPlaylistCreated(PlaylistModel playlist);
    }

    public static void createPlaylist(Context context, String playlistName, boolean canDelete, PlaylistCreatedListener listener) {
        // The id is the current time in milliseconds, turned into text.
        final PlaylistInfo newPlaylistInfo = new PlaylistInfo(
                String.valueOf(System.currentTimeMillis()),
                playlistName, null, new Date(), canDelete);
        // The playlist starts with no episodes, and this same object is later handed to the
        // listener.
        final PlaylistModel newPlaylist = new PlaylistModel(newPlaylistInfo, new ArrayList<>());
        AppComponents.getInstance().getPlaylistRepository(context).updatePlaylist(newPlaylist, null, e -> {
            if (e != null) {
                DebugLogger.error("PodcastGuru", "Error creating a playlist!", e);
                Toast.makeText(context, R.string.error_db_new_playlist, Toast.LENGTH_SHORT).show();
            } else {
                if (listener != null) {
                    listener.onPlaylistCreated(newPlaylist);
                }
            }
        });
    }

    // Returns the localized name for the default queue, the own name for other queue
    // playlists, or a "based on ..." label otherwise.
    public static String getPlaylistDisplayName(PlaylistModel playlist) {
        Context context = PgApplication.getInstance();
        // A null playlist also gets the localized queue name.
        if (playlist == null) {
            return context.getString(R.string.custom_queue);
        }
        if ("queue".equals(playlist.getPlaylistId())) {
            // a queue named "queue" is shown with the localized name
            if ("queue".equals(playlist.getPlaylistName())) {
                return context.getString(R.string.custom_queue);
            } else {
                // other queue playlists keep their own name
                return playlist.getPlaylistName();
            }
        }
        // Any playlist whose id is not "queue" gets the based_on string, with its name as the
        // format argument.
        return context.getString(R.string.based_on, playlist.getPlaylistName());
    }

    /**
     * Nothing in these helpers calls this listener; onPlaylistUpdated takes the updated info and
     * onUpdateDone takes no arguments.
     */
    public interface PlaylistUpdateListener {
        void onPlaylistUpdated(PlaylistInfo updatedPlaylist);
        void onUpdateDone();
    }
}
