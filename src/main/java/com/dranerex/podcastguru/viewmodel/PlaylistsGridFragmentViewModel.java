/*
 * Backs a grid of playlists: it loads them through the playlist loader, orders them by a fixed
 * rank and publishes the outcome as a success or error result in a LiveData. Reloads are triggered
 * by connectivity changes, repository data-change events and a local "playlists_update" broadcast,
 * but they run only while the lifecycle owner is started; otherwise one deferred reload is
 * remembered and run on the next onStart. Playing a playlist chains three asynchronous steps:
 * fetch the playlist's current episode id, ask the player for that episode, then start it and mark
 * the playlist as current.
 */
package com.dranerex.podcastguru.viewmodel;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import async.AsyncError;
import async.AsyncOperation;

import base.BaseViewModel;

import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.playlist.model.ExtPlaylistInfo;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;
import com.dranerex.podcastguru.repository.PlaylistLoader;
import com.dranerex.podcastguru.repository.local.PlaylistRepository;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import logging.AppLog;

import network.ConnectivityHelper;

import playback.EpisodeUtils;

import playlist.PlaylistUpdate;

import prefs.PreferenceHelper;

import result.FinishedUpdateResult;

public class PlaylistsGridFragmentViewModel extends BaseViewModel implements DefaultLifecycleObserver {

    /**
     * Immutable snapshot posted to the UI; hasItems is computed from every playlist, so it can be
     * true while items, which may be the filtered list, is empty.
     */
    public static class PlaylistsData {
        List items;
        boolean online;
        boolean hasItems;

        public PlaylistsData(List items, boolean online, boolean hasItems) {
            this.items = items;
            this.online = online;
            this.hasItems = hasItems;
        }

        public List getItems() {
            return items;
        }

        public boolean isOnline() {
            return online;
        }

        public boolean hasItems() {
            return hasItems;
        }
    }

    private final MutableLiveData playlists;
    private final Observer connectivityObserver;
    private final LiveData connectivityData;
    private final LiveData dataChangedData;
    private final Observer dataChangedObserver;
    private final BroadcastReceiver updateReceiver;

    private AsyncOperation pendingLoad;
    /**
     * Starts false, so any reload requested before the first onStart is only recorded in
     * refreshPending.
     */
    private boolean started;
    private boolean refreshPending;

