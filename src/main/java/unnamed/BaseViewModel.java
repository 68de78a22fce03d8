/*
 * Backs a playlist screen. setPlaylistId triggers refresh, which loads the playlist with its
 * episodes through the search service into loaded. show then publishes it to itemsLiveData,
 * dropping completed episodes when showPlayed is off. The list also reloads on a
 * "playlists_update" local broadcast naming this playlist and, for the "offline" list, on each
 * offline repository change; both hooks are registered in the constructor and removed in
 * onCleared. Edits to sort, played marks and deletions write back through the search service or
 * offline repository and then reload.
 */
package unnamed;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dranerex.podcastguru.model.Episode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Episodes of one playlist screen, keyed by playlist id. Reloads requested while the observed
 * lifecycle is not resumed run once on the next resume. Deletions report start, then removed or
 * failure through the delete state.
 */
public class BaseViewModel extends ServiceViewModel implements DefaultLifecycleObserver {

    /**
     * start is set before deletion work begins; removed or failure follows when the repository or
     * playlist update answers, and a reload comes after either.
     */
    public enum DeleteState {
        start,
        removed,
        failure
    }

    public final MutableLiveData<ItemWrapper> itemsLiveData = new MutableLiveData<>();
    public final MutableLiveData<DeleteState> deleteStateLiveData = new MutableLiveData<>();
    /** The playlist as loaded; itemsLiveData holds the shown part of it. */
    public ItemWrapper loaded;
    public String playlistId;
    public boolean smartPlaylist;
    /**
     * True by default, so a fresh screen shows every loaded episode until the UI turns played ones
     * off.
     */
    public boolean showPlayed = true;
    public boolean scrollToTop;
    /**
     * Held from setEpisodesToDelete until deleteSelectedEpisodes, which clears it so one selection
     * is deleted at most once.
     */
    public List<Episode> episodesToDelete;
    /**
     * Starts false, so any refresh before the first onResume is deferred; only onResume and
     * onPause change it.
     */
    public boolean resumed;
    public boolean refreshPending;

