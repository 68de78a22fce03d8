/*
 * Mirrors local smart playlists into Firestore, one document per playlist id under the current
 * user's "smart_playlists" collection. dumpToCloud gathers the playlists the local repository
 * reports as needing sync, plus those whose episode age or number limit was saved after their
 * stored time, and hands the ids to uploadItems. createOperation snapshots the pending map into a
 * SyncSmartPlaylistsAsyncOperation, which runs one transaction per enabled playlist. Each
 * transaction merges info fields, both limits, a JSON map of member podcasts with update times and
 * a JSON map of deleted podcasts with deletion times, and writes only when something changed.
 * Playlists and podcast records of successful transactions are then stamped with the sync start
 * time and onSyncFinished is called.
 */
package com.dranerex.podcastguru.repository.mirror;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Transaction;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;
import com.dranerex.podcastguru.repository.model.LocalPlaylistInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import unnamed.AppComponents;
import unnamed.AsyncLoader;
import unnamed.Callbacks;
import unnamed.CloudSyncer;
import unnamed.ApiError;
import unnamed.ContextTask;
import unnamed.DebugLogger;
import unnamed.FirestoreOps;
import unnamed.PlaylistRepository;
import unnamed.PodcastDocuments;
import unnamed.PodcastHelper;
import unnamed.PodcastSyncKey;
import unnamed.SmartPlaylistPodcastRecord;
import unnamed.TimestampHelper;

public class SmartPlaylistSyncer extends CloudSyncer {
    public SmartPlaylistSyncer(Context context) {
        super(context);
    }

    /**
     * Runs on a background loader. The ids needing sync are copied into a set, so the scan below
     * can skip ids already present and add more without duplicates.
     */
    @Override
    public void dumpToCloud() {
        var loader = AsyncLoader.execute("dump_smart_playlists_to_cloud", appContext, () -> {
            Set<String> allLocalPlaylistIds =
                    new HashSet(com.dranerex.podcastguru.repository.local.PlaylistRepository.getPlaylistIdsNeedingSync(appContext, true));
            List<Pair<String, Long>> playlistSyncTimes =
                    com.dranerex.podcastguru.repository.local.PlaylistRepository.getPlaylistSyncTimes(appContext);
            // Each pair holds a playlist id and its stored time. A playlist not yet included is
            // added when either limit was saved after that time; for example, a stored time of 500
            // and an age limit saved at 600 adds it.
            for (var pair : playlistSyncTimes) {
                String playlistId = pair.first;
                long lastChangeTime = pair.second;
                if (allLocalPlaylistIds.contains(playlistId)) {
                    continue;
                }
                if (hasLocalChanges(playlistId, lastChangeTime)) {
                    allLocalPlaylistIds.add(playlistId);
                }
            }

            DebugLogger.debug("PodcastGuru", "dump smart playlists: "
                    + "all non-synced local playlists count=" + allLocalPlaylistIds.size());
            uploadItems(new ArrayList<>(allLocalPlaylistIds));
        });
        loader.execute(null, null);
    }

    @Override
    public synchronized Callbacks createOperation() {
        return new SyncSmartPlaylistsAsyncOperation(appContext, pending);
    }

    /**
     * Every playlist document lives under the signed-in user's document, named by the playlist id.
     */
    public static CollectionReference playlistsCollection() {
        return PodcastDocuments.currentUserDocument()
                .collection("smart_playlists");
    }

    public final DocumentReference playlistDocument(String playlistId) {
        return playlistsCollection().document(playlistId);
    }

    /**
     * The comparison is strict, so a limit saved at exactly the given time counts as unchanged.
     * The age limit is checked first and returns early, so the number limit is read only when the
     * age limit is not newer.
     */
    public final boolean hasLocalChanges(String playlistId,
            long lastChangeFromCloudTime) {
        PlaylistRepository repository =
                AppComponents.getInstance().getPlaylistRepository(appContext);
        long lastLocalAgeLimitChangeTime = repository.getAgeLimitLastSaveTime(playlistId);
        if (lastLocalAgeLimitChangeTime > lastChangeFromCloudTime) {
            return true;
        }
        long lastLocalNumberLimitChangeTime = repository.getNumberLimitLastSaveTime(playlistId);
        if (lastLocalNumberLimitChangeTime > lastChangeFromCloudTime) {
            return true;
        }
        return false;
    }

