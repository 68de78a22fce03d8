/*
 * Mirrors cloud smart-playlist documents into the local playlist store, using the same listener
 * pattern as the regular playlist mirror. The query is bound to the smart_playlists_last_sync_time
 * marker, and each snapshot's changes go to a ProcessSmartPlaylistUpdatesOperation on a
 * single-thread executor. Every added or modified document describes one whole playlist and, once
 * shouldProcess accepts it, is applied in this order: the playlist record, the episode age and
 * number limits, deleted podcasts, then current podcasts. Ids of changed playlists reach
 * notifyPlaylistsChanged through the success callback, and each processed document raises the
 * persisted marker.
 */
package com.dranerex.podcastguru.repository.mirror;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.dranerex.podcastguru.repository.local.PlaylistRepository;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AndroidUtils;
import unnamed.ApiError;
import unnamed.Callbacks;
import unnamed.DebugLogger;
import unnamed.FirestoreListener;
import unnamed.PlaylistRecord;
import unnamed.SyncedPlaylistRepository;
import unnamed.PlaylistStore;
import unnamed.PodcastHelper;
import unnamed.Prefs;
import unnamed.SimpleExecutorAsyncOperation;
import unnamed.SmartPlaylistPodcastKey;

public class SmartPlaylistMirror {
    private static final String TAG = "PodcastGuru";

    private final Context appContext;
    private final PlaylistStore repository;
    /**
     * Shared by every operation of this mirror; with one thread it runs at most one task at a
     * time.
     */
    private final ExecutorService executor;
    /**
     * Last cloud update time seen for each playlist id; unlike the regular mirror, one map serves
     * every document.
     */
    private final ConcurrentHashMap<String, Long> syncTimes = new ConcurrentHashMap<>();
    private ListenerRegistration cloudListener;
    /**
     * Wall-clock time when the last snapshot arrived, kept in memory only.
     */
    private long lastSyncTime;

