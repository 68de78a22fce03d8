/*
 * Loads the user's playlists, orders them and publishes them as LiveData, and starts playback of a
 * chosen playlist. Refreshes are triggered by the connection-state LiveData, the offline-episode
 * playlist LiveData and a local "playlists_update" broadcast, but they load only while started is
 * true, between onResume and onPause. A request made outside that window is kept in pendingRefresh
 * and run on the next onResume. Order is either alphabetical or a custom id list stored in
 * PodcastSettings: reorderPlaylists writes that list, and sortPlaylists applies it and appends new
 * ids.
 */
package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.playlist.model.ExtPlaylistInfo;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class PlaylistViewModel extends ServiceViewModel implements androidx.lifecycle.DefaultLifecycleObserver {

    /** The playlists to show, whether only offline ones are shown, and whether any playlist exists. */
    public static class PlaylistSnapshot {
        public List<ExtPlaylistInfo> playlists;
        public boolean filtered;
        public boolean hasPlaylists;

        public PlaylistSnapshot(List<ExtPlaylistInfo> playlists, boolean filtered, boolean hasPlaylists) {
            this.playlists = playlists;
            this.filtered = filtered;
            this.hasPlaylists = hasPlaylists;
        }

        public List<ExtPlaylistInfo> getPlaylists() {
            return playlists;
        }

        public boolean isFiltered() {
            return filtered;
        }

        public boolean hasPlaylists() {
            return hasPlaylists;
        }
    }

    /**
     * Latest load result; it is set with postValue, so it can be written from any thread and is
     * delivered to observers later on the main thread.
     */
    public final androidx.lifecycle.MutableLiveData<DbResult<PlaylistSnapshot>> playlistsData = new androidx.lifecycle.MutableLiveData<>();
    /**
     * One-off playback failures, each wrapped in an ErrorEvent.
     */
    public final androidx.lifecycle.MutableLiveData<ErrorEvent<PlaylistPlayError>> playbackState = new androidx.lifecycle.MutableLiveData<>();
    /**
     * Full, unfiltered list from the last successful load, null before one; sortedPlaylistIds and
     * reorderPlaylists read it.
     */
    public List<ExtPlaylistInfo> playlists;
    /**
     * Connection changes trigger a refresh because refreshPlaylists reads the connection state to
     * choose the offline list.
     */
    public final androidx.lifecycle.Observer<Boolean> playerStateObserver = (n) -> {
        refreshPlaylists();
    };
    public final androidx.lifecycle.Observer<Void> refreshObserver = value -> {
        refreshPlaylists();
    };
    /**
     * Both sources are kept so onCleared can remove the observers; observeForever is not tied to a
     * lifecycle, so the observers stay registered until they are removed.
     */
    public final androidx.lifecycle.LiveData playerStateData;
    public final androidx.lifecycle.LiveData sourceData;
    /**
     * True between onResume and onPause; refreshPlaylists loads only while this is set.
     */
    public boolean started;
    /**
     * Set by a refresh requested while not started; onResume clears it and runs one refresh.
     */
    public boolean pendingRefresh;
    public final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshPlaylists();
        }
    };

    public PlaylistViewModel(Application application) {
        super(application);
        playerStateData = ConnectionStateRepository.getInstance().connectedState();
        // observeForever delivers the current value at once if one is set, so refreshPlaylists can
        // run here before any onResume; that call only sets pendingRefresh.
        playerStateData.observeForever(playerStateObserver);

        sourceData = OfflineEpisodeRepository.getInstance(application).getPlaylistLiveData();
        sourceData.observeForever(refreshObserver);

        // Any component can force a reload by sending the "playlists_update" action through
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(updateReceiver, new IntentFilter("playlists_update"));
    }

    @Override
    public void onPause(androidx.lifecycle.LifecycleOwner owner) {
        // Refresh requests from now on are only recorded until onResume.
        started = false;
    }

    /**
     * Loads the playlist through the search service and gives the callback its current episode id.
     * The callback gets null when the model is null or the load fails, so callers must treat null
     * as nothing to play.
     */
    public final void loadFirstEpisode(PlaylistInfo playlist, Consumer<String> callback) {
        getSearchService().loadPlaylist(
                playlist.getId(),
                createCancellationFlag(),
                (model) -> {
                    if (model != null) {
                        callback.accept(model.getCurrentEpisodeId());
                    } else {
                        callback.accept(null);
                    }
                },
                (error) -> {
                    // The playlist's getType value labels the failed playlist in the log.
                    DebugLogger.error("PodcastGuru",
                            "Error loading playlist " + playlist.getType(), (Throwable) error);
                    callback.accept(null);
                });
    }

    /**
     * Returns a new mutable list, so reorderPlaylists can set and add on it. In ALPHABETICAL mode
     * the list is built from the cached playlists without reserved ids, sorted by getType text; in
     * any other mode it is a copy of the stored order.
     */
    public final List<String> sortedPlaylistIds() {
        PodcastSettings settings = getRepository();
        if (settings.getEpisodeSortOrder() == PodcastSettings.EpisodeSortOrder.ALPHABETICAL) {
            // Nothing is cached yet, so a reorder made now starts from an empty order.
            if (playlists == null || playlists.isEmpty()) {
                return new ArrayList<>();
            }
            List<ExtPlaylistInfo> alphaSorted = playlists.stream()
                    .filter(p -> !PlaylistModel.RESERVED_NAMES.contains(p.getId()))
                    .collect(Collectors.toList());
            Collator collator = Collator.getInstance();
            // SECONDARY strength ignores case differences but still tells accented letters apart.
            collator.setStrength(Collator.SECONDARY);
            // Objects.toString with "" turns a null getType into empty text, so the compare does
            // not fail on it.
            alphaSorted.sort((p1, p2) -> collator.compare(Objects.toString(p1.getType(), ""),
                    Objects.toString(p2.getType(), "")));
            return alphaSorted.stream().map(PlaylistInfo::getId).collect(Collectors.toCollection(ArrayList::new));
        } else {
            return new ArrayList<>(Arrays.asList(settings.getPlaylistOrder()));
        }
    }

    public androidx.lifecycle.LiveData getPlaybackState() {
        return playbackState;
    }

    public androidx.lifecycle.LiveData getPlaylists() {
        return playlistsData;
    }

    public void refreshPlaylists() {
        if (!started) {
            pendingRefresh = true;
            return;
        }
        // Connectivity is read once, before the load, and the same value picks the list and
        // becomes the snapshot's filtered flag.
        boolean offline = !ConnectionStateRepository.getInstance().isConnected();

        getSearchService().loadExtendedPlaylistInfos(
                offline,
                createCancellationFlag(),
                (PlaylistRepository.LoadResult result) -> {

                    // Keep the full list; sorting and reordering work on it
                    this.playlists = result.getFirst();

                    List<ExtPlaylistInfo> playlistInfos;

                    // When offline, show only the playlists available offline
                    if (offline) {
                        playlistInfos = result.getSecond();
                    } else {
                        playlistInfos = result.getFirst();
                    }
                    // Taken from the full list, so it can be true even when the offline list shown
                    // is empty.
                    boolean hasPlaylists = !result.getFirst().isEmpty();

                    // Sort in the order the user chose
                    sortPlaylists(playlistInfos);

                    // The list sorted in place is the one placed in the snapshot.
                    playlistsData.postValue(DbResult.success(new PlaylistSnapshot(playlistInfos, offline, hasPlaylists)));
                },
                (error) -> {
                    // A failure replaces the posted snapshot, while the cached playlists field
                    // keeps its last value.
                    playlistsData.postValue(DbResult.failure((Throwable) error));
                });
    }

    /**
     * Plays the given playlist, starting from its current or first episode.
     */
    public void playPlaylist(PlaylistInfo playlist) {
        // Three steps chained through callbacks: find the first episode id, load that one episode,
        // then start audio playback and load the playlist into PlaylistEngine from that id. Each
        // failure posts one ErrorEvent and stops there.
        loadFirstEpisode(playlist, (firstId) -> {
            if (firstId == null) {
                DebugLogger.error("PodcastGuru",
                        "Can't play: no current/first episode for playlist " + playlist.getType());
                playbackState.postValue(new ErrorEvent<>(PlaylistPlayError.NO_EPISODES));
            } else {
                // Store the episode id on the playlist before starting playback
                playlist.setTitle(firstId);

                // Only the single episode id is requested.
                getPlaybackService().loadEpisodesFromIdsAndSort(
                        Collections.singletonList(firstId),
                        true,
                        createCancellationFlag(),
                        (result) -> {
                            if (!result.isSuccess()) {
                                DebugLogger.error("PodcastGuru", "Erroring playing a playlist!", result.getError());
                                playbackState.postValue(new ErrorEvent<>(PlaylistPlayError.UNKNOWN_ERROR));
                            } else {
                                List<Episode> episodes = (List<Episode>) result.getData();
                                // A successful but empty result means the id matched no stored
                                // episode.
                                if (episodes.isEmpty()) {
                                    DebugLogger.error("PodcastGuru", "Can't play playlist: no episode with id " + firstId);
                                    playbackState.postValue(new ErrorEvent<>(PlaylistPlayError.UNKNOWN_ERROR));
                                } else {
                                    Episode firstEpisode = episodes.get(0);
                                    DebugLogger.debug("PodcastGuru", "starting episode from playPlaylist");
                                    PodcastHelper.startAudioPlayback(getAppContext(), firstEpisode, false, false, true);
                                    // The engine loads the playlist by its id and is given firstId
                                    // as the episode to use.
                                    PlaylistEngine.getInstance(getAppContext()).loadPlaylistFromId(playlist.getId(), firstId, false, null);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Saves a new custom order from the given list. The first item and reserved ids are dropped,
     * the remaining ids fill the positions those ids held in the current order, and ids that found
     * no position are appended. When playlists are cached, ids not among them are removed; the
     * order is then saved and the mode is set to USER_CUSTOM.
     */
    public void reorderPlaylists(List<? extends PlaylistInfo> playlistsInNewOrder) {
        List<String> currentOrderedPlaylistsIncludingRealFake = sortedPlaylistIds();

        // skip(1) leaves the first item out of the saved order, whatever it is.
        List<String> currentListOfRealPlaylistIds = playlistsInNewOrder.stream()
                .skip(1)
                .map(PlaylistInfo::getId)
                .filter(playlistId -> !PlaylistModel.RESERVED_NAMES.contains(playlistId))
                .collect(Collectors.toList());

        // Put the reordered ids into the slots the same ids take in the stored order
        Set<String> setOfCurrentUserListIds = new HashSet<>(currentListOfRealPlaylistIds);

        // Example: current order [a, R, b, c] with R reserved, and new list [x, c, a], give user
        // ids [c, a]; position 0 (a) takes c, R and b stay, position 3 (c) takes a, giving [c, R,
        // b, a].
        int currentListOfRealPlaylistIdsIndex = 0;
        for (int i = 0; i < currentOrderedPlaylistsIncludingRealFake.size() &&
                currentListOfRealPlaylistIdsIndex < currentListOfRealPlaylistIds.size(); i++) {

            String id = currentOrderedPlaylistsIncludingRealFake.get(i);
            if (setOfCurrentUserListIds.contains(id)) {
                currentOrderedPlaylistsIncludingRealFake.set(i, currentListOfRealPlaylistIds.get(currentListOfRealPlaylistIdsIndex));
                currentListOfRealPlaylistIdsIndex++;
            }
        }

        // Then append the ids that did not fit into a slot
        while (currentListOfRealPlaylistIdsIndex < currentListOfRealPlaylistIds.size()) {
            // Ids that were not in the current order end up here, at the end.
            currentOrderedPlaylistsIncludingRealFake.add(currentListOfRealPlaylistIds.get(currentListOfRealPlaylistIdsIndex));
            currentListOfRealPlaylistIdsIndex++;
        }

        // With no cached playlists this filter is skipped and every id is kept.
        if (playlists != null && !playlists.isEmpty()) {
            Set<String> setOfCurrentlyDisplayedPlaylists =
                    playlists.stream().map(PlaylistInfo::getId).collect(Collectors.toSet());
            currentOrderedPlaylistsIncludingRealFake =
                    currentOrderedPlaylistsIncludingRealFake.stream()
                            .filter(setOfCurrentlyDisplayedPlaylists::contains)
                            .collect(Collectors.toList());
        }

        PodcastSettings settings = getRepository();
        // No refresh is started here; the new order is applied by sortPlaylists on the next
        // refresh.
        settings.setPlaylistOrder(currentOrderedPlaylistsIncludingRealFake);
        settings.setEpisodeSortOrder(PodcastSettings.EpisodeSortOrder.USER_CUSTOM);
    }

    public void sortAlphabetically() {
        PodcastSettings settings = getRepository();
        settings.setEpisodeSortOrder(PodcastSettings.EpisodeSortOrder.ALPHABETICAL);
        // Switches the mode, then reloads at once so the list is re-sorted through sortPlaylists.
        refreshPlaylists();
    }

    /**
     * Sorts infos in place by a rank map in which a higher rank comes first. The ids offline,
     * favorites and history get 1 to 3, and the id stored under playlist_id_pref gets 4, so the
     * order is that id, history, favorites, offline. In USER_CUSTOM mode the other ids rank by the
     * stored order; in any other mode they tie at Integer.MIN_VALUE and fall back to getType text
     * order.
     */
    public void sortPlaylists(List<ExtPlaylistInfo> infos) {
        String id = Prefs.getString(getAppContext(), "playlist_id_pref", null);

        // Fixed playlists rank first; a higher value sorts earlier
        Map<String, Integer> idToPosition = new HashMap<>();
        idToPosition.put("offline", 1);
        idToPosition.put("favorites", 2);
        idToPosition.put("history", 3);
        if (id != null) {
            // If the preference names one of the fixed ids, that id is raised to 4.
            idToPosition.put(id, 4);
        }

        PodcastSettings settings = getRepository();

        if (settings.getEpisodeSortOrder() == PodcastSettings.EpisodeSortOrder.USER_CUSTOM) {
            ArrayList<String> listOfTagNames = new ArrayList<>(Arrays.asList(settings.getPlaylistOrder()));

            // Stored ids rank by their place in the stored order, counting down from 0
            int currentId = 0;
            for (String tagName : listOfTagNames) {
                // Fixed ids in the stored order keep their positive rank and do not use up a rank
                // number.
                if (!idToPosition.containsKey(tagName)) {
                    idToPosition.put(tagName, currentId);
                    currentId--;
                }
            }

            // Whether a playlist is missing from the stored order
            boolean needToPersistSort = false;

            // Example: stored order [b, a] gives b 0 and a -1; a new playlist c gets -2 and is
            // appended, so the result is the fixed ids, then b, a, c.
            for (ExtPlaylistInfo playlistInfo : infos) {
                String playlistId = playlistInfo.getId();
                if (!idToPosition.containsKey(playlistId)) {
                    listOfTagNames.add(playlistId);
                    idToPosition.put(playlistId, currentId);
                    currentId--;
                    needToPersistSort = true;
                }
            }

            // The order is written back only when ids were appended, so later sorts keep the new
            // ids in place.
            if (needToPersistSort) {
                settings.setPlaylistOrder(listOfTagNames);
            }

            infos.sort((a, b) -> {
                // Every id in infos got a rank in the loop above, so the default is not reached
                // here.
                int ida = idToPosition.getOrDefault(a.getId(), Integer.MIN_VALUE);
                int idb = idToPosition.getOrDefault(b.getId(), Integer.MIN_VALUE);

                // The arguments are reversed so higher ranks sort first; Integer.compare avoids
                // the overflow that subtraction could hit near MIN_VALUE.
                return Integer.compare(idb, ida);
            });
        } else {
            Collator collator = Collator.getInstance();
            collator.setStrength(Collator.SECONDARY); // ignore case
            infos.sort((p1, p2) -> {
                Integer id1 = idToPosition.getOrDefault(p1.getId(), Integer.MIN_VALUE);
                Integer id2 = idToPosition.getOrDefault(p2.getId(), Integer.MIN_VALUE);
                // equals compares the boxed values; == on Integer objects outside the small cached
                // range could report equal ranks as different.
                if (!id1.equals(id2)) {
                    return Integer.compare(id2, id1);
                }
                // Equal ranks, including every non-fixed playlist at MIN_VALUE, are ordered by
                // getType text, ignoring case.
                return collator.compare(Objects.toString(p1.getType(), ""),
                        Objects.toString(p2.getType(), ""));
            });
        }
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Removes the forever observers and the receiver registered in the constructor; otherwise
        // they would keep this ViewModel reachable after it is cleared.
        playerStateData.removeObserver(playerStateObserver);
        sourceData.removeObserver(refreshObserver);

        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume(androidx.lifecycle.LifecycleOwner owner) {
        started = true;
        // Runs the one refresh skipped while paused; several skipped requests collapse into this
        // one.
        if (pendingRefresh) {
            pendingRefresh = false;
            refreshPlaylists();
        }
    }

    /**
     * NO_EPISODES: the playlist gave no current or first episode id; UNKNOWN_ERROR: the episode
     * load failed or returned no episode.
     */
    public enum PlaylistPlayError {
        NO_EPISODES,
        UNKNOWN_ERROR
    }
}