    public class SyncSmartPlaylistsAsyncOperation extends ContextTask {
        /**
         * Copy of the pending map taken at construction. Its keys are the playlist ids to sync,
         * and the whole map is passed to onSyncFinished.
         */
        public final HashMap playlistTimes;

        public SyncSmartPlaylistsAsyncOperation(Context context, HashMap updateTimes) {
            super("sync_smart_playlists_to_cloud", context);
            playlistTimes = new HashMap<>(updateTimes);
        }

        /**
         * These static helpers forward to the given operation's instance methods or context.
         */
        public static long remoteLimitTimeOf(SyncSmartPlaylistsAsyncOperation operation,
                DocumentSnapshot document, String fieldName) {
            return operation.readRemoteLimit(document, fieldName);
        }

        public static String formatLimitOf(SyncSmartPlaylistsAsyncOperation operation, int limit, long time) {
            return operation.formatLimit(limit, time);
        }

        public static boolean needsPodcastUpdateOf(SyncSmartPlaylistsAsyncOperation operation,
                PodcastTimestamp cloudPodcast, SmartPlaylistPodcastRecord record) {
            return operation.needsPodcastUpdate(cloudPodcast, record);
        }

        public static void pruneDeletedPodcastsOf(SyncSmartPlaylistsAsyncOperation operation,
                Map<String, Long> deletedPodcasts) {
            operation.pruneDeletedPodcasts(deletedPodcasts);
        }

        public static void stampUpdateTimesOf(SyncSmartPlaylistsAsyncOperation operation,
                HashMap<String, Object> document, Long remoteUpdateTime) {
            operation.stampUpdateTimes(document, remoteUpdateTime);
        }

        public static String podcastsJsonOf(SyncSmartPlaylistsAsyncOperation operation,
                Map<String, PodcastTimestamp> cloudPodcasts) {
            return operation.toPodcastsJson(cloudPodcasts);
        }

        public static String deletedJsonOf(SyncSmartPlaylistsAsyncOperation operation,
                Map<String, Long> cloudDeletedPodcasts) {
            return operation.toDeletedJson(cloudDeletedPodcasts);
        }

        public static Context contextForUpdate(SyncSmartPlaylistsAsyncOperation operation) {
            return operation.context;
        }

        public static Context contextForCreate(SyncSmartPlaylistsAsyncOperation operation) {
            return operation.context;
        }

