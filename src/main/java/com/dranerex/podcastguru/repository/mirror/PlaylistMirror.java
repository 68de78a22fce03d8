/*
 * Mirrors cloud playlist changes into the local playlist store. startListening registers a
 * Firestore snapshot listener on the playlists collection, limited to documents whose
 * lastUpdateTime is above the persisted sync marker and ordered by that time. The document changes
 * of each snapshot go to a new ProcessPlaylistUpdatesOperation, which is given the mirror's
 * single-thread executor. That operation routes each added or modified document by its id suffix
 * to header, deleted-episode or episode-list handling. Each handler first passes through
 * shouldProcess, which checks the document against a per-kind map of last seen update times. The
 * ids of changed playlists reach notifyPlaylistsChanged through the success callback, and each
 * processed document advances the persisted marker, which updateLastSyncTime only ever raises.
 */
package com.dranerex.podcastguru.repository.mirror;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.common.collect.Lists;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;
import com.dranerex.podcastguru.repository.local.PlaylistRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AndroidUtils;
import unnamed.ApiError;
import unnamed.Callbacks;
import unnamed.CloudPlaylistEpisode;
import unnamed.DebugLogger;
import unnamed.FirestoreListener;
import unnamed.FirestoreOps;
import unnamed.PlaylistModel;
import unnamed.PlaylistRecord;
import unnamed.PlaylistStore;
import unnamed.PodcastFeedLoader;
import unnamed.PodcastHelper;
import unnamed.AppComponents;
import unnamed.Prefs;
import unnamed.SimpleExecutorAsyncOperation;

/**
 * Cloud changes listener for playlists (v2).
 */
public class PlaylistMirror {
    private static final String TAG = "PodcastGuru";
    // Size of the episode document fetch batches; with more missing episodes than this,
    // they are fetched one by one.
    private static final int MAX_BATCH_SIZE = 100;

    private final Context appContext;
    private final PlaylistStore repository;
    /**
     * Passed to every ProcessPlaylistUpdatesOperation this mirror creates; having one thread, it
     * runs at most one task at a time.
     */
    private final ExecutorService executor;
    /**
     * Last cloud update time seen for each playlist id, for header documents only. shouldProcess
     * reads and writes these maps; keeping one per document kind stops a header write from masking
     * an episode or deletion write of the same playlist.
     */
    private final ConcurrentHashMap<String, Long> headerTimes = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Long> deletedTimes = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Long> episodeTimes = new ConcurrentHashMap<>();

    /**
     * Registration of the active snapshot listener; null before startListening and after
     * stopListening.
     */
    private ListenerRegistration cloudListener;
    /**
     * Wall-clock time when the last snapshot arrived, kept in memory only; the persisted marker
     * instead holds cloud lastUpdateTime values.
     */
    private long lastSyncTime;