    public PlaylistsGridFragmentViewModel(@NonNull Application application) {
        super(application);

        playlists = new MutableLiveData<>();

        connectivityObserver = event -> onConnectivityChanged((Boolean) event);
        connectivityData = ConnectivityHelper.getInstance().getConnectivityData();
        // observeForever is not tied to a lifecycle, so these registrations stay live until
        // onCleared removes them; if the LiveData already holds a value it is delivered at once,
        // which here just marks a pending refresh.
        connectivityData.observeForever(connectivityObserver);

        dataChangedObserver = event -> onDataChanged((Void) event);
        dataChangedData = PlaylistRepository.getInstance(application).getDataChanged();
        dataChangedData.observeForever(dataChangedObserver);

        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reload();
            }
        };

        // Registered for the whole life of the view model and released in onCleared.
        LocalBroadcastManager.getInstance(getApplication()).registerReceiver(updateReceiver, new IntentFilter("playlists_update"));
    }

    public void cancelLoad() {
        if (pendingLoad != null) {
            pendingLoad.cancel();
        }
    }

    public LiveData getPlaylists() {
        return playlists;
    }

    public void reload() {
        // Defer the reload until the observer is started again.
        if (!started) {
            refreshPending = true;
            return;
        }

        boolean isOnline = !ConnectivityHelper.getInstance().isOnline();

        getPlaylistLoader().loadPlaylists(isOnline, result -> onPlaylistsLoaded(isOnline, (PlaylistLoader.Result) result), error -> postError((AsyncError) error));
    }

    public void playPlaylist(PlaylistInfo playlist) {
        // If the playlist fetch fails, the callback still runs with null, so playPlaylistEpisode
        // sees the same outcome as a playlist that has no current episode.
        fetchFirstEpisode(playlist, (Consumer<String>) episodeId -> playPlaylistEpisode(playlist, episodeId));
    }

    private void playPlaylistEpisode(PlaylistInfo playlist, String episodeId) {
        if (episodeId == null) {
            AppLog.warn("PodcastGuru", "Can't play: no current/first episode for playlist " +
                    playlist.getName());
            return;
        }

        // Only the one resolved episode id is requested; the success callback receives the
        // resolved Episode objects.
        getPlayer().playEpisodes(Collections.singletonList(episodeId), true, episodes ->
                        playFirstEpisode(playlist, (List<Episode>) episodes),
                error -> logPlayError((AsyncError) error)
        );
    }

    private static void logPlayError(AsyncError error) {
        AppLog.error("PodcastGuru", "Erroring playing a playlist!", error);
    }

    private void playFirstEpisode(PlaylistInfo playlist, List<Episode> episodes) {
        if (episodes.isEmpty()) {
            return;
        }

        Episode episode = episodes.get(0);

        AppLog.info("PodcastGuru", "starting episode from playPlaylist");
        // The episode is started before the playlist is recorded as current.
        EpisodeUtils.startEpisode(getApplication(), episode, false, false);
        EpisodeUtils.setCurrentPlaylist(getApplication(), playlist, false);
    }

    private static void logPlaylistLoadError(PlaylistInfo playlist, Consumer callback, AsyncError error) {
        AppLog.error("PodcastGuru", "Error loading playlist " + playlist.getName(), error);
        // Passing null keeps the callback chain finishing on failure instead of leaving it
        // waiting.
        callback.accept(null);
    }

    private static void deliverEpisodeId(Consumer callback, PlaylistUpdate playlistUpdate) {
        if (playlistUpdate != null) {
            callback.accept(playlistUpdate.getCurrentEpisodeId());
        } else {
            callback.accept(null);
        }
    }

    private void fetchFirstEpisode(PlaylistInfo playlist, Consumer callback) {
        getPlaylistLoader().fetchPlaylist(playlist.getId(),
                playlistUpdate -> deliverEpisodeId(callback, (PlaylistUpdate) playlistUpdate),
                error -> logPlaylistLoadError(playlist, callback, (AsyncError) error)
        );
    }

    private void onPlaylistsLoaded(boolean isOnline, PlaylistLoader.Result result) {
        List list;
        // A true flag selects the filtered list, a false one every playlist.
        if (isOnline) {
            list = result.getFilteredPlaylists();
        } else {
            list = result.getAllPlaylists();
        }

        boolean hasItems = !result.getAllPlaylists().isEmpty();

        sortPlaylists(list);

        // postValue can be called off the main thread; values posted in quick succession may be
        // merged so only the latest reaches observers.
        playlists.postValue(FinishedUpdateResult.success(new PlaylistsData(list, isOnline, hasItems)));
    }

    /**
     * Sorts the given list in place, so the caller's list is reordered. The saved playlist id gets
     * the top rank, ahead of history, favorites and offline. For example, with the saved id "p7",
     * the list [offline, x, history, p7] becomes [p7, history, offline, x].
     */
    public void sortPlaylists(List list) {
        String playlistId = PreferenceHelper.getString(getApplication(), "playlist_id_pref", null);

        // Higher rank sorts first; playlists without a rank go last.
        Map orderMap = new HashMap();
        orderMap.put("offline", 1);
        orderMap.put("favorites", 2);
        orderMap.put("history", 3);
        if (playlistId != null) {
            // If the saved id equals one of the fixed keys, this overwrites its rank with 4.
            orderMap.put(playlistId, 4);
        }

        // List.sort is stable, so unranked playlists, which all compare equal, keep their loaded
        // relative order at the end.
        list.sort((p1, p2)
                -> comparePlaylistOrder(orderMap, (ExtPlaylistInfo) p1, (ExtPlaylistInfo) p2));
    }

    private static int comparePlaylistOrder(Map orderMap, ExtPlaylistInfo p1, ExtPlaylistInfo p2) {
        Integer o1 = (Integer) orderMap.getOrDefault(p1.getId(), -1);
        Integer o2 = (Integer) orderMap.getOrDefault(p2.getId(), -1);
        // Subtracting in reverse gives descending rank: history (3) against favorites (2) yields
        // -1, so history comes first. Ranks are small, so the subtraction cannot overflow.
        return o2 - o1;
    }

    private void postError(AsyncError error) {
        playlists.postValue(FinishedUpdateResult.error(error));
    }

    private void onConnectivityChanged(Boolean online) {
        reload();
    }

    private void onDataChanged(Void event) {
        reload();
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        started = true;

        // Clears the flag before reloading, so several events received while stopped cause only
        // one reload here.
        if (refreshPending) {
            refreshPending = false;
            reload();
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        // Later events will only set refreshPending until the next onStart.
        started = false;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Without these removals the singleton LiveData objects and the broadcast manager would
        // keep references to this cleared view model and keep calling reload on it.
        connectivityData.removeObserver(connectivityObserver);
        dataChangedData.removeObserver(dataChangedObserver);
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(updateReceiver);
    }
}
