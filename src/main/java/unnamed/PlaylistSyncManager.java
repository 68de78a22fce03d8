/*
 * Mirrors the current user's Firestore playlists and playlist_episodes collections into the local
 * database. startListening attaches one snapshot listener per collection, each limited to
 * documents newer than a sync time kept in preferences. Every snapshot is processed on
 * parseExecutor: episodes from other devices are batched through queueEpisodes and applied on
 * updateExecutor, while playlist changes are applied directly. Changed playlist ids from both
 * paths go to repository.notifyPlaylistsChanged. The saved sync times are only ever raised, except
 * when clearSyncTimes removes them.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.dranerex.podcastguru.repository.local.PlaylistRepository;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listens for playlist and playlist episode changes in the cloud and applies them locally.
 */
public class PlaylistSyncManager {
    private static final String TAG = "PodcastGuru";

    /**
     * Holds the newest episode lastUpdated already applied; startListening queries only documents
     * strictly newer than it.
     */
    private static final String PREFS_KEY_EPISODES_LAST_SYNC_TIME = "playlists_episodes_last_sync_time";
    private static final String PREFS_KEY_PLAYLISTS_LAST_SYNC_TIME = "playlists_last_sync_time";
    /**
     * Holds the wall-clock time of each startListening call, which is read back only for the
     * initial-sync diagnostic message.
     */
    private static final String PREFS_KEY_LAST_SYNC_START_TIME = "playlists_last_sync_start_time";

    /**
     * Pending episode count at which queueEpisodes applies the batch at once instead of waiting;
     * it is also the starting capacity of pendingEpisodes.
     */
    private static final int UPDATE_THRESHOLD = 200;

    public final Context appContext;
    public final PlaylistStore repository;
    /**
     * Not synchronized: queueEpisodes fills it and processQueue drains it, including from the
     * delayed runnable on the main looper.
     */
    public final List<CloudPlaylistEpisode> pendingEpisodes = new ArrayList<>(UPDATE_THRESHOLD);
    /**
     * Two handlers on the same looper, so removeCallbacksAndMessages(null) on one never cancels
     * the other's posts. mainHandler carries only the delayed executor shutdown, and batchHandler
     * carries only the batch flush.
     */
    public final Handler mainHandler;
    public final Handler batchHandler;

    public ListenerRegistration episodesListener;
    public ListenerRegistration playlistsListener;
    /**
     * In-memory wall-clock time of the last snapshot that produced episodes from another device;
     * it is separate from the persisted sync times.
     */
    public long lastSyncTime;
    /**
     * Both are single-thread executors created lazily by startListening. Null means stopped, and
     * callbacks check for null before submitting work.
     */
    public ExecutorService parseExecutor;
    public ExecutorService updateExecutor;
    /**
     * The delayed shutdown in stopListening reads this to tell whether listening has resumed
     * since.
     */
    public boolean syncing;