    public PlaylistMirror(Context appContext, PlaylistStore repository) {
        this.appContext = appContext.getApplicationContext();
        this.repository = repository;
        executor = Executors.newSingleThreadExecutor();
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    /**
     * The running query already captured the old marker, so the removal only matters for the next
     * startListening.
     */
    public void clearLastSyncTime() {
        Prefs.remove(appContext, "playlists_last_sync_time_v2");
    }

    /**
     * If the collection reference can't be obtained, this returns early and leaves any earlier
     * listener registered.
     */
    public void startListening() {
        Query query;
        try {
            query = PlaylistSyncer.playlistsCollection();
        } catch (Exception ex) {
            DebugLogger.error(TAG,
                    "Can't get collection ref for playlists", ex);
            return;
        }
        // Removing the old registration first keeps two listeners from delivering the same changes
        // twice.
        if (cloudListener != null) {
            cloudListener.remove();
        }
        DebugLogger.debug(TAG, "Start listening for playlist v2 data cloud changes");
        // The marker is read once, at registration, and the comparison is strict: a document whose
        // lastUpdateTime equals the marker is not delivered again.
        cloudListener = query.whereGreaterThan("lastUpdateTime",
                Prefs.getLong(appContext, "playlists_last_sync_time_v2"))
                .orderBy("lastUpdateTime")
                .addSnapshotListener(new FirestoreListener<QuerySnapshot>(appContext, "playlist.v2.sync") {
                    @Override
                    public void onSnapshot(QuerySnapshot snapshots,
                                           FirebaseFirestoreException e) {
                        // On a listener error or a null snapshot nothing is processed and the
                        // marker stays where it was.
                        if (e != null || snapshots == null) {
                            DebugLogger.error(TAG,
                                    "Can't listen for playlist episodes in the cloud", e);
                            return;
                        }
                        // Set when the snapshot arrives, before its changes have been processed.
                        lastSyncTime = System.currentTimeMillis();
                        new ProcessPlaylistUpdatesOperation(appContext, snapshots.getDocumentChanges(),
                                executor)
                                .execute(new Callbacks.SuccessCallback<HashSet<String>>() {
                                    @Override
                                    public void onSuccess(HashSet<String> todoList) {
                                        handleChanges(todoList);
                                    }

                                    public void handleChanges(HashSet<String> todoList) {
                                        // Listeners are told only when at least one playlist
                                        // actually changed.
                                        if (!todoList.isEmpty()) {
                                            repository.notifyPlaylistsChanged(todoList);
                                        }
                                    }
                                }, new Callbacks.ErrorCallback<ApiError>() {
                                    @Override
                                    public void onError(ApiError error) {
                                        handleError(error);
                                    }

                                    public void handleError(ApiError error) {
                                        DebugLogger.error(TAG, "ProcessCloudUpdatesAsyncOperation failed",
                                                error);
                                    }
                                });
                    }
                });
    }

    /**
     * Can be called repeatedly; operations already handed to the executor keep running.
     */
    public void stopListening() {
        if (cloudListener != null) {
            cloudListener.remove();
            cloudListener = null;
        }
    }

    /**
     * Raises the persisted marker only when the new time is greater. Locking on the class makes
     * the read, compare and write atomic across all instances. Example: with a marker of 5000,
     * time 4000 changes nothing and time 6000 stores 6000.
     */
    private static void updateLastSyncTime(Context context, long time) {
        synchronized (PlaylistMirror.class) {
            long lastSync = Prefs.getLong(context, "playlists_last_sync_time_v2");
            if (time > lastSync) {
                Prefs.putLong(context, "playlists_last_sync_time_v2", time);
            }
        }
    }

    /**
     * Processes playlist modifications from the cloud.
     */
    private class ProcessPlaylistUpdatesOperation
            extends SimpleExecutorAsyncOperation<HashSet<String>> {
        /**
         * Compared with each document's lastUpdateOriginDevice to recognise writes made from this
         * device.
         */
        private final String deviceId;
        /**
         * Ids of playlists changed by this operation; as a set, repeated changes to one playlist
         * collapse to one entry.
         */
        private final HashSet<String> changedPlaylists = new HashSet<>();
        private List<DocumentChange> changes;

        public ProcessPlaylistUpdatesOperation(Context context,
                                               List<DocumentChange> changes, ExecutorService executor) {
            super("process_playlist_updates_v2", context, executor);
            deviceId = PodcastHelper.getDeviceId(context);
            this.changes = changes;
        }

        @Override
        public HashSet<String> doInBackground() throws ApiError {
            try {
                DebugLogger.debug(TAG, "processing " + changes.size() +
                        " playlist updates from cloud");
                for (DocumentChange change : changes) {
                    switch (change.getType()) {
                        case ADDED:
                        case MODIFIED:
                            DebugLogger.debug(TAG, "PROCESS "+change.getDocument().getId());
                            String id = change.getDocument().getId();
                            // Ids ending in _header hold the playlist record, ids ending in
                            // _deleted hold deleted episodes, and every other id holds the episode
                            // list.
                            if (id.endsWith("_header")) {
                                processHeaderDoc(change.getDocument());
                            } else if (id.endsWith("_deleted")) {
                                processDeletedPlaylist(change.getDocument());
                            } else {
                                processPlaylistDoc(change.getDocument());
                            }
                            break;
                        case REMOVED:
                            // Removed documents are ignored.
                            break;
                    }
                }
                return changedPlaylists;
            } catch (Exception ex) {
                throw new ApiError("ProcessCloudUpdatesAsyncOperation failed", ex);
            }
        }

        /**
         * Fetch failures are logged and swallowed; only a parsed podcast is stored, both as a
         * podcast record and as a subscription.
         */
        private void fetchPodcastFeed(String podcastId, String feedUrl) {
            DebugLogger.debug(TAG, "Downloading feed " + feedUrl);
            Podcast newPodcast = null;
            try {
                newPodcast = PodcastFeedLoader.fetchPodcastOrThrow(appContext, feedUrl,
                        podcastId, 10000);
            } catch (Exception ex) {
                DebugLogger.error(TAG, "Can't fetch podcast for RSS URL=" + feedUrl, ex);
            }
            if (newPodcast == null) {
                return;
            }
            PodcastDbUtil.updatePodcast(appContext, newPodcast);
            AppComponents.getInstance().getPodcastRepository(appContext)
                    .saveSubscriptions(Collections.singletonList(newPodcast));
        }

        /**
         * Starts every document request up front, then waits on them in groups of MAX_BATCH_SIZE.
         * processPlaylistDoc uses this path only when there are at most that many, so there is
         * normally one group. It returns false if any request failed or any wait threw. A document
         * that doesn't exist does not count as a failure.
         */
        private boolean fetchEpisodeBatches(List<CloudPlaylistEpisode> episodes) {
            if (episodes.isEmpty()) {
                return true;
            }
            // Sized up front, as the episode list can be large.
            Map<String, CloudPlaylistEpisode> episodeIdMap = new HashMap<>(episodes.size());
            List<Task<DocumentSnapshot>> episodeTasks = new ArrayList<>(episodes.size());
            for (CloudPlaylistEpisode episode : episodes) {
                // Each request starts here, before any waiting; the later partition only groups
                // the waits.
                episodeTasks.add(FirestoreOps.getDocument(appContext,"playlist.v2.episode.sync",
                        PlaylistSyncer.episodeDocument(episode.episodeId)));
                episodeIdMap.put(episode.episodeId, episode);
            }
            List<List<Task<DocumentSnapshot>>> taskBatches =
                    Lists.partition(episodeTasks, MAX_BATCH_SIZE);
            int count = 0;
            boolean success = true;
            for (List<Task<DocumentSnapshot>> taskBatch : taskBatches) {
                try {
                    DebugLogger.debug(TAG, "Fetch episodes batch count=" + count);
                    // whenAllComplete completes even if single tasks fail; each task's own success
                    // is checked below. The await blocks the background thread.
                    Tasks.await(Tasks.whenAllComplete(taskBatch));
                    count += taskBatch.size();
                    for (Task<DocumentSnapshot> task : taskBatch) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot doc = task.getResult();
                            if (doc != null && doc.exists()) {
                                // Matched by document id; a document with no matching entry is
                                // ignored.
                                CloudPlaylistEpisode e = episodeIdMap.get(doc.getId());
                                if (e != null) {
                                    e.fillEpisodeData(doc);
                                    // fillEpisodeData may leave episode null, and then nothing is
                                    // stored for it.
                                    if (e.episode != null) {
                                        PodcastDbUtil.addEpisodeIfMissing(appContext, e.episode);
                                        PodcastDbUtil.addPodcastFromEpisode(appContext, e.feedUrl,
                                                e.episode, null);
                                    }
                                }
                            }
                        } else {
                            success = false;
                        }
                    }
                    DebugLogger.debug(TAG, "End fetch episodes batch");
                } catch (Exception ex) {
                    DebugLogger.warn(TAG, "Can't fetch playlist episode documents");
                    success = false;
                }
            }
            return success;
        }

