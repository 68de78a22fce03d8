/*
 * Shared view model for a playlist screen: it loads the playlist with the id given to
 * setPlaylistId into playlistData, and reports the progress of episode deletion through one-shot
 * actionState events. Reloads are triggered by a local "playlists_update" broadcast naming this
 * playlist, by the offline repository observer, and after deletions, sorts and finished-state
 * changes. The methods d and e toggle the resumed flag, and loadEpisodes defers its work through
 * refreshPending while resumed is false. Most methods read playlistId, so setPlaylistId has to
 * come first. The broadcast receiver is registered in the constructor and unregistered in
 * onCleared.
 */
package com.dranerex.podcastguru.viewmodel;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vallanor.android.http.download.DownloadService;
import com.dranerex.podcastguru.fragment.base.BaseEpisodeListFragment;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;
import com.dranerex.podcastguru.repository.local.PlaylistRepository;

import logging.AppLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import helpers.DownloadChecker;
import helpers.EpisodeUtils;

import base.BaseViewModel;

import async.AsyncError;
import async.AsyncOperation;

import event.ActionEvent;
import event.TaskHelper;

import player.PlayerManager;

import playlists.PlaylistData;
import playlists.PlaylistUpdate;

import update.FinishedUpdateResult;

public class PlaylistFragmentViewModel extends BaseViewModel
                                       implements DefaultLifecycleObserver {

    /**
     * deleteEpisodes posts start before the update runs; removed follows on success and failure on
     * error.
     */
    public enum OperationState {
        none,
        start,
        removed,
        failure
    }

    private final MutableLiveData<PlaylistData> playlistData = new MutableLiveData<>();
    private final MutableLiveData<ActionEvent<OperationState>> actionState = new MutableLiveData<>();
    /**
     * Reloads without forcing only when the broadcast id set is non-null, non-empty and contains
     * this playlist's id; otherwise the broadcast is ignored.
     */
    private final BroadcastReceiver playlistsUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Set<String> updatedPlaylistIds = (Set<String>) intent.getSerializableExtra("playlists_update_playlist_ids");
            if (updatedPlaylistIds != null
                    && !updatedPlaylistIds.isEmpty()
                    && playlistId != null) {
                if (updatedPlaylistIds.contains(playlistId)) {
                    loadEpisodes(false);
                }
            }
        }
    };
    /**
     * Holds the forced flag of the last completed load, or whatever setEpisodesLoaded stored.
     */
    private boolean episodesLoaded;
    private String playlistId;
    /**
     * Kept so unregisterOfflineObserver can hand the same instance back to the repository; it is
     * set only for the "offline" playlist.
     */
    private Observer<Void> offlineObserver;
    /**
     * Only the most recent update and load are kept, so cancelUpdate and cancelLoad affect just
     * the latest operation.
     */
    private AsyncOperation updateOperation;
    private AsyncOperation loadOperation;
    private boolean smartPlaylist;
    /**
     * Starts false, so any load requested before d runs is only marked pending.
     */
    private boolean resumed;
    private boolean refreshPending;

    public PlaylistFragmentViewModel(@NonNull Application application) {
        super(application);
        LocalBroadcastManager.getInstance(getApplication()).registerReceiver(playlistsUpdateReceiver,
                new IntentFilter("playlists_update"));
    }

    private void removeOfflinePlaylist() {
        getPlaylistManager().notifyPlaylistChanged("offline");
    }

    /**
     * Reloads so the list shows what was actually removed before a partial failure, then posts the
     * failure event.
     */
    private void onPlaylistDeleteFailed(@NonNull AsyncError e) {
        loadEpisodes(false);
        actionState.setValue(new ActionEvent<>(OperationState.failure));
        AppLog.error("PodcastGuru", "Failed to delete all selected episodes from playlist", e.getCause());
    }

    private static boolean isNotInSet(@NonNull Set<String> episodeIds,
                                      @NonNull String episodeId) {
        return !episodeIds.contains(episodeId);
    }

    private static boolean matchesEpisodeId(String id, Episode e) {
        return e.getId().equals(id);
    }

    /**
     * Runs after the deletion update succeeds. If this playlist is the player's current one, the
     * player gets the new id list. When the playing episode was deleted, the replacement is looked
     * up by id in the pre-delete data and selected; if none is found, the fragment is told the
     * playlist emptied. Either way the list reloads and a removed event follows.
     */
    private void onEpisodesRemoved(@NonNull PlaylistUpdate playlistUpdate,
                                   boolean currentEpisodeDeleted,
                                   @NonNull PlaylistData playlistData,
                                   String selected,
                                   boolean currentEpisodesDeleted,
                                   @NonNull BaseEpisodeListFragment fragment,
                                   @SuppressWarnings("unused") Void result) {
        if (isCurrentPlaylist()) {
            PlayerManager playerManager = PlayerManager.getInstance(getApplication());
            playerManager.updatePlaylistEpisodes(getApplication(), playlistId, playlistUpdate.getEpisodeIds(), playerManager.getPlaybackState());
            if (currentEpisodeDeleted) {
                Episode selectedEpisode = playlistData.getEpisodes()
                        .stream()
                        .filter(e -> matchesEpisodeId(selected, e))
                        .findFirst()
                        .orElse(null);
                if (selectedEpisode != null) {
                    PlayerManager.getInstance(getApplication()).selectEpisode(getApplication(), selectedEpisode, currentEpisodesDeleted);
                } else {
                    fragment.onPlaylistEmptied();
                }
            }
        }
        AppLog.debug("DEBUGDEBUG", "PG-1364 - Episodes were deleted from the playlist, need to refresh the UX");
        loadEpisodes(false);
        actionState.setValue(new ActionEvent<>(OperationState.removed));
    }

    /**
     * data may be null on an empty result; observers receive it as is.
     */
    private void onPlaylistLoaded(boolean forced,
                                  @Nullable PlaylistData data) {
        episodesLoaded = forced;
        playlistData.setValue(data);
    }

    private static void logLoadError(@NonNull AsyncError error) {
        AppLog.error("PodcastGuru", "Failed to retrieve episode list", error.getCause());
    }

    private void onPlaylistChanged(@SuppressWarnings("unused") Void nix) {
        loadEpisodes(false);
    }

    private void onForcedReload(@SuppressWarnings("unused") Void nix) {
        loadEpisodes(true);
    }

    private static void logSortError(@NonNull AsyncError error) {
        AppLog.error("PodcastGuru", "Failed to update playlist (sorting)", error);
    }

    private void onEpisodesFinishedUpdated(@SuppressWarnings("unused") FinishedUpdateResult nix) {
        loadEpisodes(false);
        getQueueManager().refresh(getApplication(), true);
    }

    /**
     * The null check makes repeated calls harmless, for example from both setPlaylistId and
     * onCleared.
     */
    private void unregisterOfflineObserver() {
        if (offlineObserver != null) {
            PlaylistRepository.getInstance(getApplication()).getUpdates().n(offlineObserver);
            offlineObserver = null;
        }
    }

    public void cancelUpdate() {
        if (updateOperation != null) {
            updateOperation.cancel();
        }
    }

    public void cancelLoad() {
        if (loadOperation != null) {
            loadOperation.cancel();
        }
    }

    /**
     * Only "offline" and "favorites" are handled; any other id does nothing.
     */
    public void clearPlaylist() {
        if (playlistId.equals("offline")) {
            PlaylistRepository.getInstance(getApplication()).clearOfflineEpisodes(this::removeOfflinePlaylist);
        } else if (playlistId.equals("favorites")) {
            getPlaylistManager().clearPlaylist("favorites", null, null);
            getPlaylistManager().notifyPlaylistChanged("favorites");
        }
    }

    /**
     * Returns without action for missing or empty data and for smart playlists. The "offline"
     * branch also touches the repository and download service, but the playlist update below runs
     * for every id in episodes.
     */
    public void deleteEpisodes(@NonNull DownloadService downloadService,
                               @NonNull List<Episode> episodes,
                               @NonNull BaseEpisodeListFragment fragment) {
        PlaylistData data = playlistData.getValue();
        if (data == null ||
            data.getEpisodes().isEmpty()) {
            AppLog.notice("PodcastGuru", "Attempt to delete episodes from an empty playlist or uninitalized playlist");
            return;
        }
        if (data.isSmart()) {
            AppLog.warning("PodcastGuru", "Attempt to delete episodes from a smart playlist");
            return;
        }

        if (playlistId.equals("offline")) {
            // Running downloads are cancelled, the other episodes are deleted
            ArrayList<Episode> notCancelled = new ArrayList<>();
            for (Episode episode : episodes) {
                if (DownloadChecker.isDownloading(downloadService, episode)) {
                    try {
                        downloadService.cancelDownload(episode.getId());
                    } catch (RemoteException e) {
                        AppLog.error("PodcastGuru", "Error canceling download job", e);
                    }
                } else {
                    notCancelled.add(episode);
                }
            }
            if (!notCancelled.isEmpty()) {
                PlaylistRepository.getInstance(getApplication()).deleteEpisodes(notCancelled, null);
            }
        }
        // The next block picks the episode to select after the deletion, plus whether playback
        // state should count as current.
        Set<String> episodeIds = EpisodeUtils.getEpisodeIds(episodes);
        String playing = data.getCurrentEpisodeId();
        boolean currentEpisodeDeleted = episodeIds.contains(playing);
        List<Episode> playlistEpisodes = data.getEpisodes();
        boolean currentEpisodesDeleted;
        String selected = null;
        if (currentEpisodeDeleted) {
            // Select the first remaining episode after the deleted current one
            boolean found = false;
            // For example, with [a, b, c, d], b playing and {b, c} deleted, b sets found, c is
            // skipped and d is selected; with no survivor after b, selected stays null.
            for (int i = 0; i < playlistEpisodes.size(); i++) {
                Episode e = playlistEpisodes.get(i);
                String episodeId = e.getId();
                if (episodeId.equals(playing)) {
                    found = true;
                } else if (found) {
                    if (!episodeIds.contains(episodeId)) {
                        selected = episodeId;
                        break;
                    }
                }
            }
        } else {
            selected = playing;
        }
        // Keeps the ids that are not being deleted, in playlist order; this list goes into the
        // PlaylistUpdate and later to the player.
        List<String> removedEpisodes = data.getEpisodeIds().stream()
                .filter(id -> isNotInSet(episodeIds, id))
                .collect(Collectors.toList());
        // Defaults to true while the fragment is not paused.
        currentEpisodesDeleted = !fragment.isPaused();
        // Fallback when no later episode survived: for example, with [a, b, c], c playing and {c}
        // deleted, the remaining list is [a, b], so b is selected and the flag is forced true.
        if (selected == null &&
            !removedEpisodes.isEmpty()) {
            selected = removedEpisodes.get(removedEpisodes.size() - 1);
            currentEpisodesDeleted = true;
        }
        PlaylistInfo playlistInfo = new PlaylistInfo(data.getId(),
                data.getName(),
                selected,
                new Date(),
                false);
        PlaylistUpdate playlistUpdate = new PlaylistUpdate(playlistInfo,
                removedEpisodes);
        // Posted before the asynchronous update so the UI can show progress until removed or
        // failure arrives.
        actionState.setValue(new ActionEvent<>(OperationState.start));

        // Final copies are needed because the lambda below can only capture effectively final
        // locals.
        final String selected2 = selected;
        final boolean currentEpisodesDeleted2 = currentEpisodesDeleted;
        updateOperation = getPlaylistManager().updatePlaylist(playlistUpdate,
                                (Void nix) ->
                                        onEpisodesRemoved(playlistUpdate,
                                                currentEpisodeDeleted,
                                                data,
                                                selected2,
                                                currentEpisodesDeleted2,
                                                fragment,
                                                nix),
                                (e) -> onPlaylistDeleteFailed(e));
    }

    public LiveData<ActionEvent<OperationState>> getActionState() {
        return actionState;
    }

    public PlaylistData getPlaylist() {
        return playlistData.getValue();
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public LiveData<PlaylistData> getPlaylistData() {
        return playlistData;
    }

    /**
     * Objects.equals keeps this false without throwing when playlistId or the player's id is null.
     */
    public boolean isCurrentPlaylist() {
        return Objects.equals(playlistId, PlayerManager.getInstance(getApplication()).getCurrentPlaylistId());
    }

    public boolean isSmartPlaylist() {
        return smartPlaylist;
    }

    @Override
    public void d(@NonNull LifecycleOwner owner) {
        resumed = true;
        if (refreshPending) {
            refreshPending = false;
            loadEpisodes(false);
        }
    }

    @Override
    public void e(@NonNull LifecycleOwner owner) {
        resumed = false;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Both listeners are removed so the repository and broadcast manager stop calling into
        // this cleared instance.
        unregisterOfflineObserver();
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(playlistsUpdateReceiver);
    }

    /**
     * Removes the episode from the loaded playlist; does nothing before data exists, and the list
     * argument is unused.
     */
    public void deleteDownload(@NonNull List<Episode> episodes, @NonNull Episode episode) {
        PlaylistData data = playlistData.getValue();
        if (data != null) {
            EpisodeUtils.removeEpisodeFromPlaylist(getApplication(), data.getInfo(), episode.getId(), false);
        }
    }

    public void loadEpisodes(boolean forced) {
        // Postpone the reload until the observed lifecycle is active again
        if (!resumed) {
            refreshPending = true;
            return;
        }
        AppLog.debug("DEBUGDEBUG", "PG-1364 - Loading playlist episodes with an AO");
        // The result reaches playlistData through onPlaylistLoaded, and errors are only logged.
        loadOperation = getPlaylistManager().loadPlaylist(playlistId,
                (PlaylistData data) -> onPlaylistLoaded(forced, data),
                (e) -> logLoadError(e));
    }

    public boolean isEpisodesLoaded() {
        return episodesLoaded;
    }

    /**
     * Throws if no playlist was loaded and returns without change for smart playlists; otherwise
     * it marks the playlist as manually ordered.
     */
    public void onEpisodeOrderChanged(@NonNull List<Episode> episodes) {
        PlaylistData data = getPlaylistData().getValue();
        if (data == null) {
            throw new IllegalStateException("We don't have a playlist, that's not good!");
        } else if (isSmartPlaylist()) {
            AppLog.warning("PodcastGuru", "Attempt to change episode order in a smart playlist");
            return;
        }

        getPlaylistPreferences().setManualOrder(playlistId);
        if ("offline".equals(data.getId())) {
            getPlaylistPreferences().setOfflineFilter(false);
        }

        List<Episode> oldEpisodes = data.getEpisodes();
        AppLog.debug("PodcastGuru", "onEpisodeListOrderChanged: sorting playlist episode order");
        if (oldEpisodes.size() != episodes.size()) {
            // Episodes not shown in the reordered list are kept at the end
            HashSet<Episode> visible = new HashSet<>(episodes);
            ArrayList<Episode> newEpisodes = new ArrayList<>(episodes);
            for (Episode episode : oldEpisodes) {
                if (!visible.contains(episode)) {
                    newEpisodes.add(episode);
                }
            }
            data.setEpisodes(newEpisodes);
        } else {
            data.setEpisodes(episodes);
        }

        // Saves the new order without an error callback; on success the player queue is reloaded
        // only when this playlist is the one playing.
        getPlaylistManager().updatePlaylist(data.getInfo(),
                new AsyncOperation.OperationCallback<Void>() {

                    @Override
                    public void onResult(Void aVoid) {
                        refreshCurrentPlaylist(aVoid);
                    }

                    public void refreshCurrentPlaylist(@SuppressWarnings("unused") Void result) {
                        if (Objects.equals(PlayerManager.getInstance(getApplication()).getCurrentPlaylistId(), getPlaylistId())) {
                            PlayerManager.getInstance(getApplication()).reloadQueue(getApplication());
                        }
                    }
                },
                null);
    }

    public void setFinishedState(boolean finished) {
        if ("offline".equals(this.playlistId)) {
            getPlaylistPreferences().setOfflineFinishedState(finished);
        } else {
            getPlaylistPreferences().setFinishedState(finished, this.playlistId);
        }
    }

    public void setEpisodesLoaded(boolean failed) {
        // Stores the argument directly into episodesLoaded.
        this.episodesLoaded = failed;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
        // The offline playlist is loaded through repository updates, which call onPlaylistChanged,
        // so no immediate load happens; other ids load at once.
        if ("offline".equals(this.playlistId)) {
            // Removing any previous observer first keeps a single observer attached even when the
            // id is set twice.
            unregisterOfflineObserver();
            offlineObserver = this::onPlaylistChanged;
            PlaylistRepository.getInstance(getApplication()).getUpdates().j(offlineObserver);
        } else {
            unregisterOfflineObserver();
            loadEpisodes(false);
        }
    }

    public void setSmartPlaylist(boolean smartPlaylist) {
        this.smartPlaylist = smartPlaylist;
    }

    public boolean isPlaylistDownloaded() {
        if ("offline".equals(this.playlistId)) {
            return getPlaylistPreferences().isOfflineDownloaded();
        } else {
            return getPlaylistPreferences().isPlaylistDownloaded(playlistId);
        }
    }

    /**
     * Smart playlists are reloaded with force instead of being sorted. Other playlists are sorted
     * in memory, saved, and then reloaded with force on success, which also marks the episodes as
     * loaded.
     */
    public void sortEpisodes(boolean ascending) {
        PlaylistData data = playlistData.getValue();
        if (data == null) {
            return;
        } else if (data.isSmart()) {
            loadEpisodes(true);
            return;
        } else if ("offline".equals(data.getId())) {
            getPlaylistPreferences().setOfflineFilter(false);
        }

        data.sort(ascending);
        AppLog.debug("PodcastGuru", "sortEpisodes: Sorting playlist episode order");
        updateOperation = getPlaylistManager().updatePlaylist(data.getInfo(),
                                (Void nix) -> onForcedReload(nix),
                                (e) -> logSortError(e));
    }

    public void updateFinishedState(@NonNull List<Episode> episodes, boolean finished) {
        AppLog.debug("PodcastGuru", "Updating playlist episode finished state");
        // Once the repository finishes, the list is reloaded and the player queue refreshed.
        TaskHelper.onComplete(getEpisodeRepository().setFinished(episodes, finished),
                this::onEpisodesFinishedUpdated);
    }
}
