/*
 * Backs an up-next episode list. It watches the playlist engine's playlist, loads the matching
 * episodes on a single background thread, trims and filters them, and publishes the visible list
 * through LiveData on the main thread. Edits such as deleting the selected episodes, shuffling or
 * reordering are written back as the queue playlist through the search service, and on success the
 * engine reloads the queue. The shown playlist, the visible list and the ids kept from earlier
 * loads are replaced together on the main thread. onCleared removes the forever observer and stops
 * the executor.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;

import com.dranerex.kitchensink.syndication.DefaultFeedItem;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class UpNextViewModel extends ServiceViewModel {
    /**
     * Playlist behind the list now shown. It is null until the first load completes, and again
     * after a null playlist is applied.
     */
    public PlaylistModel playlist;
    /**
     * Raw list of the episodes chosen in the UI; deleteSelectedEpisodes consumes it and resets it
     * to null.
     */
    public List selectedEpisodes;
    public final androidx.lifecycle.MutableLiveData episodesLiveData = new androidx.lifecycle.MutableLiveData();
    /**
     * Ids carried from one load to the next, so the list keeps starting at the same episode as the
     * current one advances. The set is reset on a switch to another playlist that is not the
     * queue.
     */
    public Set queuedIds = new HashSet<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread runs loads in submission order, so a later load's result is posted
     * after an earlier one's.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public final androidx.lifecycle.Observer playlistObserver = changed -> loadEpisodes((PlaylistModel) changed);
    public final androidx.lifecycle.LiveData playlistLiveData = createRepository().getPlaylistLiveData();

    public UpNextViewModel(Application application) {
        super(application);
        // If a playlist value already exists, observeForever delivers it to the observer at once,
        // which loads it; otherwise an empty list is published here first so observers have a
        // value.
        if (playlistLiveData.getValue() == null) {
            loadEpisodes(null);
        }
        playlistLiveData.observeForever(playlistObserver);
    }

    /**
     * The queue playlist is deleted only when it is the playlist shown, but the engine is stopped
     * in either case.
     */
    public void clearQueue() {
        PlaylistModel playlist = this.playlist;
        if (playlist != null && "queue".equals(playlist.getPlaylistId())) {
            getSearchService().deletePlaylist("queue", null, null);
        }
        createRepository().stop();
    }

    public void deleteSelectedEpisodes() {
        PlaylistModel playlist = this.playlist;
        if (playlist != null && !playlist.getEpisodeIds().isEmpty()) {
            List selected = this.selectedEpisodes;
            if (selected != null && !selected.isEmpty()) {
                List toDelete = this.selectedEpisodes;
                String nextEpisodeId = null;
                // The selection is cleared before the asynchronous update, so a repeated call
                // finds nothing to delete.
                this.selectedEpisodes = null;
                Set deletedIds = PodcastHelper.episodeIdSet(toDelete);
                String currentId = this.playlist.getCurrentEpisodeId();
                boolean currentDeleted = deletedIds.contains(currentId);
                List ids = this.playlist.getEpisodeIds();
                // Example: ids [a,b,c,d], current b, deleted {b,c}: the loop passes b, skips c and
                // picks d. If no episode after the current one survives, nextEpisodeId stays null.
                if (currentDeleted) {
                    // Pick the first remaining episode after the current one
                    boolean pastCurrent = false;
                    for (int i = 0; i < ids.size(); i++) {
                        String id = (String) ids.get(i);
                        if (id.equals(currentId)) {
                            pastCurrent = true;
                        } else if (pastCurrent && !deletedIds.contains(id)) {
                            nextEpisodeId = id;
                            break;
                        }
                    }
                } else {
                    nextEpisodeId = currentId;
                }
                // The surviving ids keep their original order.
                List remainingIds = (List) this.playlist.getEpisodeIds().stream()
                        .filter(id -> !deletedIds.contains(id)).collect(Collectors.toList());
                AudioRepository playerState = AudioRepository.getInstance(getAppContext());
                // Playback continues afterwards unless the player is paused.
                boolean autoPlay = playerState.getState() != PlaybackStateCompat.STATE_PAUSED;
                // Example: ids [a,b,c] with current c deleted: remaining is [a,b], so the next
                // episode is b and playback is forced on.
                if (nextEpisodeId == null && !remainingIds.isEmpty()) {
                    nextEpisodeId = (String) remainingIds.get(remainingIds.size() - 1);
                    autoPlay = true;
                }
                PlaylistInfo info = new PlaylistInfo("queue", getQueueTitle(), nextEpisodeId, new Date(), false);
                PlaylistModel updated = new PlaylistModel(info, remainingIds);
                boolean play = autoPlay;
                // On failure only an error is logged, and both the shown list and the stored
                // playlist stay unchanged.
                getSearchService().updatePlaylist(updated, createCancellationFlag(), (Consumer<ApiError>) error -> {
                    if (error != null) {
                        DebugLogger.error("PodcastGuru", "Failed to delete all selected episodes from playlist",
                                error.getCause());
                        return;
                    }
                    // LiveData.setValue needs the main thread, so this callback is expected to run
                    // there; if no list has been published, this step throws NullPointerException.
                    List episodes = (List) episodesLiveData.getValue();
                    Objects.requireNonNull(episodes);
                    Collection remaining = new ArrayList<>((Collection) episodes);
                    remaining.removeIf((Predicate<Episode>) episode -> deletedIds.contains(episode.getEpisodeId()));
                    episodesLiveData.setValue(remaining);
                    // The engine reloads the saved queue at its new current episode.
                    createRepository().loadPlaylistFromId("queue", updated.getCurrentEpisodeId(),
                            createRepository().isForceAutoplay(), null);
                    // When the current episode was deleted, its replacement is played if it is in
                    // the shown list; otherwise the player is stopped.
                    if (currentDeleted) {
                        String newCurrentId = updated.getCurrentEpisodeId();
                        Episode episode = (Episode) ((List) episodesLiveData.getValue()).stream()
                                .filter(item -> ((Episode) item).getEpisodeId().equals(newCurrentId)).findFirst()
                                .orElse(null);
                        if (episode != null) {
                            createRepository().playEpisode(episode, !play, true);
                            return;
                        }
                        playerState.stop();
                    }
                });
                return;
            }
            DebugLogger.warn("PodcastGuru", "No selected episodes to delete");
            return;
        }
        DebugLogger.warn("PodcastGuru", "Attempt to delete episodes from an empty playlist or uninitalized playlist");
    }

    public androidx.lifecycle.LiveData getEpisodes() {
        return episodesLiveData;
    }

    public PlaylistModel getPlaylist() {
        return playlist;
    }

    public final PlaylistEngine createRepository() {
        return PlaylistEngine.getInstance(getAppContext());
    }

    public final String getQueueTitle() {
        return PlaylistUtils.getPlaylistDisplayName(playlist);
    }

    /**
     * Context, kept ids and the previous playlist are captured on the calling thread; the work
     * runs on the background thread and hands its result to applyPlaylistOnMain.
     */
    public final void loadEpisodes(PlaylistModel playlist) {
        Context context = getAppContext();
        Set recent = new HashSet<>(queuedIds);
        PlaylistModel previous = this.playlist;
        backgroundExecutor.execute(() -> {
            if (playlist == null) {
                applyPlaylistOnMain(null, Collections.EMPTY_LIST, Collections.EMPTY_SET);
                return;
            }
            // Moving to a different playlist drops the kept ids, unless the new playlist is the
            // queue.
            if (previous != null && !previous.getPlaylistId().equals(playlist.getPlaylistId()) && !playlist.getPlaylistId().equals("queue")) {
                recent.clear();
            }
            List episodes = AppComponents.getInstance().getEpisodeRepository(getAppContext())
                    .getEpisodesByIds(playlist.getEpisodeIds());
            String currentId = playlist.getCurrentEpisodeId();
            Iterator iterator = episodes.iterator();
            int start = 0;
            int currentIndex = 0;
            // Counts forward to the current episode's index in the loaded list, or -1 when it is
            // absent.
            while (true) {
                if (!iterator.hasNext()) {
                    currentIndex = -1;
                    break;
                }
                if (((Episode) iterator.next()).getEpisodeId().equals(currentId)) {
                    break;
                }
                currentIndex++;
            }
            boolean hidePlayed = AppComponents.getInstance().getSettingsStore(context).isHideCompletedForPlaylist(playlist.getPlaylistId());
            if (currentId != null && currentIndex != -1) {
                // Start the visible list up to two episodes before the current one
                int from = currentIndex >= 2 ? currentIndex - 2 : 0;
                // Example: ids [a,b,c,d,e], current d at index 3, so from is 1 and b through e are
                // added to the kept ids. If a was kept from an earlier load, the next loop stops
                // at a and the list still begins at 0.
                recent.addAll(playlist.getEpisodeIds().subList(from, playlist.getEpisodeIds().size()));
                for (String id : (List<String>) playlist.getEpisodeIds()) {
                    if (recent.contains(id)) {
                        break;
                    }
                    start++;
                }
                List visible = new ArrayList<>();
                for (; start < episodes.size(); start++) {
                    DefaultFeedItem item = (Episode) episodes.get(start);
                    // After the current episode, completed episodes are dropped when hiding is on
                    // for this playlist; the current episode and those before it always stay.
                    if (start > currentIndex && hidePlayed) {
                        if (!item.isComplete()) {
                            visible.add(item);
                        }
                    } else {
                        visible.add(item);
                    }
                }
                applyPlaylistOnMain(playlist, visible, recent);
                return;
            }
            // With no current episode, or one not found in the list, the whole list is shown,
            // minus completed episodes if hiding is on.
            List visible = hidePlayed
                    ? (List) episodes.stream().filter(episode -> !((Episode) episode).isComplete())
                            .collect(Collectors.toList())
                    : episodes;
            applyPlaylistOnMain(playlist, visible, recent);
        });
    }

    public void refresh() {
        createRepository().refreshPlaylist();
    }

    public void setSelectedEpisodes(List selectedEpisodes) {
        this.selectedEpisodes = selectedEpisodes;
    }

    /**
     * Shuffles the queue, so that all episodes after the current one are in a random order.
     */
    public void shuffleQueue() {
        PlaylistModel playlist = this.playlist;
        if (playlist != null && !playlist.getEpisodeIds().isEmpty()) {
            List head = new ArrayList<>();
            List tail = new ArrayList<>();
            // The current episode comes from the player, not from the playlist.
            String currentId = AudioRepository.getInstance(getAppContext()).getMediaId();
            List ids = this.playlist.getEpisodeIds();
            // Example: ids [a,b,c,d] with the player on b gives head [a,b] in order and tail [c,d]
            // shuffled. If the player's episode is not in the queue, every id is shuffled.
            if (currentId != null && ids.contains(currentId)) {
                boolean pastCurrent = false;
                for (String id : (List<String>) ids) {
                    if (id.equals(currentId)) {
                        head.add(id);
                        pastCurrent = true;
                        continue;
                    }
                    if (pastCurrent) {
                        tail.add(id);
                        continue;
                    }
                    head.add(id);
                }
            } else {
                tail.addAll(ids);
            }
            Collections.shuffle(tail);
            List queue = new ArrayList<>(head);
            queue.addAll(tail);
            // Saved with the player's id as the current episode, which may be null.
            saveQueue(queue, currentId);
            return;
        }
        DebugLogger.warn("PodcastGuru", "Attempt to shuffle episodes from an empty playlist or uninitalized playlist");
    }

    public final void applyPlaylistOnMain(PlaylistModel p, List sublist, Set recent) {
        // Off the main thread, the method re-posts itself through the main handler, because
        // LiveData.setValue must run on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> applyPlaylistOnMain(p, sublist, recent));
            return;
        }
        // The playlist, kept ids and visible list are set together in one main-thread step.
        this.playlist = p;
        queuedIds = recent;
        episodesLiveData.setValue(sublist);
    }

    /**
     * Ignored until a playlist is loaded. Otherwise the new order is shown at once, then saved as
     * the queue with the same current episode.
     */
    public void update(List episodes) {
        if (playlist == null) {
            return;
        }
        episodesLiveData.setValue(episodes);
        saveQueue(PodcastHelper.episodeIds(episodes), playlist.getCurrentEpisodeId());
    }

    /**
     * Always writes under the queue id, titled after the playlist now shown. On success the engine
     * reloads the queue at the given episode; on failure only an error is logged.
     */
    public final void saveQueue(List episodeIds, String currentEpisodeId) {
        PlaylistInfo info = new PlaylistInfo("queue", getQueueTitle(), currentEpisodeId, new Date(), false);
        PlaylistModel queue = new PlaylistModel(info, episodeIds);
        getSearchService().updatePlaylist(queue, createCancellationFlag(), (Consumer<ApiError>) error -> {
            if (error != null) {
                DebugLogger.error("PodcastGuru", "Can't update Up Next playlist", error);
                return;
            }
            createRepository().loadPlaylistFromId("queue", currentEpisodeId, createRepository().isForceAutoplay(), null);
        });
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // The forever observer must be removed, or the playlist LiveData keeps calling into this
        // cleared model. shutdown lets an already queued load finish but accepts no new ones.
        playlistLiveData.removeObserver(playlistObserver);
        backgroundExecutor.shutdown();
    }
}