        /**
         * Fetches one document at a time and waits on each. An episode already stored locally is
         * skipped, so a retry round fetches only what an earlier round missed. A failed fetch
         * marks the result false but the loop goes on with the rest.
         */
        private boolean fetchEpisodesIndividually(List<CloudPlaylistEpisode> episodes) {
            if (episodes.isEmpty()) {
                return true;
            }
            boolean success = true;
            Set<String> podcastsToRefresh = new HashSet<>();
            for (CloudPlaylistEpisode e : episodes) {
                if (PodcastDbUtil.isEpisodePresent(appContext, e.episodeId)) {
                    // Already stored locally.
                    continue;
                }
                DocumentSnapshot episodeDoc = null;
                try {
                    Task<DocumentSnapshot> task =
                            FirestoreOps.getDocument(appContext,"playlist.v2.episode.sync",
                                    PlaylistSyncer.episodeDocument(e.episodeId));
                    episodeDoc = Tasks.await(task);
                } catch (Exception ex) {
                    DebugLogger.error(TAG, "Unable to fetch document for playlist episode id=" +
                            e.episodeId);
                    success = false;
                }
                if (episodeDoc != null && episodeDoc.exists()) {
                    e.fillEpisodeData(episodeDoc);
                    if (e.episode != null) {
                        PodcastDbUtil.addEpisodeIfMissing(appContext, e.episode);
                        PodcastDbUtil.addPodcastFromEpisode(appContext, e.feedUrl,
                                e.episode, null);
                        // Each feed URL is refreshed at most once per call; the set starts empty
                        // again on every retry round.
                        if (!TextUtils.isEmpty(e.feedUrl) &&
                                !podcastsToRefresh.contains(e.feedUrl)) {
                            fetchPodcastFeed(e.episode.getPodcastId(), e.feedUrl);
                            podcastsToRefresh.add(e.feedUrl);
                        }
                    }
                }
            }
            return success;
        }