    public final BroadcastReceiver playlistsUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra carries the set of changed playlist ids; a broadcast without it, or naming
            // other playlists only, is ignored.
            Set<String> ids = (Set<String>) intent.getSerializableExtra("playlists_update_playlist_ids");
            if (ids != null && playlistId != null && ids.contains(playlistId)) {
                refresh(false);
            }
        }
    };

    /** The "offline" list reloads each time the repository has synced the offline playlist. */
    public final Observer<Object> offlinePlaylistObserver = value -> {
        if ("offline".equals(playlistId)) {
            refresh(false);
        }
    };

    public BaseViewModel(Application application) {
        super(application);
        // observeForever has no lifecycle owner, so this observer and the receiver below stay
        // attached until onCleared removes them.
        getOfflineRepository().getPlaylistLiveData().observeForever(offlinePlaylistObserver);
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(playlistsUpdateReceiver,
                new IntentFilter("playlists_update"));
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
        // Loads at once when resumed, otherwise on the next resume.
        refresh(false);
    }

    public boolean isSmartPlaylist() {
        return smartPlaylist;
    }

    public void setSmartPlaylist(boolean smartPlaylist) {
        this.smartPlaylist = smartPlaylist;
    }

    public LiveData<ItemWrapper> getItemsLiveData() {
        return itemsLiveData;
    }

    public ItemWrapper getItemWrapper() {
        return itemsLiveData.getValue();
    }

    public LiveData<DeleteState> getDeleteStateLiveData() {
        return deleteStateLiveData;
    }

    public OfflineEpisodeRepository getOfflineRepository() {
        return OfflineEpisodeRepository.getInstance(getAppContext());
    }

    public boolean shouldScrollToTop() {
        return scrollToTop;
    }

    public void setScrollToTop(boolean scrollToTop) {
        this.scrollToTop = scrollToTop;
    }

    public void setEpisodesToDelete(List<Episode> episodes) {
        episodesToDelete = episodes;
    }

    /**
     * Played episodes stay in the playlist and are only left out of the shown list.
     */
    public void setShowPlayed(boolean showPlayed) {
        this.showPlayed = showPlayed;
        // Before the first load finishes there is nothing to filter; the next load applies the new
        // flag through show.
        if (loaded != null) {
            show(loaded);
        }
    }

    public final void show(ItemWrapper wrapper) {
        if (showPlayed) {
            itemsLiveData.setValue(wrapper);
            return;
        }
        // A new wrapper is built instead of filtering loaded, so loaded keeps every episode and
        // turning showPlayed back on needs no reload. Example: 5 loaded episodes with 2 complete
        // shows 3.
        List<Episode> unplayed = new ArrayList<>();
        for (Object entry : wrapper.getEntries()) {
            if (!((Episode) entry).isComplete()) {
                unplayed.add((Episode) entry);
            }
        }
        itemsLiveData.setValue(new ItemWrapper(wrapper.getSource(), unplayed));
    }

    /**
     * Without a playlist id there is nothing to load.
     */
    public void refresh(boolean showProgress) {
        if (playlistId == null) {
            return;
        }
        // Only the latest request matters, so repeated calls while paused still give a single
        // reload on resume.
        if (!resumed) {
            refreshPending = true;
            return;
        }
        // The success callback replaces loaded with the fresh playlist; a failure is only logged,
        // so the previous list stays on screen.
        getSearchService().loadPlaylistWithEpisodes(playlistId, createCancellationFlag(),
                wrapper -> {
                    loaded = (ItemWrapper) wrapper;
                    show(loaded);
                },
                error -> DebugLogger.error("PodcastGuru", "Failed to load playlist " + playlistId, (Throwable) error));
    }

    public boolean isNewestFirst() {
        // The sort direction is stored per playlist id in the podcast service.
        return getPodcastService().isSortNewestFirst(playlistId);
    }

    /**
     * Smart playlists are sorted when they are built, so they reload; other playlists are
     * reordered by publication date and the order is saved.
     */
    public void setNewestFirst(boolean newestFirst) {
        getPodcastService().setSortNewestFirst(playlistId, newestFirst);
        if (smartPlaylist || loaded == null) {
            refresh(false);
            return;
        }
        // The loaded playlist is reordered here and then saved with reload set, so the shown list
        // comes from a fresh load afterwards.
        loaded.applySelection(newestFirst);
        savePlaylist(loaded.getSource(), true);
    }

    /**
     * Episodes hidden from the reordered list keep their place after the shown ones.
     */
    public void saveEpisodeOrder(List<Episode> episodes) {
        // Smart playlists have no stored order to save, and nothing can be saved before the first
        // load.
        if (loaded == null || smartPlaylist) {
            return;
        }
        // Example: the playlist holds a,b,c,d and the reordered visible list is c,a with b and d
        // hidden; the loop appends the missing ids, giving c,a,b,d.
        List<String> ids = PodcastHelper.episodeIds(episodes);
        for (String id : loaded.getSource().getEpisodeIds()) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        loaded.getSource().setEpisodeIds(ids);
        // The list already shows the dragged order: saving it doesn't reload the list, so an open selection stays.
        savePlaylist(loaded.getSource(), false);
    }

    public final void savePlaylist(PlaylistModel model, boolean reload) {
        // The callback runs whether or not the save failed: a failure is logged and the reload or
        // player refresh still happens.
        getSearchService().updatePlaylist(model, null, error -> {
            if (error != null) {
                DebugLogger.error("PodcastGuru", "Failed to save playlist " + model.getPlaylistId(), error);
            }
            // With reload set, this screen reloads; otherwise the player is refreshed, and only
            // when it is playing this same playlist.
            if (reload) {
                refresh(false);
            } else if (model.getPlaylistId().equals(PlaylistEngine.getInstance(getAppContext()).getPlaylistId())) {
                // The player takes a dragged order of the playlist it plays.
                PlaylistEngine.getInstance(getAppContext()).refreshPlaylist();
            }
        });
    }

    public void markPlayed(List<Episode> episodes, boolean played) {
        // observeOnce takes a single result of the history update, then reloads so played marks
        // and the showPlayed filter reflect it.
        Subscriptions.observeOnce(AppComponents.getInstance().getPlaybackHistory(getAppContext()).markEpisodesFinished(episodes, played),
                result -> refresh(false));
    }

    public void markAllAsPlayed() {
        if (loaded != null) {
            // Passes every loaded episode, including those hidden by showPlayed.
            markPlayed(loaded.getEntries(), true);
        }
    }

    public void playEpisode(List<Episode> episodes, Episode episode) {
        // The offline list plays by episode id through its own helper; other lists need the loaded
        // playlist, so before the first load a tap does nothing.
        if ("offline".equals(playlistId)) {
            PodcastHelper.playOfflinePlaylist(getAppContext(), episode.getEpisodeId(), false);
        } else if (loaded != null) {
            PodcastHelper.playPlaylistFromEpisode(getAppContext(), loaded.getSource(), episode.getEpisodeId(), false);
        }
    }

    public void deleteSelectedEpisodes() {
        List<Episode> episodes = episodesToDelete;
        // Cleared before deleting so a second call cannot delete the same selection again.
        episodesToDelete = null;
        if (episodes != null) {
            deleteEpisodes(episodes);
        }
    }

    public void deleteAllEpisodes() {
        if ("offline".equals(playlistId)) {
            // The offline list deletes everything through the repository, whose callback sets
            // removed and reloads.
            deleteStateLiveData.setValue(DeleteState.start);
            getOfflineRepository().deleteAllEpisodes(this::onEpisodesRemoved);
        } else if (loaded != null) {
            deleteEpisodes(loaded.getEntries());
        }
    }

    /**
     * Offline episodes are deleted from storage; other playlists drop them from their list.
     */
    public void deleteEpisodes(List<Episode> episodes) {
        // An empty list sets no delete state at all, so the UI never sees a start without a
        // matching end.
        if (episodes.isEmpty()) {
            return;
        }
        deleteStateLiveData.setValue(DeleteState.start);
        if ("offline".equals(playlistId)) {
            // A new list is passed, so later changes to the caller's list don't reach the
            // repository's work.
            getOfflineRepository().deleteEpisodes(new ArrayList<>(episodes), this::onEpisodesRemoved);
            return;
        }
        if (loaded == null) {
            // Without a loaded playlist there is nothing to remove from, so start is followed at
            // once by failure.
            deleteStateLiveData.setValue(DeleteState.failure);
            return;
        }
        PlaylistModel model = loaded.getSource();
        // The ids leave the loaded model before the save, so the local model changes even if the
        // save fails; the refresh in the callback then reloads the stored playlist.
        model.removeEpisodes(PodcastHelper.episodeIds(episodes));
        getSearchService().updatePlaylist(model, null, error -> {
            if (error != null) {
                DebugLogger.error("PodcastGuru", "Failed to delete episodes from playlist " + playlistId, error);
                deleteStateLiveData.setValue(DeleteState.failure);
            } else {
                deleteStateLiveData.setValue(DeleteState.removed);
            }
            refresh(false);
        });
    }

    public final void onEpisodesRemoved() {
        // postValue is used because this runs as the offline repository's callback, and postValue,
        // unlike setValue, may be called off the main thread.
        deleteStateLiveData.postValue(DeleteState.removed);
        refresh(false);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        resumed = true;
        // Runs at most one deferred reload, however many were requested while paused.
        if (refreshPending) {
            refreshPending = false;
            refresh(false);
        }
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        // While paused, refresh only marks a reload as pending.
        resumed = false;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Removes the forever observer and the receiver added in the constructor; left attached,
        // they would keep this view model reachable after it is cleared.
        getOfflineRepository().getPlaylistLiveData().removeObserver(offlinePlaylistObserver);
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(playlistsUpdateReceiver);
    }
}