        @Override
        public Void execute() throws ApiError {
            // Taken before any data is read; it becomes the cloud sync time stored for every
            // playlist and podcast record that syncs in this run.
            long syncTime = System.currentTimeMillis();
            try {
                List<String> playlistIds = new ArrayList<>(playlistTimes.keySet());
                // Disabled playlists are filtered out. Their ids still reach onSyncFinished
                // through playlistTimes, but they are not stamped as synced.
                List<LocalPlaylistInfo> playlists =
                        com.dranerex.podcastguru.repository.local.PlaylistRepository.getPlaylistsByIds(context, playlistIds)
                                .stream()
                                .filter(PlaylistInfo::isEnabled)
                                .collect(Collectors.toList());
                DebugLogger.debug("PodcastGuru", "sync smart playlists start n="
                          + playlists.size());

                var repository = AppComponents.getInstance()
                        .getPlaylistRepository(context);
                List<String> syncedPlaylistIds = new ArrayList<>(playlists.size());
                List<Task<PlaylistSyncResult>> tasks = new ArrayList<>(playlists.size());
                for (var infoFromDb : playlists) {
                    // Info fields are considered for upload only when the start millis is greater
                    // than the end millis. This is evaluated once per playlist, outside the
                    // transaction.
                    boolean infoChanged = (infoFromDb.getStartMillis()
                            > infoFromDb.getEndMillis());
                    // Firestore can rerun this function when the document changes during the
                    // transaction, so the cloud maps, the local podcast records and the field map
                    // are all rebuilt on each run.
                    var task = FirebaseFirestore.getInstance().runTransaction(
                            new Transaction.Function<PlaylistSyncResult>() {
                        @Override
                        public PlaylistSyncResult apply(Transaction transaction) {
                            String playlistId = infoFromDb.getId();

                            // Load the podcasts for the playlist:
                            DocumentReference document =
                                    playlistDocumentOf(SmartPlaylistSyncer.this, playlistId);
                            DocumentSnapshot playlistDocument =
                                FirestoreOps.transactionGet(appContext, transaction, document,
                                        "smartPlaylist.sync", 1L);
                            Map<String, PodcastTimestamp> cloudPodcasts =
                                    parsePodcasts(playlistDocument);
                            List<SmartPlaylistPodcastRecord> podcastsFromDb =
                                    com.dranerex.podcastguru.repository.local.PlaylistRepository.getSmartPlaylistPodcastStates(
                                            appContext, playlistId);
                            var result = new PlaylistSyncResult(playlistId);

                            // A document flagged isDeleted is left untouched. The empty result
                            // still makes a successful task, so the playlist id is stamped as
                            // synced while none of its podcast records are.
                            Boolean isArchived = playlistDocument.getBoolean("isDeleted");
                            if (isArchived != null && isArchived) {
                                return result;
                            }

                            HashMap<String, Object> documentFieldsToUpdate = new HashMap<>(10);

                            if (infoChanged) {
                                // Push info changes from local to cloud.

                                Long cloudLastInfoUpdateTime =
                                     playlistDocument.getLong("lastInfoUpdateTime");

                                // Info is pushed when the cloud has no info time or has one older
                                // than the local start millis; for example, cloud 100 and local
                                // 150 pushes, while 150 and 150 does not. A missing creation date
                                // is stored as 0.
                                if (cloudLastInfoUpdateTime == null
                                        || cloudLastInfoUpdateTime < infoFromDb.getStartMillis()) {
                                    // Cloud info is not newer. Push the local changes.
                                    documentFieldsToUpdate.put("lastInfoUpdateTime", infoFromDb.getStartMillis());
                                    documentFieldsToUpdate.put("playlistId", playlistId);
                                    documentFieldsToUpdate.put("isDeleted", infoFromDb.isAutoDownload());
                                    documentFieldsToUpdate.put("playlistName", infoFromDb.getType());
                                    documentFieldsToUpdate.put("currentEpisodeId", infoFromDb.getTitle());
                                    Date creationDate = infoFromDb.getDate();
                                    documentFieldsToUpdate.put("creationTime", (creationDate == null) ? 0 : creationDate.getTime());
                                }
                            }

                            // Compares the local save time of the age limit with the time stored
                            // in the cloud field. A missing cloud value reads as 0, so any
                            // positive local save time is pushed to a document that lacks the
                            // field.
                            long localAgeTime =
                                    repository.getAgeLimitLastSaveTime(playlistId);
                            long localAgeUpdateTime =
                                    readRemoteLimit(playlistDocument, "episodeAgeLimit");
                            if (localAgeTime > localAgeUpdateTime) {
                                int localLimit = repository.getAgeLimit(playlistId);
                                long localTime =
                                        repository.getAgeLimitLastSaveTime(playlistId);
                                documentFieldsToUpdate.put("episodeAgeLimit",
                                        formatLimit(localLimit, localTime));
                            }

                            long localNumberTime =
                                    repository.getNumberLimitLastSaveTime(playlistId);
                            long cloudNumberUpdateTime =
                                    readRemoteLimit(playlistDocument, "episodeNumberLimit");
                            // The same rule applies to the episode number limit, which is kept in
                            // its own field with its own time.
                            if (localNumberTime > cloudNumberUpdateTime) {
                                int localLimit = repository.getNumberLimit(playlistId);
                                long localTime =
                                        repository.getNumberLimitLastSaveTime(playlistId);
                                documentFieldsToUpdate.put("episodeNumberLimit",
                                        formatLimit(localLimit, localTime));
                            }

                            // Push podcast changes from local to cloud.

                            Map<String, Long> cloudDeletedPodcasts = null;
                            boolean podcastsUpdated = false;
                            boolean deletedUpdated = false;
                            boolean tooManyPodcasts = false;
                            // A record joins result.syncedItems only when it reaches the end of
                            // this loop, or when the cloud entry is newer than its local deletion.
                            // Records skipped by continue stay unsynced for a later run.
                            for (SmartPlaylistPodcastRecord record : podcastsFromDb) {
                                var cloudPodcast = cloudPodcasts.get(record.podcastId);
                                boolean newPodcast = cloudPodcast == null;

                                if (!record.isDeleted) {
                                    if (newPodcast
                                            || needsPodcastUpdate(cloudPodcast, record)) {
                                        // The cap applies only to adding podcasts. Once the cloud
                                        // map holds 100 entries, a new podcast is skipped and
                                        // logged below, while newer local times for podcasts
                                        // already in the cloud are still written.
                                        if (newPodcast && cloudPodcasts.size() >= 100) {
                                            // Leave it as unsynced.
                                            tooManyPodcasts = true;
                                            continue;
                                        }

                                        // The new cloud timestamp comes from
                                        // TimestampHelper.nextTimestamp, given the local time and
                                        // the cloud time, which is null for a new podcast.
                                        var newTimestamp = new PodcastTimestamp(
                                            TimestampHelper.nextTimestamp(record.lastUpdateTime,
                                                cloudPodcast == null ? null : cloudPodcast.updateTime));

                                        cloudPodcasts.put(record.podcastId, newTimestamp);
                                        podcastsUpdated = true;
                                    }

                                } else {
                                    // Deleted locally.
                                    if (!newPodcast) {
                                        // A local deletion removes the cloud entry when the cloud
                                        // has no time or the local time is equal or later; for
                                        // example, local 300 removes it against cloud 300 but not
                                        // against cloud 400.
                                        if (cloudPodcast.updateTime == null
                                                || record.lastUpdateTime >= cloudPodcast.updateTime) {
                                            cloudPodcasts.remove(record.podcastId);
                                            podcastsUpdated = true;

                                        } else {
                                            // The cloud entry is newer than the local deletion.
                                            result.syncedItems.add(new PodcastSyncKey(record.playlistId, record.podcastId));
                                            continue;
                                        }
                                    }

                                    // Record the deletion in the cloud deleted list.
                                    if (cloudDeletedPodcasts == null) {
                                        // The deleted map is parsed only on the first local
                                        // deletion, so playlists without deletions never read that
                                        // field. deletedUpdated can turn true only after this
                                        // point, so the map is non-null whenever it is written.
                                        cloudDeletedPodcasts =
                                                parseDeletedPodcasts(playlistDocument);
                                    }

                                    // This also runs for podcasts absent from the cloud map, and
                                    // it keeps the latest deletion time per podcast. An existing
                                    // 200 with local 300 is replaced; an existing 300 with local
                                    // 200 is kept.
                                    Long existingDeleteTime =
                                            cloudDeletedPodcasts.get(record.podcastId);
                                    if (existingDeleteTime == null
                                            || existingDeleteTime < record.lastUpdateTime) {
                                        cloudDeletedPodcasts.put(record.podcastId,
                                                record.lastUpdateTime);
                                        deletedUpdated = true;
                                    }
                                }

                                result.syncedItems.add(new PodcastSyncKey(record.playlistId, record.podcastId));
                            }

                            if (tooManyPodcasts) {
                                DebugLogger.error("PodcastGuru",
                                        "Can't cloud sync playlist: "
                                                + "too many podcasts in playlist "
                                                + playlistId);
                            }

                            // Limit the number of deleted podcasts kept in the cloud.

                            if (cloudDeletedPodcasts != null) {
                                if (cloudDeletedPodcasts.size() > 1000) {
                                    // Prune the oldest deleted podcasts.

                                    pruneDeletedPodcasts(cloudDeletedPodcasts);

                                    DebugLogger.warn("PodcastGuru", "Playlist sync: too many deleted podcasts in playlist " + playlistId);
                                }
                            }

                            // Any change also gets lastUpdateTime, prevUpdateTime and
                            // origin-device fields. With no change, the transaction ends after its
                            // reads, and the records processed above are still reported as synced.
                            if (!documentFieldsToUpdate.isEmpty()
                                    || podcastsUpdated
                                    || deletedUpdated) {
                                stampUpdateTimes(documentFieldsToUpdate,
                                        playlistDocument.getLong("lastUpdateTime"));
                            } else {
                                // Nothing updated, keep as synced
                                return result;
                            }

                            // Each JSON map is rewritten only if it changed, so an unchanged field
                            // keeps its stored string.
                            if (podcastsUpdated) {
                                documentFieldsToUpdate.put("podcasts",
                                    toPodcastsJson(cloudPodcasts));
                            }

                            if (deletedUpdated) {
                                documentFieldsToUpdate.put("deletedPodcasts",
                                        toDeletedJson(cloudDeletedPodcasts));
                            }

                            // Firestore's update fails on a missing document, so a new playlist
                            // document is created with set and also given its playlistId field.
                            if (playlistDocument.exists()) {
                                FirestoreOps.transactionUpdate(contextForUpdate(SyncSmartPlaylistsAsyncOperation.this),
                                    transaction, document, "smartPlaylist.update", documentFieldsToUpdate);
                            } else {
                                documentFieldsToUpdate.put("playlistId", playlistId);
                                FirestoreOps.transactionSet(contextForCreate(SyncSmartPlaylistsAsyncOperation.this),
                                    transaction, "smartPlaylist.update", document, documentFieldsToUpdate);
                            }

                            return result;
                        }
                    });
                    tasks.add(task);
                }

                try {
                    // whenAll fails when any transaction fails. The error is logged, and the
                    // successful tasks are still collected below.
                    Tasks.await(Tasks.whenAll(tasks));
                } catch (Exception e) {
                    // Playlists of failed transactions are not marked as synced below.
                    DebugLogger.error("PodcastGuru",
                            "Can't sync smart playlists", e);
                }

                DebugLogger.debug("PodcastGuru", "sync smart playlists end");

                // Each successful transaction adds its playlist id and has its podcast records
                // stamped right away. The playlist ids are stamped together after the loop.
                for (var task : tasks) {
                    if (task.isSuccessful()) {
                        PlaylistSyncResult result = task.getResult();
                        syncedPlaylistIds.add(result.playlistId);
                        com.dranerex.podcastguru.repository.local.PlaylistRepository.updateSmartPlaylistPodcastsCloudSyncTime(context, result.syncedItems, syncTime);
                    }
                }
                com.dranerex.podcastguru.repository.local.PlaylistRepository.updatePlaylistsCloudSyncTime(
                    context, syncedPlaylistIds, syncTime);

                onSyncFinished(syncedPlaylistIds, playlistTimes);
                return null;

            } catch (Exception e) {
                throw new ApiError(e);
            }
        }

