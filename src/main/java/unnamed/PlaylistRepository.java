/*
 * Declares playlist data operations: most calls take a Cancelable and report back through a
 * success/error callback pair or a Consumer, while a few (content loads, limit getters and
 * setters, getPlaylists) return or store values directly. Limits are kept per playlist id, each
 * with its own last-save time.
 */
package unnamed;

import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.playlist.model.ExtPlaylistInfo;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;

import java.util.List;
import java.util.function.Consumer;

import unnamed.Callbacks.ErrorCallback;
import unnamed.Callbacks.SuccessCallback;

public interface PlaylistRepository {

    /**
     * Holds two untyped lists delivered by loadExtendedPlaylistInfos; the getters return the same
     * references as the public fields, and the constructor stores whatever is passed, null
     * included.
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
     * Unchecked exception carrying no message or fields of its own.
     */
    class LimitExceededException extends RuntimeException {}

    /**
     * Unlike the other loaders, this takes no error callback; failures reach onFinish.
     */
    void loadQueue(Cancelable cancelable, Consumer<ApiError> onFinish);
    void loadPlaylistInfos(Cancelable cancellable, SuccessCallback<List<PlaylistInfo>> onSuccess, ErrorCallback onError);
    void getCustomPlaylistCount(Cancelable cancellable, SuccessCallback<Integer> onSuccess, ErrorCallback onError);
    /**
     * wantSmartPlaylists is the only input besides the cancel handle, and the result arrives as
     * one LoadResult.
     */
    void loadExtendedPlaylistInfos(boolean wantSmartPlaylists, Cancelable cancellable, SuccessCallback<LoadResult> onSuccess, ErrorCallback onError);

    PlaylistModel loadPlaylistContents(String playlistId);
    ItemWrapper loadPlaylistWithEpisodesSync(String playlistId);

    void loadPlaylist(String playlistId, Cancelable cancelable, SuccessCallback<PlaylistModel> successCallback, ErrorCallback errorCallback);
    void loadPlaylistWithEpisodes(String playlistId, Cancelable cancelable, SuccessCallback<ItemWrapper> onSuccess, ErrorCallback onError);
    void loadSmartPlaylistPodcasts(String playlistId, Cancelable cancellable, SuccessCallback<List<String>> onSuccess, ErrorCallback onError);
    void loadExtendedPlaylistInfo(String playlistId, Cancelable cancellable, SuccessCallback<ExtPlaylistInfo> onSuccess, ErrorCallback onError);
    void isFavorite(String episodeId, Cancelable cancellable, SuccessCallback<Boolean> onSuccess, ErrorCallback onError);
    void deleteEpisodes(String playlistId, Cancelable cancellable, SuccessCallback<Void> onSuccess, ErrorCallback onError);

    /**
     * Completion is signalled by a plain Runnable, so no error value reaches the caller.
     */
    void updateCurrentEpisodeId(String playlistId, String episodeId, Cancelable cancelable, Runnable action);
    void addToHistory(Episode episode, Cancelable cancellable, Consumer<ApiError> onFinish);

    /**
     * Age and number limits are read and written per playlist id as ints, and their last save
     * times are read as longs in the methods below.
     */
    int getAgeLimit(String playlistId);
    int getNumberLimit(String playlistId);
    void setAgeLimit(String playlistId, int ageLimit);
    void setNumberLimit(String playlistId, int number);
    long getAgeLimitLastSaveTime(String playlistId);
    long getNumberLimitLastSaveTime(String playlistId);

    void addPodcastsToSmartPlaylist(String playlistId, List<String> podcastIds, Cancelable cancellable, Consumer<ApiError> onFinish);
    void saveSmartPlaylistPodcasts(String playlistId, List<String> podcastIds, Cancelable cancellable, Consumer<ApiError> onFinish);
    /**
     * Reports only a Boolean to onFinish rather than an ApiError.
     */
    void deletePlaylist(String playlistId, Cancelable cancelable, Consumer<Boolean> onFinish);
    void updatePlaylistEpisodes(PlaylistInfo info, List<String> episodeIds, Cancelable cancellable, Consumer<ApiError> onFinish);
    void updatePlaylist(PlaylistModel model, Cancelable cancellable, Consumer<ApiError> onFinish);

    List<PlaylistInfo> getPlaylists();

    /**
     * Counterpart of isFavorite above, with a Void success result.
     */
    void setIsFavorite(String episodeId, boolean isFavorite, Cancelable cancellable, SuccessCallback<Void> onSuccess, ErrorCallback onError);
    /**
     * Takes neither a Cancelable nor a callback.
     */
    void notifyPlaylistChanged(String playlistId);
}
