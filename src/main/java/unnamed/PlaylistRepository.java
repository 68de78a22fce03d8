package unnamed;

import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;

import java.util.List;
import java.util.function.Consumer;

import unnamed.Callbacks.ErrorCallback;
import unnamed.Callbacks.SuccessCallback;

/**
 * Load and change operations report results through the callbacks they are given, while the
 * getters below return values directly.
 */
public interface PlaylistRepository {

    /**
     * Pairs two raw lists, so element types are not checked at compile time.
     */
    class LoadResult {
        public final List first;
        public final List second;

        public LoadResult(List first, List second) {
            this.first = first;
            this.second = second;
        }

        public List getFirst() {
            return first;
        }

        public List getSecond() {
            return second;
        }
    }

    /**
     * Unchecked exception that carries no message or cause.
     */
    class LimitExceededException extends RuntimeException {}

    /**
     * Unlike the other loaders, this takes no error callback, so failures have no channel in this
     * signature.
     */
    void loadAll(Cancelable cancelable, Consumer successCallback);
    void loadAllPlaylists(Cancelable cancelable, SuccessCallback successCallback, ErrorCallback errorCallback);
    void loadRecent(Cancelable cancelable, SuccessCallback successCallback, ErrorCallback errorCallback);
    void loadPlaylists(boolean includeDownloaded, Cancelable cancelable, SuccessCallback successCallback, ErrorCallback errorCallback);
    void loadCurrent(String urlOrFeed, Cancelable cancelable, SuccessCallback successCallback, ErrorCallback errorCallback);

    /**
     * Returns directly instead of through a callback.
     */
    PlaylistModel getPlaylist(String playlistId);

    void loadInfo(String playlistId, Cancelable cancelable, SuccessCallback successCallback, ErrorCallback errorCallback);

    void loadPlaylist(String playlistId, Cancelable cancelable, SuccessCallback<PlaylistModel> successCallback, ErrorCallback<ApiError> errorCallback);
    void loadEpisodes(String playlistId, Cancelable cancelable, SuccessCallback successCallback, ErrorCallback errorCallback);
    void loadEpisodesFor(String playlistId, Cancelable cancelable, SuccessCallback successCallback, ErrorCallback errorCallback);

    void updateCurrentEpisodeId(String playlistId, String episodeId, Cancelable cancelable, Runnable action);
    void addToHistory(Episode episode, Cancelable cancellable, Consumer<ApiError> onFinish);

    ItemWrapper getItemWrapper(String playlistId);

    void getCustomPlaylistCount(Cancelable cancellable, SuccessCallback<Integer> onSuccess, ErrorCallback onError);

    int getAgeLimit(String playlistId);

    int getNumberLimit(String playlistId);

    long getAgeLimitLastSaveTime(String playlistId);

    long getNumberLimitLastSaveTime(String playlistId);

    void addEpisodes(String playlistId, List episodes, Cancelable cancelable, Consumer success);

    void deletePlaylist(String playlistId, Cancelable cancelable, SuccessCallback successCallback, ErrorCallback errorCallback);
    int indexOfPlaylist(String playlistId);
    void setSortOrder(String playlistId, int sortOrder);
    void removePlaylist(String playlistId, Cancelable cancelable, Consumer onSuccess);
    void setEpisodes(String playlistId, List episodes, Cancelable cancelable, Consumer onSuccess);
    void updatePlaylist(PlaylistInfo playlistbase, List episodes, Cancelable cancelable, Consumer callback);
    void savePlaylist(PlaylistModel playlistModel, Cancelable cancelable, Consumer<Throwable> callback);


    /**
     * Raw list; the element type is not declared.
     */
    List getAllIds();

    int getEpisodeCount(String playlistId);
    long getLastUpdated(String playlistId);
    /**
     * The only setter that takes success and error callbacks.
     */
    void setEnabled(String playlistId, boolean enabled, Cancelable cancelable, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback);
    long getTimestamp(String playlistId);
    void clearPlaylist(String playlistId);
    void setPosition(String playlistId, int position);
}