    public SmartPlaylistMirror(Context appContext,
                               PlaylistStore repository) {
        this.appContext = appContext.getApplicationContext();
        this.repository = repository;
        executor = Executors.newSingleThreadExecutor();
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    /**
     * Takes effect only on the next startListening, since the running query already captured the
     * old marker.
     */
    public void clearLastSyncTime() {
        Prefs.remove(appContext, "smart_playlists_last_sync_time");
    }

    /**
     * If the collection reference fails, this returns early and leaves any earlier listener
     * registered; otherwise the old one is removed before the new one is added.
     */
    public void startListening() {
        Query query;
        try {
            query = SmartPlaylistSyncer.playlistsCollection();
        } catch (Exception ex) {
            DebugLogger.error(TAG,
                    "Can't get collection ref for smart playlists", ex);
            return;
        }
        if (cloudListener != null) {
            cloudListener.remove();
        }

        DebugLogger.debug(TAG, "Start listening for smart playlist data cloud changes");
        // The comparison is strict, so a document stamped exactly at the marker is not delivered
        // again.
        cloudListener = query.whereGreaterThan("lastUpdateTime",
                Prefs.getLong(appContext, "smart_playlists_last_sync_time"))
                .orderBy("lastUpdateTime")
                .addSnapshotListener(new FirestoreListener<QuerySnapshot>(appContext,"smartPlaylist.sync") {
                    @Override
                    public void onSnapshot(QuerySnapshot snapshots,
                                           FirebaseFirestoreException e) {
                        // On an error or a null snapshot nothing is processed and the marker stays
                        // where it was.
                        if (e != null || snapshots == null) {
                            DebugLogger.error(TAG,
                                    "Can't listen for smart playlists in the cloud", e);
                            return;
                        }
                        lastSyncTime = System.currentTimeMillis();
                        new ProcessSmartPlaylistUpdatesOperation(appContext,
                                snapshots.getDocumentChanges(), executor)
                                .execute(new Callbacks.SuccessCallback<HashSet<String>>() {
                                    @Override
                                    public void onSuccess(HashSet<String> changedPlaylistIds) {
                                        handleChanges(changedPlaylistIds);
                                    }
                                    public void handleChanges(HashSet<String> changedPlaylistIds) {
                                        // Listeners are told only when at least one playlist
                                        // changed.
                                        if (!changedPlaylistIds.isEmpty()) {
                                            repository.notifyPlaylistsChanged(changedPlaylistIds);
                                        }
                                    }
                                }, new Callbacks.ErrorCallback<ApiError>() {
                                    @Override
                                    public void onError(ApiError error) {
                                        handleError(error);
                                    }
                                    public void handleError(ApiError error) {
                                        DebugLogger.error(TAG,
                                                "ProcessCloudUpdatesAsyncOperation (smart) failed",
                                                error);
                                    }
                                });
                    }
                });
    }

    public void stopListening() {
        if (cloudListener != null) {
            cloudListener.remove();
            cloudListener = null;
        }
    }

    /**
     * Raises the persisted marker only when the new time is greater, holding a class-wide lock
     * across the read and the write. Example: with a marker of 5000, time 4000 changes nothing and
     * time 6000 stores 6000.
     */
    private static void updateLastSyncTime(Context context, long time) {
        synchronized (SmartPlaylistMirror.class) {
            long lastSync = Prefs.getLong(context, "smart_playlists_last_sync_time");
            if (time > lastSync) {
                Prefs.putLong(context, "smart_playlists_last_sync_time", time);
            }
        }
    }

    // Parses a "<updateTime> <value>" field of the document.
    public static Pair<Long, String> parseLimitPair(DocumentSnapshot doc, String key) {
        // Example: "5000 30" gives (5000, "30"). "5000" alone, or two spaces between the parts,
        // gives the wrong number of parts and returns null. A non-numeric first part is caught and
        // also returns null.
        try {
            String s = doc.getString(key);
            if (s == null) {
                return null;
            }
            String[] parts = s.split("\\s");
            if (parts.length == 2) {
                long updateTime = Long.parseLong(parts[0]);
                String value = parts[1];
                return new Pair<>(updateTime, value);
            } else {
                DebugLogger.error(TAG, "Wrong format for "+key+": " + s);
            }
        } catch (Exception ex) {
            DebugLogger.error(TAG, "Wrong type while parsing "+key, ex);
        }
        return null;
    }

    /**
     * Applies one snapshot's changes and returns the ids of the smart playlists that changed.
     */
    private class ProcessSmartPlaylistUpdatesOperation
            extends SimpleExecutorAsyncOperation<HashSet<String>> {
        private final HashSet<String> changedPlaylistIds = new HashSet<>();
        private final String deviceId;
        /**
         * Document changes of one snapshot, handled in the order they were delivered.
         */
        private final List<DocumentChange> changes;

        public ProcessSmartPlaylistUpdatesOperation(Context context, List<DocumentChange> changes,
                ExecutorService executor) {
            super("process_smart_playlist_updates", context, executor);
            deviceId = PodcastHelper.getDeviceId(context);
            this.changes = changes;
        }

        /**
         * An exception stops the remaining changes and becomes an ApiError; writes already made
         * stay stored, but the collected ids are not delivered.
         */
        @Override
        public HashSet<String> doInBackground() throws ApiError {
            // Only added and modified documents are processed.
            try {
                DebugLogger.debug(TAG, "processing " + changes.size() +
                        " smart playlist updates from cloud");
                for (DocumentChange change : changes) {
                    switch (change.getType()) {
                        case ADDED:
                        case MODIFIED:
                            DebugLogger.debug(TAG, "PROCESS "+change.getDocument().getId());
                            processSmartDoc(change.getDocument());
                            break;
                        case REMOVED:
                            break;
                    }
                }
                return changedPlaylistIds;
            } catch (Exception ex) {
                throw new ApiError("ProcessCloudUpdatesAsyncOperation (smart) failed", ex);
            }
        }

        /**
         * Skips broken documents, and skips this device's own writes unless prevUpdateTime differs
         * from the time recorded in the map. Unlike the regular playlist filter, it does not check
         * whether the name is user-created.
         */
        private boolean shouldProcess(QueryDocumentSnapshot doc,
                                      ConcurrentHashMap<String, Long> timesMap) {
            String playlistId = doc.getString("playlistId");

            Long lastUpdateTime = doc.getLong("lastUpdateTime");
            String originDevice = doc.getString("lastUpdateOriginDevice");

            if (TextUtils.isEmpty(playlistId) || lastUpdateTime == null) {
                DebugLogger.warn(TAG, "Broken smart playlist document from the cloud");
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
                    // A skipped own write still updates the map and, when online, raises the
                    // marker to 15 minutes before its time.
                    timesMap.put(playlistId, lastUpdateTime);
                    //Move the sync marker to 15 minutes before this change
                    if (AndroidUtils.isNetworkConnected(appContext)) {
                        updateLastSyncTime(appContext, lastUpdateTime - 15*60*1000);
                    }
                    return false;
                }
            }
            // Recorded before processing, so the time stays recorded even if processing throws.
            timesMap.put(playlistId, lastUpdateTime);
            return true;
        }

        private void processSmartDoc(QueryDocumentSnapshot doc) {
            DebugLogger.debug(TAG, "Start processing smart playlist doc");
            if (!shouldProcess(doc, syncTimes)) {
                DebugLogger.debug(TAG, "Smart playlist doc: processing not required");
                return;
            }

            PlaylistRecord playlist = PlaylistRecord.fromSnapshot(doc, true);
            if (!playlist.isValid()) {
                return;
            }
            // The record is written first; every later step can only set changed, never clear it.
            boolean changed = PlaylistRepository.updatePlaylist(appContext, playlist);

            if (applyEpisodeLimits(playlist.getId(), doc)) {
                changed = true;
            }

            String playlistId = playlist.getId();

            // Deleted podcasts are applied before the current podcast entries of the same
            // document. Each updated flag is computed before the OR, so no update is skipped.
            Map<String, Long> deletedPodcastMap =
                    SmartPlaylistSyncer.parseDeletedPodcasts(doc);
            // Each deleted podcast becomes a key carrying its deletion time; entries with a null
            // time are skipped.
            for (String podcastId : deletedPodcastMap.keySet()) {
                Long deletedTime = deletedPodcastMap.get(podcastId);
                if (deletedTime == null) {
                    continue;
                }
                SmartPlaylistPodcastKey key =
                        SmartPlaylistPodcastKey.ofUpdateTime(playlistId, podcastId, deletedTime);
                boolean updated = PlaylistRepository.updateSmartPlaylistPodcast(appContext, key);
                changed = changed || updated;
            }

            Map<String, SmartPlaylistSyncer.PodcastTimestamp> podcastMap =
                    SmartPlaylistSyncer.parsePodcasts(doc);
            // Keys are gathered first and written in a second loop.
            List<SmartPlaylistPodcastKey> podcastKeys = new ArrayList<>();
            for (String podcastId : podcastMap.keySet()) {
                SmartPlaylistSyncer.PodcastTimestamp ts = podcastMap.get(podcastId);
                if (ts == null) {
                    continue;
                }
                podcastKeys.add(
                        SmartPlaylistPodcastKey.ofTimestamp(playlistId, podcastId, ts));
            }
            for (SmartPlaylistPodcastKey k : podcastKeys) {
                boolean updated = PlaylistRepository.updateSmartPlaylistPodcast(appContext, k);
                changed = changed || updated;
            }
            if (changed) {
                changedPlaylistIds.add(playlistId);
            }
            // The marker moves to the record's own lastUpdateTime, even when nothing changed.
            updateLastSyncTime(appContext, playlist.getLastUpdateTime());
            DebugLogger.debug(TAG, "End processing smart playlist doc");
        }

        /**
         * Each limit field is "<time> <value>"; a remote limit is applied only if its time is
         * strictly later than the local save time. Example: a local save time of 5000 and a field
         * of "6000 30" restore limit 30 stamped 6000. A value that isn't an integer makes parseInt
         * throw, which ends the whole operation.
         */
        private boolean applyEpisodeLimits(String playlistId, QueryDocumentSnapshot doc) {
            boolean changed = false;
            SyncedPlaylistRepository repo = SyncedPlaylistRepository.getInstance(appContext);
            {
                Pair<Long, String> remoteItem = parseLimitPair(doc, "episodeAgeLimit");
                if (remoteItem != null) {
                    long remoteSyncTime = remoteItem.first;
                    int limit = Integer.parseInt(remoteItem.second);
                    if (remoteSyncTime > repo.getAgeLimitLastSaveTime(playlistId)) {
                        repo.restoreAgeLimit(playlistId, limit, remoteSyncTime);
                        changed = true;
                    }
                }
            }
            {
                // Same rule for the episode count limit, with its own save time.
                Pair<Long, String> remoteItem = parseLimitPair(doc, "episodeNumberLimit");
                if (remoteItem != null) {
                    long remoteSyncTime = remoteItem.first;
                    int limit = Integer.parseInt(remoteItem.second);
                    if (remoteSyncTime > repo.getNumberLimitLastSaveTime(playlistId)) {
                        repo.restoreNumberLimit(playlistId, limit, remoteSyncTime);
                        changed = true;
                    }
                }
            }
            return changed;
        }
    }
}