        /**
         * Keeps the 1000 most recent deletions by removing the entries with the smallest times;
         * for example, 1003 entries lose their 3 oldest. A map of 1000 or fewer entries is left
         * unchanged.
         */
        private void pruneDeletedPodcasts(Map<String, Long> deletedPodcasts) {
            if (deletedPodcasts.size() > 1000) {
                int itemsToRemoveCount = deletedPodcasts.size() - 1000;
                List<String> toRemove = deletedPodcasts.entrySet()
                        .stream()
                        .sorted(new Comparator<Map.Entry<String, Long>>() {
                            @Override
                            public int compare(Map.Entry<String, Long> e1,
                                    Map.Entry<String, Long> e2) {
                                return e1.getValue().compareTo(e2.getValue());
                            }
                        })
                        .limit(itemsToRemoveCount)
                        .map(e -> e.getKey())
                        .collect(Collectors.toList());
                for (String podcastId : toRemove) {
                    deletedPodcasts.remove(podcastId);
                }
            }
        }

        /**
         * The explicit type token tells Gson the generic map type to write.
         */
        private String toDeletedJson(Map<String, Long> cloudDeletedPodcasts) {
            var deletedPodcastsType = new TypeToken<Map<String, Long>>() {}.getType();
            Gson gson = new Gson();
            return gson.toJson(cloudDeletedPodcasts, deletedPodcastsType);
        }