        /**
         * Applies one episode-list document. Every listed episode is written through
         * updatePlaylistEpisode, but only those absent from the local database are fetched from
         * the cloud first.
         */
        private void processPlaylistDoc(QueryDocumentSnapshot doc) {
            if (!shouldProcess(doc, episodeTimes)) {
                return;
            }

            String playlistId = doc.getString("playlistId");
            // Unboxing is safe here because shouldProcess already rejected documents without
            // lastUpdateTime.
            long syncTime = doc.getLong("lastUpdateTime");

            Map<String, PlaylistSyncer.EpisodeTimestamps> episodeData =
                    PlaylistSyncer.parseEpisodes(doc);
            List<CloudPlaylistEpisode> episodes = new ArrayList<>();
            List<CloudPlaylistEpisode> missingEpisodes = new ArrayList<>();
            for (String episodeId : episodeData.keySet()) {
                PlaylistSyncer.EpisodeTimestamps episodeTimestamps = episodeData.get(episodeId);
                // Entries without parsed timestamps are skipped.
                if (episodeTimestamps == null) {
                    continue;
                }
                CloudPlaylistEpisode e = CloudPlaylistEpisode.fromSyncer(playlistId,
                        episodeId, episodeTimestamps);
                episodes.add(e);
                // Presence is checked once, here; retry rounds reuse this list.
                if (!PodcastDbUtil.isEpisodePresent(appContext, episodeId)) {
                    missingEpisodes.add(e);
                }
            }

            boolean changed = false;

            // Missing episodes are fetched in batches, or one by one when there are more than
            // MAX_BATCH_SIZE of them. A failed round is retried after a pause that starts at
            // 10 seconds and doubles each time, up to one hour.
            long sleepTime = 10L*1000L;
            DebugLogger.debug(TAG, "Start fetching episode docs for playlist, n=" +
                    missingEpisodes.size());
            // Rounds repeat until one reports success, with no limit on their number; meanwhile
            // the executor's only thread stays busy, so later snapshots wait.
            while (true) {
                boolean fetchResult;
                // Example: 150 missing episodes go one by one, while 80 go through the batch path.
                if (missingEpisodes.size() > MAX_BATCH_SIZE) {
                    fetchResult = fetchEpisodesIndividually(missingEpisodes);
                } else {
                    fetchResult = fetchEpisodeBatches(missingEpisodes);
                }
                if (fetchResult) {
                    break;
                }
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                // The pauses run 10, 20, 40, 80, 160, 320, 640, 1280 and 2560 seconds; the next
                // doubling, 5120, is cut to 3600, and every later pause stays at 3600.
                sleepTime = sleepTime * 2;
                if (sleepTime > 60L*60L*1000L) {
                    sleepTime = 60L*60L*1000L;
                }
            }
            DebugLogger.debug(TAG, "End fetching playlist episode docs");
            // Episodes that were already present are written here too; the playlist counts as
            // changed if any write reports a change.
            for (CloudPlaylistEpisode episode : episodes) {
                if (PlaylistRepository.updatePlaylistEpisode(appContext, episode)) {
                    changed = true;
                }
            }
            DebugLogger.debug(TAG, "End processing playlist episodes");
            if (changed) {
                // The history playlist is trimmed after any change to it.
                if ("history".equals(playlistId)) {
                    PlaylistRepository.trimHistoryPlaylist(appContext);
                }
                changedPlaylists.add(playlistId);
            }
            // Reached only after all episodes were written, so a document that throws earlier does
            // not move the marker.
            updateLastSyncTime(appContext, syncTime);
        }

