/*
 * Wraps a PlaylistStore so that successful playlist writes trigger cloud sync. Most mutating calls
 * pass null as the store's cancelable and, on completion, first queue the playlist with the smart
 * syncer or sync it with the playlist syncer. Only then do they forward the result, and only if
 * the caller's cancelable is not cancelled. Reads pass straight through to the store. startSyncing
 * turns on the mirror listeners, the active-playlist observer and a repeating main-thread check
 * that dumps local playlists to the cloud once the mirrors have been quiet for 30 seconds.
 * pauseSyncing turns all of these off.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.playlist.model.ExtPlaylistInfo;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;
import com.dranerex.podcastguru.repository.mirror.ActivePlaylistSyncListener;
import com.dranerex.podcastguru.repository.mirror.ActivePlaylistSyncer;
import com.dranerex.podcastguru.repository.mirror.PlaylistMirror;
import com.dranerex.podcastguru.repository.mirror.PlaylistSyncer;
import com.dranerex.podcastguru.repository.mirror.SmartPlaylistMirror;
import com.dranerex.podcastguru.repository.mirror.SmartPlaylistSyncer;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import unnamed.Callbacks.ErrorCallback;
import unnamed.Callbacks.SuccessCallback;

public class SyncedPlaylistRepository implements PlaylistRepository {
    /**
     * Created lazily by getInstance while holding the class lock.
     */
    public static SyncedPlaylistRepository instance;
    // Single background executor for local lookups and the one-off playlist reset.
    public final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * Preference key. Its default of true makes the reset run on the first start, and it is
     * cleared only after the reset finishes.
     */
    private static final String PREF_PLAYLISTS_V1_V2_RESET = "playlists_v1_v2_reset";

    public final Context appContext;
    public final PlaylistStore backend;
    /**
     * Bound to the main looper; scheduleSync, checkLocalPlaylist and addToHistory post their work
     * to it.
     */
    public final Handler mainHandler;
    public final PlaylistSyncer playlistSyncer;
    public final ActivePlaylistSyncer activeSyncer;
    public final SmartPlaylistSyncer smartSyncer;
    public final ActivePlaylistSyncListener activeSyncListener;
    public final PlaylistSyncManager positionSyncer;
    public final PlaylistMirror progressSyncer;
    public final SmartPlaylistMirror historySyncer;
    /**
     * Volatile so a write from any thread is visible to the scheduled check, which reads it before
     * doing anything.
     */
    public volatile boolean started;

    @Override
    public void saveSmartPlaylistPodcasts(String playlistId, List<String> episodeIds, Cancelable cancelable, Consumer<ApiError> onComplete) {
        backend.saveSmartPlaylistPodcasts(playlistId, episodeIds, null, err -> {
            // On success the playlist is queued with the smart syncer. The caller still receives
            // err, which is null on success, unless cancelled.
            if (err == null) smartSyncer.enqueueItem(playlistId);
            if (onComplete != null && !Cancelable.isCancelledSafe(cancelable)) onComplete.accept(err);
        });
    }

    @Override
    public void setNumberLimit(String playlistId, int maxCount) {
        backend.setNumberLimit(playlistId, maxCount);
        // Queued right after the store call returns, without waiting for any completion;
        // setAgeLimit does the same.
        smartSyncer.enqueueItem(playlistId);
    }

    @Override
    public void setAgeLimit(String playlistId, int priority) {
        backend.setAgeLimit(playlistId, priority);
        smartSyncer.enqueueItem(playlistId);
    }

    @Override
    public long getAgeLimitLastSaveTime(String playlistId) {
        return backend.getAgeLimitLastSaveTime(playlistId);
    }

    @Override
    public void loadExtendedPlaylistInfos(boolean isFavoriteShow, Cancelable cancelable, SuccessCallback<LoadResult> onSuccess, ErrorCallback onError) {
        backend.loadExtendedPlaylistInfos(isFavoriteShow, cancelable, onSuccess, onError);
    }

    @Override
    public long getNumberLimitLastSaveTime(String playlistId) {
        return backend.getNumberLimitLastSaveTime(playlistId);
    }

    @Override
    public List<PlaylistInfo> getPlaylists() {
        return backend.getPlaylists();
    }

    @Override
    public void deletePlaylist(String playlistId, Cancelable cancelable, Consumer<Boolean> onComplete) {
        // The lookup runs on the worker thread, and this callback runs on the main thread. For a
        // non-local playlist, deleteEpisodes is started but not awaited before deletePlaylist.
        checkLocalPlaylist(playlistId, isLocalPlaylist -> {
            if (!isLocalPlaylist) {
                // Called with no cancelable or callbacks, so its outcome never reaches the caller.
                deleteEpisodes(playlistId, null, null, null);
            }
            // isLocalPlaylist holds the isSmartPlaylist lookup result. true routes a successful
            // delete to the smart syncer, false to the playlist syncer.
            backend.deletePlaylist(playlistId, null,
                    new PlaylistToggleCallback(this, isLocalPlaylist, playlistId, onComplete, cancelable));
        });
    }
    
    @Override
    public void getCustomPlaylistCount(Cancelable cancelable, SuccessCallback<Integer> onSuccess, ErrorCallback onError) {
        backend.getCustomPlaylistCount(cancelable, onSuccess, onError);
    }

    @Override
    public void loadPlaylistInfos(Cancelable cancelable, SuccessCallback<List<PlaylistInfo>> onSuccess, ErrorCallback onError) {
        backend.loadPlaylistInfos(cancelable, onSuccess, onError);
    }

    @Override
    public void deleteEpisodes(String playlistId, Cancelable cancelable, SuccessCallback<Void> onSuccess, ErrorCallback onError) {
        backend.deleteEpisodes(playlistId, null, success -> {
            // The store call ignores the caller's cancelable, so a successful delete always syncs;
            // cancellation only suppresses the caller's callbacks.
            playlistSyncer.syncPlaylist(playlistId);
            if (onSuccess != null && !Cancelable.isCancelledSafe(cancelable)) onSuccess.onSuccess(success);
        }, error -> {
            if (onError != null && !Cancelable.isCancelledSafe(cancelable)) onError.onError(error);
        });
    }

    @Override
    public void setIsFavorite(String itemId, boolean isFavorite, Cancelable cancelable, SuccessCallback<Void> onSuccess, ErrorCallback onError) {
        backend.setIsFavorite(itemId, isFavorite, null, success -> {
            // Every favorite change syncs the playlist with id "favorites", whatever itemId is.
            playlistSyncer.syncPlaylist("favorites");
            if (onSuccess != null && !Cancelable.isCancelledSafe(cancelable)) onSuccess.onSuccess(success);
        }, error -> {
            // Failures are logged even when the caller has cancelled.
            DebugLogger.error("PodcastGuru", "setIsFavorite failed", (Throwable) error);
            if (onError != null && !Cancelable.isCancelledSafe(cancelable)) onError.onError(error);
        });
    }

    @Override
    public void updateCurrentEpisodeId(String playlistId, String episodeId, Cancelable cancelable, Runnable onComplete) {
        backend.updateCurrentEpisodeId(playlistId, episodeId, null, () -> {
            // The Runnable completion carries no error, so the sync runs whenever the store calls
            // back.
            playlistSyncer.syncPlaylist(playlistId);
            if (onComplete != null && !Cancelable.isCancelledSafe(cancelable)) onComplete.run();
        });
    }

    @Override
    public int getAgeLimit(String playlistId) {
        return backend.getAgeLimit(playlistId);
    }

    @Override
    public void isFavorite(String playlistId, Cancelable cancelable, SuccessCallback<Boolean> onSuccess, ErrorCallback onError) {
        backend.isFavorite(playlistId, cancelable, onSuccess, onError);
    }

    @Override
    public void loadPlaylist(String playlistId, Cancelable cancelable, SuccessCallback<PlaylistModel> onSuccess, ErrorCallback onError) {
        backend.loadPlaylist(playlistId, cancelable, onSuccess, onError);
    }

    @Override
    public void loadSmartPlaylistPodcasts(String playlistId, Cancelable cancelable, SuccessCallback<List<String>> onSuccess, ErrorCallback onError) {
        backend.loadSmartPlaylistPodcasts(playlistId, cancelable, onSuccess, onError);
    }

    @Override
    public int getNumberLimit(String playlistId) {
        return backend.getNumberLimit(playlistId);
    }

    @Override
    public void loadExtendedPlaylistInfo(String playlistId, Cancelable cancelable, SuccessCallback<ExtPlaylistInfo> onSuccess, ErrorCallback onError) {
        backend.loadExtendedPlaylistInfo(playlistId, cancelable, onSuccess, onError);
    }

    @Override
    public void updatePlaylistEpisodes(PlaylistInfo playlist, List<String> episodeIds, Cancelable cancelable, Consumer<ApiError> onComplete) {
        backend.updatePlaylistEpisodes(playlist, episodeIds, null, err -> {
            if (err == null) {
                String id = playlist.getId();
                // An enabled playlist goes to the smart syncer and a disabled one to the playlist
                // syncer.
                if (playlist.isEnabled()) {
                    smartSyncer.enqueueItem(id);
                } else {
                    playlistSyncer.syncPlaylist(id);
                }
            }
            if (onComplete != null && !Cancelable.isCancelledSafe(cancelable)) onComplete.accept(err);
        });
    }

    @Override
    public PlaylistModel loadPlaylistContents(String episodeId) {
        return backend.loadPlaylistContents(episodeId);
    }

    @Override
    public void loadPlaylistWithEpisodes(String playlistId, Cancelable cancelable, SuccessCallback<ItemWrapper> onSuccess, ErrorCallback onError) {
        backend.loadPlaylistWithEpisodes(playlistId, cancelable, onSuccess, onError);
    }

    @Override
    public ItemWrapper loadPlaylistWithEpisodesSync(String playlistId) {
        return backend.loadPlaylistWithEpisodesSync(playlistId);
    }

    @Override
    public void updatePlaylist(PlaylistModel playlist, Cancelable cancelable, Consumer<ApiError> onComplete) {
        backend.updatePlaylist(playlist, null, err -> {
            if (err == null) {
                String id = playlist.getInfo().getId();
                // A pinned playlist goes to the smart syncer; any other playlist is synced by the
                // playlist syncer.
                if (playlist.isPinned()) {
                    smartSyncer.enqueueItem(id);
                } else {
                    playlistSyncer.syncPlaylist(id);
                }
            }
            if (onComplete != null && !Cancelable.isCancelledSafe(cancelable)) onComplete.accept(err);
        });
    }

    @Override
    public void notifyPlaylistChanged(String episodeId) {
        backend.notifyPlaylistChanged(episodeId);
    }

    @Override
    public void addPodcastsToSmartPlaylist(String playlistId, List<String> feedIds, Cancelable cancelable, Consumer<ApiError> onComplete) {
        backend.addPodcastsToSmartPlaylist(playlistId, feedIds, null, err -> {
            if (err == null) smartSyncer.enqueueItem(playlistId);
            if (onComplete != null && !Cancelable.isCancelledSafe(cancelable)) onComplete.accept(err);
        });
    }

    @Override
    public void loadQueue(Cancelable cancelable, Consumer<ApiError> onComplete) {
        // Unlike the mutating calls, this passes the caller's cancelable straight to the store.
        backend.loadQueue(cancelable, onComplete);
    }

    /**
     * Synchronized on the class, so concurrent first calls create a single instance. Later calls
     * ignore their context.
     */
    public static synchronized SyncedPlaylistRepository getInstance(Context context) {
        if (instance == null) {
            instance = new SyncedPlaylistRepository(context);
        }
        return instance;
    }

    public SyncedPlaylistRepository(Context context) {
        // The application context outlives any one screen, so the singleton does not hold a
        // short-lived context.
        this.appContext = context.getApplicationContext();
        this.backend = PlaylistStore.getInstance(context);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.playlistSyncer = new PlaylistSyncer(appContext);
        this.activeSyncer = new ActivePlaylistSyncer(appContext);
        this.smartSyncer = new SmartPlaylistSyncer(appContext);
        // activeSyncListener is built around activeSyncer, so activeSyncer has to be created
        // first.
        this.activeSyncListener = new ActivePlaylistSyncListener(appContext, activeSyncer);
        // These three mirrors supply the last-sync times that scheduleSync compares.
        this.positionSyncer = new PlaylistSyncManager(appContext, backend);
        this.progressSyncer = new PlaylistMirror(appContext, backend);
        this.historySyncer = new SmartPlaylistMirror(appContext, backend);
    }

    public void startSyncing() {
        // Set first because every posted check returns immediately while this is false.
        started = true;
        positionSyncer.startListening();
        progressSyncer.startListening();
        activeSyncer.startObserving();
        activeSyncListener.startListening();
        historySyncer.startListening();
        // First check runs after 30 000 ms.
        scheduleSync(30 * 1000);

        if (Prefs.getBoolean(appContext, PREF_PLAYLISTS_V1_V2_RESET, true)) {
            AsyncLoader.execute(
                "playlists_v1_to_v2_reset",
                appContext,
                worker,
                () -> {
                    com.dranerex.podcastguru.repository.local.PlaylistRepository.resetPlaylistsCloudSyncTime(appContext);
                    // The flag is cleared only after the reset completes, so a reset that throws
                    // leaves it true and runs again on the next start.
                    Prefs.putBoolean(appContext, PREF_PLAYLISTS_V1_V2_RESET, false);
                }
            ).execute(null, null);
        }

        // observeForever has no lifecycle owner, so delivery continues until pauseSyncing removes
        // playlistListener.
        PlaylistEngine.getInstance(appContext)
            .getPlaylistLiveData()
            .observeForever(playlistListener);
    }

    public void pauseSyncing() {
        progressSyncer.stopListening();
        positionSyncer.stopListening();
        // Any check already posted by scheduleSync now returns without rescheduling, which ends
        // the chain.
        started = false;
        playlistSyncer.stop();
        smartSyncer.stop();
        activeSyncer.stopObserving();
        activeSyncListener.stopListening();
        historySyncer.stopListening();
        PlaylistEngine.getInstance(appContext)
            .getPlaylistLiveData()
            .removeObserver(playlistListener);
    }

    /**
     * Forwards playlist changes to the active playlist syncer.
     */
    public final androidx.lifecycle.Observer<PlaylistModel> playlistListener = new androidx.lifecycle.Observer<PlaylistModel>() {
        @Override
        public void onChanged(PlaylistModel playlist) {
            activeSyncer.onPlaylistChanged(playlist);
        }
    };

    /**
     * Schedules a check after {@code delayMs} while syncing is started. Once 30 seconds have
     * passed since the most recent mirror sync (history, position or progress), the local
     * playlists are dumped to the cloud; otherwise the check is scheduled again.
     */
    public final void scheduleSync(final long delayMs) {
        mainHandler.postDelayed(() -> {
            if (!started) return;
            final long syncInterval = 30 * 1000;
            final long lastMirror = Math.max(
                historySyncer.getLastSyncTime(),
                Math.max(positionSyncer.getLastSyncTime(), progressSyncer.getLastSyncTime())
            );
            final long timeSinceLastSync = System.currentTimeMillis() - lastMirror;
            // Example with a network: the last mirror sync was 10 000 ms ago, so the wait is 20
            // 000 ms and the check re-posts. At 45 000 ms ago the wait is -15 000 and the dump
            // runs. Without a network the wait is always 30 000 ms, so the dump never runs here.
            final long timeUntilNextWake = (AndroidUtils.isNetworkConnected(appContext))
                ? (syncInterval - timeSinceLastSync)
                : syncInterval;
            if (timeUntilNextWake <= 0) {
                // After the dump nothing here posts another check, so the chain stops.
                dumpLocalPlaylistsToCloud();
            } else {
                scheduleSync(timeUntilNextWake);
            }
        }, delayMs);
    }

    public final void dumpLocalPlaylistsToCloud() {
        DebugLogger.debug("PodcastGuru", "dumpLocalPlaylistsToCloud started");
        playlistSyncer.dumpToCloud();
        smartSyncer.dumpToCloud();
    }

    /**
     * Clears the three mirror sync times and the local cloud-sync time. Listeners and any pending
     * check keep running.
     */
    public void releaseResources() {
        progressSyncer.clearLastSyncTime();
        positionSyncer.clearSyncTimes();
        historySyncer.clearLastSyncTime();
        com.dranerex.podcastguru.repository.local.PlaylistRepository.resetPlaylistsCloudSyncTime(appContext);
    }

    public void restoreNumberLimit(String playlistId, int limit, long saveTime) {
        // Stores the limit with the given save time directly, without the smart sync that
        // setNumberLimit queues.
        backend.saveNumberLimit(playlistId, limit, saveTime);
    }

    public void restoreAgeLimit(String playlistId, int limit, long saveTime) {
        // Stores the age limit with the given save time directly, with no smart sync queued.
        backend.saveAgeLimit(playlistId, limit, saveTime);
    }

    public final void checkLocalPlaylist(String episodeId, Consumer<Boolean> consumer) {
        // Lookups share the single worker thread, so they run one at a time in submission order.
        // The result is delivered on the main thread.
        worker.execute(() -> {
            final boolean result =
                com.dranerex.podcastguru.repository.local.PlaylistRepository.isSmartPlaylist(appContext, episodeId);
            mainHandler.post(() -> consumer.accept(result));
        });
    }

    @Override
    public void addToHistory(Episode episode, Cancelable cancelable, Consumer<ApiError> onComplete) {
        // The backend call is posted to the main thread.
        mainHandler.post(() -> backend.addToHistory(episode, null, err -> {
            // A successful history write syncs the fixed "history" playlist.
            if (err == null) playlistSyncer.syncPlaylist("history");
            if (onComplete != null && !Cancelable.isCancelledSafe(cancelable)) onComplete.accept(err);
        }));

    }

}