        private String toPodcastsJson(Map<String, PodcastTimestamp> cloudPodcasts) {
            var podcastsType = new TypeToken<Map<String, PodcastTimestamp>>() {}.getType();
            Gson gson = new Gson();
            return gson.toJson(cloudPodcasts, podcastsType);
        }

        /**
         * Writes the save time before the limit, separated by a space, with Locale.ROOT so the
         * digits stay ASCII under any device locale; for example, limit 30 saved at 1700 gives
         * "1700 30".
         */
        public final String formatLimit(int limit, long time) {
            return String.format(Locale.ROOT, "%d %d", time, limit);
        }

        /**
         * Returns the time part of the pair parsed from the field, or 0 when the pair or its first
         * element is null. A document without the field therefore counts as older than any
         * positive local save time.
         */
        public final long readRemoteLimit(DocumentSnapshot document, String fieldName) {
            Pair<Long, String> pair =
                    SmartPlaylistMirror.parseLimitPair(document, fieldName);
            if (pair == null) {
                return 0;
            }
            return pair.first != null ? pair.first : 0;
        }

        /**
         * A cloud entry without a time always needs an update. Otherwise only a local time
         * strictly later than the cloud time does; for example, cloud 100 with local 150 returns
         * true, and local 100 or null returns false.
         */
        public final boolean needsPodcastUpdate(PodcastTimestamp cloudPodcast,
                SmartPlaylistPodcastRecord record) {
            if (cloudPodcast.updateTime == null) {
                return true;
            }
            Long localUpdateTime = record.lastUpdateTime;
            if (localUpdateTime == null || localUpdateTime <= cloudPodcast.updateTime) {
                return false;
            }
            return true;
        }