        /**
         * Each deleted episode id, with its deletion time, is written as a deletion entry;
         * updatePlaylistEpisode decides whether anything changed. Entries with a null time are
         * skipped.
         */
        private void processDeletedPlaylist(QueryDocumentSnapshot doc) {
            if (!shouldProcess(doc, deletedTimes)) {
                return;
            }
            Map<String, Long> deletedIds = PlaylistSyncer.parseDeletedEpisodes(doc);
            String playlistId = doc.getString("playlistId");
            long syncTime = doc.getLong("lastUpdateTime");

            boolean changed = false;
            for (String episodeId : deletedIds.keySet()) {
                Long deletedTime = deletedIds.get(episodeId);
                if (deletedTime == null) {
                    continue;
                }
                CloudPlaylistEpisode deletedPlaylistEpisode =
                        CloudPlaylistEpisode.deleted(playlistId, episodeId, deletedTime);
                // updated is computed before the OR, so every deletion is applied even once changed is
                // already true.
                boolean updated = PlaylistRepository.updatePlaylistEpisode(appContext, deletedPlaylistEpisode);
                changed = changed || updated;
            }

            if (changed) {
                changedPlaylists.add(playlistId);
            }
            updateLastSyncTime(appContext, syncTime);
        }

        /**
         * An invalid record returns early without moving the marker; a valid one moves it even
         * when updatePlaylist reports no change.
         */
        private void processHeaderDoc(QueryDocumentSnapshot doc) {
            if (!shouldProcess(doc, headerTimes)) {
                return;
            }
            PlaylistRecord playlsit = PlaylistRecord.fromSnapshot(doc, false);
            if (!playlsit.isValid()) {
                return;
            }
            if (PlaylistRepository.updatePlaylist(appContext, playlsit)) {
                changedPlaylists.add(playlsit.getId());
            }
            updateLastSyncTime(appContext, playlsit.getLastUpdateTime());
        }

        /**
         * Filters out broken documents and playlists that aren't user-created. It also skips this
         * device's own writes unless another write came in between. Example: the map holds 1000
         * and a write from this device has prevUpdateTime 1000 and lastUpdateTime 2000; it is
         * skipped, the map becomes 2000 and, when online, the marker is raised to 2000 minus 15
         * minutes. Had prevUpdateTime been 1500, the write would be processed.
         */
        private boolean shouldProcess(QueryDocumentSnapshot doc,
                                      ConcurrentHashMap<String, Long> timesMap ) {
            String playlistId = doc.getString("playlistId");

            Long lastUpdateTime = doc.getLong("lastUpdateTime");
            String originDevice = doc.getString("lastUpdateOriginDevice");

            if (TextUtils.isEmpty(playlistId) || lastUpdateTime == null) {
                DebugLogger.warn(TAG, "Broken playlist v2 document from the cloud");
                return false;
            }

            // A playlist that fails this check is rejected without moving the marker.
            if (!PlaylistModel.isUserCreatedName(playlistId)) {
                DebugLogger.warn(TAG, "Cloud sync is not supported for this playlist, " +
                        "ignoring data from the cloud. playlistId: " + playlistId);
                return false;
            }

            if (deviceId.equals(originDevice)) {
                // Change made on this device: it is skipped unless its previous update
                // time differs from the last update time recorded here for the playlist.
                Long prevUpdateTime = doc.getLong("prevUpdateTime");
                Long mirroredUpdateTime = timesMap.get(playlistId);
                if ((prevUpdateTime != null) && !prevUpdateTime.equals(mirroredUpdateTime)) {
                    //we have something to process here...
                } else {
                    // A write from this device with no prevUpdateTime also ends up here and is
                    // skipped.
                    timesMap.put(playlistId, lastUpdateTime);
                    //Move the sync marker to 15 minutes before this change
                    if (AndroidUtils.isNetworkConnected(appContext)) {
                        updateLastSyncTime(appContext, lastUpdateTime - 15*60*1000);
                    }
                    return false;
                }
            }
            //This is a new change, we should process it
            timesMap.put(playlistId, lastUpdateTime);
            return true;
        }
    }
}