    public PlaylistSyncManager(Context context, PlaylistStore repository) {
        // Keeps the application context so the long-lived manager does not retain a shorter-lived
        // context.
        appContext = context.getApplicationContext();
        this.repository = repository;
        mainHandler = new Handler(Looper.getMainLooper());
        batchHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Static synchronized, so the read-compare-write is atomic across instances and operation
     * threads and the stored time only rises. With 5000 stored, 4000 is ignored and 6000 is
     * written.
     */
    public synchronized static void saveEpisodesSyncTime(Context context, long time) {
        long lastSyncTime = Prefs.getLong(context, PREFS_KEY_EPISODES_LAST_SYNC_TIME);
        if (time > lastSyncTime) {
            Prefs.putLong(context, PREFS_KEY_EPISODES_LAST_SYNC_TIME, time);
        }
    }

    /**
     * Same only-rising rule as saveEpisodesSyncTime, applied to the playlists collection.
     */
    public synchronized static void savePlaylistsSyncTime(Context context, long time) {
        long lastSyncTime = Prefs.getLong(context, PREFS_KEY_PLAYLISTS_LAST_SYNC_TIME);
        if (time > lastSyncTime) {
            Prefs.putLong(context, PREFS_KEY_PLAYLISTS_LAST_SYNC_TIME, time);
        }
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    /**
     * Debounces small batches: each call under the threshold cancels the pending flush and reposts
     * it, so the batch is applied one second after the last call. With 150 waiting, adding 60
     * gives 210, which reaches 200 and is applied immediately.
     */
    public final void queueEpisodes(List<CloudPlaylistEpisode> episodes) {
        pendingEpisodes.addAll(episodes);
        if (pendingEpisodes.size() >= UPDATE_THRESHOLD) {
            processQueue();
        } else {
            // Use batching
            batchHandler.removeCallbacksAndMessages(null);
            batchHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    processQueue();
                }
            }, 1000);
        }
    }

    /**
     * When updateExecutor is null (before startListening or after the delayed shutdown), it
     * returns and leaves the queue as it is. Otherwise it applies everything queued and notifies
     * the repository of the changed playlists.
     */
    public final void processQueue() {
        if (updateExecutor == null) {
            return;
        }
        DebugLogger.debug(TAG, "Process new playlist episode updates: start");
        new UpdateEpisodeStatesOperation(
                appContext,
                pendingEpisodes,
                updateExecutor)
                .execute(new Callbacks.SuccessCallback<HashSet<String>>() {
                    @Override
                    public void onSuccess(HashSet<String> changedPlaylistIds) {
                        repository.notifyPlaylistsChanged(changedPlaylistIds);
                        DebugLogger.debug(TAG, "Process new playlist episode updates: done");
                    }
                }, new Callbacks.ErrorCallback<ApiError>() {
                    @Override
                    public void onError(ApiError exception) {
                        DebugLogger.error(TAG, "UpdatePlaylistEpisodesAsyncOperation failed", exception);
                    }
                });
        // The operation copied the list in its constructor, so clearing it here does not empty the
        // batch being applied.
        pendingEpisodes.clear();
    }

    /**
     * Forgets all saved times, so the next startListening queries from whatever Prefs.getLong
     * returns for a missing key.
     */
    public void clearSyncTimes() {
        Prefs.remove(appContext, PREFS_KEY_EPISODES_LAST_SYNC_TIME);
        Prefs.remove(appContext, PREFS_KEY_PLAYLISTS_LAST_SYNC_TIME);
        Prefs.remove(appContext, PREFS_KEY_LAST_SYNC_START_TIME);
    }

    /**
     * Replaces any earlier listeners, so repeated calls do not double deliveries. If either
     * collection reference cannot be built, it returns before touching any state.
     */
    public void startListening() {
        CollectionReference episodesRef;
        CollectionReference playlistsRef;
        try {
            episodesRef = getEpisodesCollection();
            playlistsRef = getPlaylistsCollection();
        } catch (Exception e) {
            DebugLogger.warn(TAG, "Can't get collection ref for playlists", e);
            return;
        }
        syncing = true;
        // Cancels a shutdown posted by stopListening, so a quick restart reuses the existing
        // executors.
        mainHandler.removeCallbacksAndMessages(null);
        if (parseExecutor == null) {
            parseExecutor = Executors.newSingleThreadExecutor();
        }
        if (updateExecutor == null) {
            updateExecutor = Executors.newSingleThreadExecutor();
        }

        if (episodesListener != null) {
            episodesListener.remove();
        }
        if (playlistsListener != null) {
            playlistsListener.remove();
        }

        DebugLogger.debug(TAG, "Start listening for playlist episodes cloud changes");
        long lastSyncTime = Prefs.getLong(appContext, PREFS_KEY_EPISODES_LAST_SYNC_TIME);
        // A time at or below zero means no episodes sync time was saved. This logs a diagnostic
        // error with the user id and the seconds since the previous start, then syncs from that
        // value.
        if (lastSyncTime <= 0) {
            String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            String msg = "Init playlist episodes cloud sync from "
                    + lastSyncTime
                    + ", last started "
                    + ((System.currentTimeMillis() - Prefs.getLong(appContext, PREFS_KEY_LAST_SYNC_START_TIME)) / 1000)
                    + "sec ago, userId=" + userId
                    + ", orderId=" + BillingManager.getInstance(appContext).getVipSource();
            DebugLogger.error(TAG, msg, new RuntimeException(msg));
        }
        Prefs.putLong(appContext, PREFS_KEY_LAST_SYNC_START_TIME, System.currentTimeMillis());
        // The filter is strictly greater than the saved time and results are ascending by
        // lastUpdated, so a document exactly at the saved time is not fetched again.
        episodesListener = episodesRef
                .whereGreaterThan("lastUpdated", lastSyncTime)
                .orderBy("lastUpdated")
                .addSnapshotListener(new FirestoreListener<QuerySnapshot>(appContext, "playlist.episode.sync") {
                    @Override
                    public void onSnapshot(QuerySnapshot value, FirebaseFirestoreException error) {
                        if (error != null || value == null) {
                            DebugLogger.warn(TAG, "Can't listen for playlist episodes in the cloud", error);
                            return;
                        }
                        if (parseExecutor == null) {
                            // The executors were already shut down by stopListening()
                            return;
                        }
                        new ParsePlaylistEpisodeUpdatesOperation(
                                appContext, value.getDocumentChanges(), parseExecutor)
                                .execute(new Callbacks.SuccessCallback<List<CloudPlaylistEpisode>>() {
                                    @Override
                                    public void onSuccess(List<CloudPlaylistEpisode> episodes) {
                                        if (!episodes.isEmpty()) {
                                            // Updated only when some episode from another device
                                            // arrived; an empty result leaves both this field and
                                            // the queue alone.
                                            PlaylistSyncManager.this.lastSyncTime = System.currentTimeMillis();
                                            queueEpisodes(episodes);
                                        }

                                    }
                                }, new Callbacks.ErrorCallback<ApiError>() {
                                    @Override
                                    public void onError(ApiError exception) {
                                        DebugLogger.error(TAG, "ParseEpisodeStateUpdatesAsyncOperation failed", exception);
                                    }
                                });
                    }
                });

        DebugLogger.debug(TAG, "Start listening for playlist cloud changes");
        // The playlists query reads its own saved time, independent of the episodes one.
        playlistsListener = playlistsRef
                .whereGreaterThan("lastUpdated", Prefs.getLong(appContext, PREFS_KEY_PLAYLISTS_LAST_SYNC_TIME))
                .orderBy("lastUpdated")
                .addSnapshotListener(new FirestoreListener<QuerySnapshot>(appContext, "playlist.playlist.sync") {
                    @Override
                    public void onSnapshot(QuerySnapshot value, FirebaseFirestoreException error) {
                        if (error != null || value == null) {
                            DebugLogger.warn(TAG, "Can't listen for playlists in the cloud", error);
                            return;
                        }
                        if (parseExecutor == null) {
                            // The executors were already shut down by stopListening()
                            return;
                        }
                        // Runs on parseExecutor like the episode parsing, so the work of both
                        // listeners is serialized on one thread. This operation writes to the
                        // database itself instead of going through the batch queue.
                        new ApplyPlaylistUpdatesOperation(
                                appContext, value.getDocumentChanges(), parseExecutor)
                                .execute(new Callbacks.SuccessCallback<HashSet<String>>() {
                                    @Override
                                    public void onSuccess(HashSet<String> playlistsChanged) {
                                        repository.notifyPlaylistsChanged(playlistsChanged);
                                    }
                                }, new Callbacks.ErrorCallback<ApiError>() {
                                    @Override
                                    public void onError(ApiError exception) {
                                        DebugLogger.error(TAG, "ParsePlaylistUpdatesAsyncOperation failed", exception);
                                    }
                                });
                    }
                });
    }

    /**
     * ExecutorService.shutdown lets tasks already submitted run to completion before the threads
     * end.
     */
    public void stopListening() {
        syncing = false;
        if (episodesListener != null) {
            episodesListener.remove();
            episodesListener = null;
        }
        if (playlistsListener != null) {
            playlistsListener.remove();
            playlistsListener = null;
        }
        // Release the executors unless listening was restarted within 10 minutes
        mainHandler.postDelayed(() -> {
            // Re-checked when the runnable fires, because startListening may have set syncing
            // again in the meantime.
            if (!syncing) {
                if (parseExecutor != null) {
                    parseExecutor.shutdown();
                    parseExecutor = null;
                }
                if (updateExecutor != null) {
                    updateExecutor.shutdown();
                    updateExecutor = null;
                }
            }
        }, 10 * 60 * 1000);
    }

    /**
     * Parses playlist episode changes received from the cloud and returns the episodes changed on other devices.
     */
    public static class ParsePlaylistEpisodeUpdatesOperation
            extends SimpleExecutorAsyncOperation<List<CloudPlaylistEpisode>> {
        /**
         * The document changes of one snapshot, plus this device's id from PodcastHelper, which is
         * used to tell local writes from remote ones.
         */
        public final List<DocumentChange> changes;
        public final String localUserId;

        public ParsePlaylistEpisodeUpdatesOperation(Context context, List<DocumentChange> changes, ExecutorService executor) {
            super("parse_playlist_episode_updates", context, executor);
            localUserId = PodcastHelper.getDeviceId(context);
            this.changes = changes;
        }

        @Override
        public List<CloudPlaylistEpisode> doInBackground() throws ApiError {
            try {
                DebugLogger.debug(TAG, "processing " + changes.size() + " playlist episode updates from cloud");
                List<CloudPlaylistEpisode> episodes = new ArrayList<>();
                long newSyncTime = 0;
                for (DocumentChange change : changes) {
                    switch (change.getType()) {
                        case ADDED:
                        case MODIFIED:
                            CloudPlaylistEpisode changedEpisode = CloudPlaylistEpisode.fromSnapshot(change.getDocument());
                            if (changedEpisode.isValid()) {
                                if (!localUserId.equals(changedEpisode.originDeviceId)) {
                                    if (!"android_auto_potential".equals(changedEpisode.playlistId)) {
                                        episodes.add(changedEpisode);
                                    }
                                } else {
                                    // Change made on this device: only track its update time
                                    if (changedEpisode.lastUpdated > newSyncTime) {
                                        newSyncTime = changedEpisode.lastUpdated;
                                    }
                                }
                                // Documents of that playlist are deleted in the cloud whatever
                                // device wrote them; the deletion is started but not awaited.
                                if ("android_auto_potential".equals(changedEpisode.playlistId)) {
                                    // Clean up
                                    change.getDocument().getReference().delete();
                                }
                            }
                            break;
                    }
                }
                // Saved only when this device's own changes were seen and the network is up. With
                // an own change at 1,000,000,000 ms the saved time is 999,100,000, so remote
                // changes from those 15 minutes are fetched again after a restart.
                if (newSyncTime != 0 && AndroidUtils.isNetworkConnected(context)) {
                    // Move the sync time back by 15 minutes
                    saveEpisodesSyncTime(context, newSyncTime - 900000L);
                }
                return episodes;
            } catch (Exception e) {
                throw new ApiError("ParsePlaylistEpisodeUpdatesAsyncOperation failed", e);
            }
        }
    }


    /**
     * Applies playlist episode updates received from the cloud to the local database.
     */
    public static class UpdateEpisodeStatesOperation extends SimpleExecutorAsyncOperation<HashSet<String>> {
        public final List<CloudPlaylistEpisode> episodes;

        public UpdateEpisodeStatesOperation(Context context, List<CloudPlaylistEpisode> episodes, ExecutorService executor) {
            super("update_playlist_episodes", context, executor);
            // Copies the list because processQueue clears the caller's list right after starting
            // this operation.
            this.episodes = new ArrayList<>(episodes);
        }

        @Override
        public HashSet<String> doInBackground() throws ApiError {
            try {
                HashSet<String> playlistIds = new HashSet<>();
                long latestUpdatedEpisodeTimestamp = 0;
                for (CloudPlaylistEpisode episode : episodes) {
                    if (episode.lastUpdated > latestUpdatedEpisodeTimestamp) {
                        latestUpdatedEpisodeTimestamp = episode.lastUpdated;
                    }
                    if (episode.episode != null) {
                        PodcastDbUtil.addEpisodeIfMissing(context, episode.episode);
                        PodcastDbUtil.addPodcastFromEpisode(context, episode.feedUrl, episode.episode, null);
                    }
                    DebugLogger.debug(TAG, "Process from cloud playlistId=" + episode.playlistId + ", episodeId=" + episode.episodeId);
                    if (PlaylistRepository.updatePlaylistEpisode(context, episode)) {
                        playlistIds.add(episode.playlistId);
                    }
                }
                // Saves the newest lastUpdated without the 15-minute step back used for local
                // changes. An empty batch gives 0, which the only-rising save ignores unless the
                // stored time is negative.
                saveEpisodesSyncTime(context, latestUpdatedEpisodeTimestamp);
                // The history playlist is trimmed only when this batch changed it.
                if (playlistIds.contains("history")) {
                    DebugLogger.debug(TAG, "Call removeOldEpisodesFromHistoryPlaylist");
                    PlaylistRepository.trimHistoryPlaylist(context);
                }
                return playlistIds;
            } catch (Exception e) {
                throw new ApiError("UpdateEpisodeStatesAsyncOperation failed", e);
            }
        }
    }


    /**
     * Applies playlist (as opposed to episode) updates from the cloud that were not made on this device.
     */
    public static class ApplyPlaylistUpdatesOperation extends SimpleExecutorAsyncOperation<HashSet<String>> {
        public final List<DocumentChange> changes;
        public final String localUserId;

        public ApplyPlaylistUpdatesOperation(Context context, List<DocumentChange> changes, ExecutorService executor) {
            super("parse_playlist_updates", context, executor);
            localUserId = PodcastHelper.getDeviceId(context);
            this.changes = changes;
        }

        @Override
        public HashSet<String> doInBackground() throws ApiError {
            try {
                DebugLogger.debug("DEBUGDEBUG", "LEG processing " + changes.size() + " playlists from cloud");
                HashSet<String> playlistIds = new HashSet<>();
                long newSyncTime = 0;
                boolean isOnline = AndroidUtils.isNetworkConnected(context);
                for (DocumentChange change : changes) {
                    switch (change.getType()) {
                        case ADDED:
                        case MODIFIED:
                            PlaylistRecord changedPlaylist = PlaylistRecord.fromSnapshot(change.getDocument(), false);
                            // These documents carry the writer and time as originDeviceId and
                            // lastUpdated, the fields the listener queries on.
                            String deviceId = change.getDocument().getString("originDeviceId");
                            Long lastUpdatedValue = change.getDocument().getLong("lastUpdated");
                            long lastUpdated = lastUpdatedValue == null ? 0 : lastUpdatedValue;
                            DebugLogger.debug("DEBUGDEBUG", "LEG processing " + changedPlaylist.getId());
                            if (changedPlaylist.isValid()) {
                                if (!localUserId.equals(deviceId)) {
                                    if (lastUpdated > newSyncTime) {
                                        newSyncTime = lastUpdated;
                                    }
                                    DebugLogger.debug(TAG, "Process from cloud - playlistId=" + changedPlaylist.getId());
                                    if (PlaylistRepository.updatePlaylist(context, changedPlaylist)) {
                                        playlistIds.add(changedPlaylist.getId());
                                    }
                                } else {
                                    // Change made on this device: only advance the sync time, 15 minutes back
                                    if (isOnline && lastUpdated - 900000L > newSyncTime) {
                                        newSyncTime = lastUpdated - 900000L;
                                    }
                                }
                            }
                            break;
                    }
                }

                savePlaylistsSyncTime(context, newSyncTime);
                return playlistIds;
            } catch (Exception e) {
                throw new ApiError("ApplyPlaylistUpdatesAsyncOperation failed", e);
            }
        }
    }

    /**
     * Both collections live under the current user's document; startListening catches any
     * exception thrown while building them.
     */
    public static CollectionReference getEpisodesCollection() {
        return PodcastDocuments.currentUserDocument().collection("playlist_episodes");
    }

    public static CollectionReference getPlaylistsCollection() {
        return PodcastDocuments.currentUserDocument().collection("playlists");
    }
}