        /**
         * prevUpdateTime keeps the document's previous lastUpdateTime, and is null when the
         * document had none.
         */
        private void stampUpdateTimes(HashMap<String, Object> document, Long remoteUpdateTime) {
            document.put("lastUpdateTime", System.currentTimeMillis());
            document.put("prevUpdateTime", remoteUpdateTime);
            document.put("lastUpdateOriginDevice", PodcastHelper.getDeviceId(context));
        }
    }

    /**
     * Decodes "podcasts", a JSON object from podcast id to PodcastTimestamp. A missing or empty
     * field and unparsable JSON both give an empty map, so the next write of this field replaces
     * the bad value.
     */
    public static Map<String, PodcastTimestamp> parsePodcasts(
            DocumentSnapshot playlistDocument) {
        String podcasts = playlistDocument.getString("podcasts");
        if (TextUtils.isEmpty(podcasts)) {
            return new HashMap<>();
        } else {
            var type = new TypeToken<Map<String, PodcastTimestamp>>() {}.getType();
            try {
                Gson gson = new Gson();
                return gson.fromJson(podcasts, type);
            } catch (Exception e) {
                DebugLogger.error("PodcastGuru", "Can't parse remote playlist podcasts json",
                        e);
                // Start over with an empty map
                return new HashMap<>();
            }
        }
    }

    /**
     * Decodes "deletedPodcasts" the same way, mapping podcast id to deletion time.
     */
    public static Map<String, Long> parseDeletedPodcasts(
            DocumentSnapshot playlistDocument) {
        String deletedPodcasts = playlistDocument.getString("deletedPodcasts");
        if (TextUtils.isEmpty(deletedPodcasts)) {
            return new HashMap<>();
        } else {
            var type = new TypeToken<Map<String, Long>>() {}.getType();
            try {
                Gson gson = new Gson();
                return gson.fromJson(deletedPodcasts, type);
            } catch (Exception e) {
                DebugLogger.error("PodcastGuru",
                        "Can't parse remote playlist deleted podcasts json", e);
                // Start over with an empty map
                return new HashMap<>();
            }
        }
    }

    /**
     * Result of one playlist transaction: syncedItems holds the PodcastSyncKey entries of the
     * podcast records to stamp as synced.
     */
    public static class PlaylistSyncResult {
        public String playlistId;
        public List syncedItems;

        public PlaylistSyncResult(String playlistId) {
            this.playlistId = playlistId;
            this.syncedItems = new ArrayList<>();
        }
    }

    /**
     * Serialized as {"ut": time}, so a podcasts map looks like {"id": {"ut": 1234}}. A null time
     * is omitted under Gson's default settings.
     */
    public static class PodcastTimestamp {
        public PodcastTimestamp(Long updateTime) {
            this.updateTime = updateTime;
        }
        @SerializedName("ut")
        public Long updateTime;
    }

    public static DocumentReference playlistDocumentOf(SmartPlaylistSyncer syncer, String playlistId) {
        return syncer.playlistDocument(playlistId);
    }
}
