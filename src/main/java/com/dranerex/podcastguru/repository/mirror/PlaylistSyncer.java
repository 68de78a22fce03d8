/*
 * Pushes the user's own playlists to Firestore and records locally which playlists and episode
 * states were synced. Playlist ids are filtered to user-created names and queued through the
 * CloudSyncer base. createOperation turns the queued ids and their times into a
 * SyncPlaylistsAsyncOperation. That operation runs one Firestore transaction per playlist, merging
 * local episode states into three remote documents: the episode-order JSON, the deleted-episodes
 * JSON and the header. It writes episode metadata in separate batches before each transaction
 * writes. After all transactions settle, only the ones that succeeded have their local sync times
 * stamped.
 */
package com.dranerex.podcastguru.repository.mirror;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.firestore.WriteBatch;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dranerex.kitchensink.audio.MediaFile;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.repository.local.PlaylistRepository;
import com.dranerex.podcastguru.repository.model.LocalPlaylistInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import unnamed.AppConfig;
import unnamed.ApiError;
import unnamed.AsyncLoader;
import unnamed.CloudSyncer;
import unnamed.Callbacks;
import unnamed.ContextTask;
import unnamed.DebugLogger;
import unnamed.EpisodePlaylistRecord;
import unnamed.FirestoreOps;
import unnamed.TimestampHelper;
import unnamed.PlaybackKey;
import unnamed.PlaylistModel;
import unnamed.PlaylistSyncManager;
import unnamed.PodcastDocuments;
import unnamed.PodcastHelper;

/**
 * Items queued through the CloudSyncer base are playlist id strings.
 */
public class PlaylistSyncer extends CloudSyncer<String> {

    public PlaylistSyncer(Context context) {
        super(context);
    }

    @Override
    public void dumpToCloud() {
        // Lists the local playlists that need syncing and enqueues them; uploadItems drops any
        // that are not user-created.
        AsyncLoader.execute(
                "dump_playlists_to_cloud",
                appContext,
                () -> {
                    // Runs on the AsyncLoader background task, so this database read happens off
                    // the calling thread.
                    final List<String> playlistIds =
                            PlaylistRepository.getPlaylistIdsNeedingSync(appContext, false);
                    DebugLogger.debug(
                            "PodcastGuru",
                            "dump playlists: all non-synced local playlists count="
                                    + playlistIds.size());
                    // The ids are not filtered here; uploadItems applies the user-created check
                    // before anything is enqueued.
                    uploadItems(playlistIds);
                }).execute(null, null);
    }

    /**
     * Per-user collection that holds up to three documents per playlist: the bare id, the id with
     * "_deleted" and the id with "_header".
     */
    public static CollectionReference playlistsCollection() {
        return PodcastDocuments.currentUserDocument().collection("playlists_v2");
    }

    @Override
    public synchronized Callbacks createOperation() {
        // Hands the base class's pending map to the operation, which copies it in its constructor,
        // so later enqueues do not change a run already created.
        return new SyncPlaylistsAsyncOperation(appContext, pending);
    }

    @Override
    public synchronized void uploadItems(List<String> playlistIds) {
        // Ids that fail PlaylistModel.isUserCreatedName are dropped silently, with no log and no
        // error.
        for (String id : playlistIds) {
            // Only user-created playlists are synced
            if (PlaylistModel.isUserCreatedName(id)) {
                super.enqueueItem(id);
            }
        }
    }

    /**
     * Holds the "episodes" JSON field (episode id to EpisodeTimestamps) plus update stamps.
     */
    public final DocumentReference getPlaylistDocument(String playlistId) {
        return playlistsCollection().document(playlistId);
    }

    /**
     * Holds the "deletedEpisodes" JSON field, mapping episode id to the local update time of its
     * deletion.
     */
    public final DocumentReference getDeletedDocument(String playlistId) {
        return playlistsCollection().document(playlistId + "_deleted");
    }

    /**
     * Holds playlist info fields and the "isDeleted" flag that makes a sync skip the playlist.
     */
    public final DocumentReference getHeaderDocument(String playlistId) {
        return playlistsCollection().document(playlistId + "_header");
    }

    /**
     * writeEpisodes calls this with an episode id, so each document here carries one episode's
     * metadata, shared by every playlist that contains it.
     */
    public static DocumentReference episodeDocument(String playlistId) {
        return PodcastDocuments.currentUserDocument()
                .collection("playlist_episodes_v2")
                .document(playlistId);
    }

    /**
     * Same user-created filter as uploadItems, for a single id.
     */
    public synchronized void syncPlaylist(String playlistId) {
        if (PlaylistModel.isUserCreatedName(playlistId)) {
            super.enqueueItem(playlistId);
        }
    }

    /**
     * Per-episode entry in the remote "episodes" JSON, stored under the short keys ord, at and ut.
     * Any field may be null, for example in entries written before the times were recorded.
     */
    public static class EpisodeTimestamps {
        @SerializedName("ord")
        public Long order;

        @SerializedName("at")
        public Long addedTime;

        @SerializedName("ut")
        public Long updatedTime;

        public EpisodeTimestamps(Long order, Long addedTime, Long updatedTime) {
            this.order = order;
            this.addedTime = addedTime;
            this.updatedTime = updatedTime;
        }
    }

    /**
     * Returns a new empty map when the field is missing, empty or fails to parse, so callers can
     * always mutate the result and write it back.
     */
    public static Map<String, EpisodeTimestamps> parseEpisodes(DocumentSnapshot snapshot) {
        String json = snapshot.getString("episodes");
        if (TextUtils.isEmpty(json)) {
            return new HashMap<>();
        }
        Type type = new TypeToken<Map<String, EpisodeTimestamps>>() {}.getType();
        try {
            // Keys are episode ids; execute looks them up with EpisodePlaylistRecord.episodeId.
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "Can't parse remote playlist episodes json", e);
            return new HashMap<>();
        }
    }

    /**
     * Same fallback rules as parseEpisodes: missing, empty or malformed JSON all give a fresh
     * empty map.
     */
    public static Map<String, Long> parseDeletedEpisodes(DocumentSnapshot snapshot) {
        String json = snapshot.getString("deletedEpisodes");
        if (TextUtils.isEmpty(json)) {
            return new HashMap<>();
        }
        Type type = new TypeToken<Map<String, Long>>() {}.getType();
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            DebugLogger.error(
                    "PodcastGuru", "Can't parse remote playlist deleted episodes json", e);
            return new HashMap<>();
        }
    }

    /**
     * Outcome of one playlist transaction: the playlist id and the keys of episode states that
     * this run accounted for and may be marked synced.
     */
    public static class SyncResult {
        public String playlistId;
        public List<PlaybackKey> episodeEntries;

        public SyncResult(String pId) {
            playlistId = pId;
            episodeEntries = new ArrayList<>();
        }
    }

    /**
     * Background task that performs one sync pass over the playlist ids captured when it was
     * created.
     */
    public class SyncPlaylistsAsyncOperation extends ContextTask {

        public final HashMap<String, Long> playlistTimes;

        public SyncPlaylistsAsyncOperation(Context context, HashMap<String, Long> playlistTimes ) {
            super("sync_playlists_to_cloud", context);
            // Copied so that changes to the syncer's pending map during the run do not affect
            // which playlists are processed or what is passed to onSyncFinished.
            this.playlistTimes = new HashMap<>(playlistTimes);
        }

        /**
         * Decides whether an existing remote entry gets fresh timestamps. It is true when the
         * remote entry lacks either time, or when the local durationMs is present and greater than
         * the remote updatedTime.
         */
        public final boolean isRemoteEpisodeNewer(
                EpisodeTimestamps remote, EpisodePlaylistRecord local) {
            if (remote.addedTime == null || remote.updatedTime == null) {
                // for older remote entries we don't know the times
                return true;
            }
            // Example: remote updatedTime 1500 with local durationMs 2000 gives true; local 1200
            // or null gives false.
            return local.durationMs != null && local.durationMs > remote.updatedTime;
        }

        /**
         * Writes episode metadata outside any transaction, blocking on each batch commit; any
         * failure propagates to the caller.
         */
        public final void writeEpisodes(List<EpisodePlaylistRecord> episodeRecords) throws Exception {

            DebugLogger.debug("PodcastGuru", "Upload playlist episodes n=" + episodeRecords.size());

            final FirebaseFirestore db = FirebaseFirestore.getInstance();
            WriteBatch writeBatch = db.batch();

            int count = 0;

            for (EpisodePlaylistRecord record : episodeRecords) {

                Episode episode = record.episode;

                // Records without an episode are skipped and do not count toward the batch size.
                if (episode == null) {
                    continue;
                }

                // When a field is oversized, the copy returned by copyFeedItem is trimmed and
                // written in its place.
                if (PodcastHelper.hasOversizedFields(episode)) {
                    episode = (Episode) PodcastHelper.copyFeedItem(episode);
                    PodcastHelper.trimFeedItemFields(episode);
                }

                // Keys here are the remote field names; each value is written as the getter
                // returns it, so null values are sent as nulls.
                Map<String, Object> data = new HashMap<>(20);
                data.put("podcastId", episode.getPodcastId());
                data.put("collectionName", episode.getCollectionName());
                data.put("transcriptUrl", episode.getTranscriptUrl());
                data.put("transcriptType", episode.getTranscriptType());
                data.put("trackArtUri", episode.getTrackArtUri());
                data.put("bitRate", episode.getBitRate());
                data.put("authorNode", episode.getAuthorNode());
                data.put("title", episode.getTitle());
                data.put("link", episode.getLink());
                data.put("comments", episode.getComments());
                data.put("pubDate", episode.getPublishDate());
                data.put("guid", episode.getTranscript());
                data.put("description", episode.getDescription());
                MediaFile mediaFile = episode.getEnclosure();
                data.put("mediaUrl", mediaFile.getUrl());
                data.put("mediaSize", mediaFile.getSize());
                data.put("mediaType", mediaFile.getMimeType());
                data.put("itunesSummary", episode.getItunesSummary());
                data.put("category", episode.getCategory());
                data.put("itunesDuration", episode.getItunesDurationMillis());
                data.put("itunesImage", episode.getItunesImage());
                data.put("feedUrl", record.feedUrl);

                // write episode

                writeBatch.set(episodeDocument(record.episodeId), data, SetOptions.merge());

                // commit in chunks of 500 writes
                count++;
                // Example: 1203 non-null records commit as 500, 500, then 203 in the final commit
                // after the loop.
                if (count == 500) {
                    Tasks.await(FirestoreOps.commitBatch(context, "playlist.v2.episode.sync", writeBatch, count));
                    writeBatch = db.batch();
                    count = 0;
                }
            }

            // Skips the final commit when the record count is an exact multiple of 500 or nothing
            // was written.
            if (count != 0) {
                Tasks.await(FirestoreOps.commitBatch(context, "playlist.v2.episode.sync", writeBatch, count));
            }

            DebugLogger.debug("PodcastGuru", "End upload playlist episodes");

        }

        /**
         * Caps the map at 10000 entries by removing the entries with the smallest timestamps.
         * Example: 10003 entries gives extra 3, so the three earliest deletion times are removed.
         */
        public final void trimDeletedMap(Map<String, Long> deletedMap) {
            if (deletedMap.size() > 10000) {
                int oldCount = deletedMap.size();
                int extra = oldCount - 10000;
                // drop the oldest deletion entries
                List<String> keysToRemove =
                        deletedMap.entrySet().stream()
                                .sorted(
                                        new Comparator<Map.Entry<String, Long>>() {
                                            @Override
                                            public int compare(
                                                    Map.Entry<String, Long> a, Map.Entry<String, Long> b) {
                                                Long ta = a.getValue();
                                                Long tb = b.getValue();
                                                return ta.compareTo(tb);
                                            }
                                        })
                                .limit(extra)
                                .map(Map.Entry::getKey)
                                .collect(Collectors.toList());
                for (String k : keysToRemove) {
                    deletedMap.remove(k);
                }
            }
        }

        /**
         * Caps the map at PlaylistModel.MAX_ENTRIES. Example: with MAX_ENTRIES plus 2 entries
         * whose orders include 9, 5 and null, the sort runs 9, 5, 0 and the two highest-order
         * entries are removed.
         */
        public final void trimEpisodeMap(Map<String, EpisodeTimestamps> episodes) {
            if (episodes.size() > PlaylistModel.MAX_ENTRIES) {
                int oldCount = episodes.size();
                int extra = oldCount - PlaylistModel.MAX_ENTRIES;
                // drop the entries with the highest order; a missing order counts as 0
                List<String> keysToRemove =
                        episodes.entrySet().stream()
                                .sorted(
                                        new Comparator<Map.Entry<String, EpisodeTimestamps>>() {
                                            @Override
                                            public int compare(
                                                    Map.Entry<String, EpisodeTimestamps> a,
                                                    Map.Entry<String, EpisodeTimestamps> b) {
                                                Long ta =
                                                        a.getValue().order != null
                                                                ? a.getValue().order
                                                                : 0L;
                                                Long tb =
                                                        b.getValue().order != null
                                                                ? b.getValue().order
                                                                : 0L;
                                                // Arguments are reversed, giving a descending sort,
                                                // so limit(extra) picks the largest orders.
                                                return tb.compareTo(ta);
                                            }
                                        })
                                .limit(extra)
                                .map(Map.Entry::getKey)
                                .collect(Collectors.toList());
                for (String k : keysToRemove) {
                    episodes.remove(k);
                }
            }
        }

        /**
         * Adds the write time, the previous remote lastUpdateTime (null when the document has
         * none) and this device's id to a document update map.
         */
        public final void stampUpdateTime(HashMap<String, Object> data, Long previousTime) {
            data.put("lastUpdateTime", System.currentTimeMillis());
            data.put("prevUpdateTime", previousTime);
            data.put("lastUpdateOriginDevice", PodcastHelper.getDeviceId(context));
        }

        /**
         * Uses the same TypeToken shape that parseDeletedEpisodes reads, so the written JSON
         * parses back into the same map.
         */
        public final String toDeletedEpisodesJson(Map<String, Long> map) {
            Type type = new TypeToken<Map<String, Long>>() {}.getType();
            return new Gson().toJson(map, type);
        }

        public final String toEpisodesJson(Map<String, EpisodeTimestamps> map) {
            Type type = new TypeToken<Map<String, EpisodeTimestamps>>() {}.getType();
            return new Gson().toJson(map, type);
        }


        /**
         * Gated by AppConfig. Each key maps to one document in the older episodes collection,
         * named playlistId_episodeId.
         */
        public final void removeV1Episodes(List<PlaybackKey> keys) {
            if (!AppConfig.isRemoveV1PlaylistEpisodes()) {
                return;
            }
            DebugLogger.debug("PodcastGuru", "Remove V1 playlist episode entries START "+keys.size());
            for (PlaybackKey key : keys) {
                // The delete tasks are not awaited, so this returns before the deletes complete
                // and their failures are not observed here.
                PlaylistSyncManager.getEpisodesCollection()
                    .document(key.getPlaylistId() + "_" + key.getEpisodeId())
                    .delete();
            }
            DebugLogger.debug("PodcastGuru", "Remove V1 playlist episode entries END");
        }


        /**
         * Runs every playlist transaction, waits for all of them, then stamps local sync times
         * only for those that succeeded. Any exception escaping the outer try is wrapped in
         * ApiError.
         */
        @Override
        public Void execute() throws ApiError {

            try {

                // Captured once before any transaction starts, so every playlist and episode state
                // stamped in this run gets the same time.
                long syncTime = System.currentTimeMillis();

                List<LocalPlaylistInfo> playlistInfos =
                        PlaylistRepository.getPlaylistsByIds(context, new ArrayList<>(playlistTimes.keySet()));

                // Only playlist infos whose isEnabled() is false are kept for syncing.
                playlistInfos =
                        playlistInfos.stream()
                                .filter(p -> !p.isEnabled())
                                .collect(Collectors.toList());

                DebugLogger.debug("PodcastGuru", "sync playlists start n="+playlistInfos.size());

                // Collects ids of playlists whose transaction succeeded; filled after all tasks
                // finish.
                List<String> clearLocalOps = new ArrayList<>(playlistInfos.size());
                List<Task<SyncResult>> tasks = new ArrayList<>(playlistInfos.size());

                for (LocalPlaylistInfo playlistInfo : playlistInfos) {

                    // Check whether the local playlist info header needs updates
                    boolean needInfoSync = playlistInfo.getStartMillis() > playlistInfo.getEndMillis();
                    // Each playlist gets its own transaction, started without waiting, so the
                    // transactions run concurrently and are awaited together later.
                    final FirebaseFirestore db = FirebaseFirestore.getInstance();
                    tasks.add(
                            db.runTransaction(
                                    new Transaction.Function<SyncResult>() {
                                        @Override
                                        public SyncResult apply(Transaction t)
                                                throws FirebaseFirestoreException {

                                            // All remote reads (episodes, header and, when needed,
                                            // deleted) happen before any transaction write, as
                                            // Firestore transactions require reads to precede
                                            // writes.
                                            DocumentReference ref =
                                                    getPlaylistDocument(playlistInfo.getId());

                                            DocumentSnapshot snapshot =
                                                    FirestoreOps.transactionGet(
                                                            PlaylistSyncer.this.appContext,
                                                            t,
                                                            ref,
                                                            "playlist.v2.sync",
                                                            1L);

                                            Map<String, EpisodeTimestamps> episodes =
                                                    parseEpisodes(snapshot);

                                            DocumentReference refDeleted =
                                                    getDeletedDocument(playlistInfo.getId());

                                            DocumentReference refHeader =
                                                    getHeaderDocument(playlistInfo.getId());
                                            DocumentSnapshot snapshotHeader =
                                                    FirestoreOps.transactionGet(
                                                            PlaylistSyncer.this.appContext,
                                                            t,
                                                            refHeader,
                                                            "playlist.v2.sync",
                                                            1L);

                                            // Local episode states flagged for this playlist,
                                            // expanded into records that carry the episode data,
                                            // feed URL, order and times.
                                            List<EpisodePlaylistRecord> records =
                                                    PlaylistRepository.getPlaylistEpisodeRecords(
                                                            PlaylistSyncer.this.appContext,
                                                            PlaylistRepository
                                                                    .getPlaylistEpisodeStatesToSync(
                                                                            PlaylistSyncer.this.appContext,
                                                                            playlistInfo.getId()));

                                            // uploadEpisodes and updateDeleted decide which remote
                                            // documents get written; deleteMap stays null until
                                            // the first local deletion forces a read of the
                                            // deleted document.
                                            boolean uploadEpisodes = false;
                                            Map<String, Long> deleteMap = null;
                                            DocumentSnapshot snapshotDeleted = null;
                                            List<EpisodePlaylistRecord> episodeRecords =
                                                    new ArrayList<>();
                                            SyncResult result = new SyncResult(playlistInfo.getId());

                                            boolean updateDeleted = false;

                                            // A remote header marked deleted makes the transaction
                                            // succeed with no episode keys, so the playlist is
                                            // still stamped as synced locally while none of its
                                            // episode states are.
                                            Boolean markedAsDeleted =
                                                    snapshotHeader.getBoolean("isDeleted");
                                            if (markedAsDeleted != null && markedAsDeleted) {
                                                return result;
                                            }

                                            // Header fields to write; left empty unless the info
                                            // check below passes, and an empty map means the
                                            // header is not written.
                                            HashMap<String, Object> durationUpdate =
                                                    new HashMap<>(10);

                                            if (needInfoSync) {
                                                final Long lastTime =
                                                        snapshotHeader.getLong("lastInfoUpdateTime");
                                                // Example: startMillis 5000 with remote
                                                // lastInfoUpdateTime 4000 or none fills the map; a
                                                // remote value of 5000 or more leaves the header
                                                // alone.
                                                if (lastTime == null
                                                        || lastTime
                                                                < playlistInfo.getStartMillis()) {
                                                    durationUpdate.put(
                                                            "lastInfoUpdateTime",
                                                            playlistInfo.getStartMillis());
                                                    durationUpdate.put(
                                                            "playlistId", playlistInfo.getId());
                                                    durationUpdate.put(
                                                            "isDeleted",
                                                            playlistInfo.isAutoDownload());
                                                    durationUpdate.put(
                                                            "playlistName", playlistInfo.getType());
                                                    durationUpdate.put(
                                                            "currentEpisodeId",
                                                            playlistInfo
                                                                    .getTitle());
                                                    // A missing date is stored as creationTime 0.
                                                    Date date = playlistInfo.getDate();
                                                    durationUpdate.put(
                                                            "creationTime",
                                                            date == null ? 0L : date.getTime());
                                                }
                                            }

                                            // Set when a new episode cannot be added because the
                                            // remote map already has 10000 entries.
                                            boolean descriptionTooLong = false;

                                            // Merges each local record into the parsed remote map
                                            // in place; the same map is serialized back if
                                            // uploadEpisodes becomes true.
                                            for (EpisodePlaylistRecord episodeRec : records) {
                                                EpisodeTimestamps remoteTimestamps =
                                                        episodes.get(episodeRec.episodeId);
                                                boolean remoteEpisodeIsAbsent = (remoteTimestamps == null);
                                                // Local deletion: the remote entry is removed unless
                                                // it was added after the local change, and a
                                                // tombstone is written to the deleted map.
                                                if (episodeRec.isDeleted()) {
                                                    if (!remoteEpisodeIsAbsent) {
                                                        // remote entry was added after the local change: keep it
                                                        if (remoteTimestamps.addedTime != null &&
                                                            episodeRec.updatedAtMs < remoteTimestamps.addedTime) {
                                                            // The key is still reported as handled, so the local
                                                            // deletion is marked synced while the remote entry
                                                            // stays.
                                                            result.episodeEntries.add(episodeRec.toKey());
                                                            continue;
                                                        }

                                                        // Trying to remove locally, remove from remote if found
                                                        uploadEpisodes = true;
                                                        episodes.remove(episodeRec.episodeId);
                                                    }
                                                    // Reads the deleted document at most once per
                                                    // transaction, and only for playlists with local
                                                    // deletions.
                                                    if (deleteMap == null) {
                                                        snapshotDeleted =
                                                                FirestoreOps.transactionGet(
                                                                        PlaylistSyncer.this.appContext,
                                                                        t,
                                                                        refDeleted,
                                                                        "playlist.v2.sync",
                                                                        1L);
                                                        deleteMap =
                                                                parseDeletedEpisodes(
                                                                        snapshotDeleted);
                                                    }
                                                    Long syncTimeRemote =
                                                            deleteMap.get(episodeRec.episodeId);
                                                    // Example: remote tombstone time 100 and local
                                                    // updatedAtMs 200 replaces it with 200; a remote
                                                    // time of 300 leaves it, and updateDeleted stays
                                                    // false for this record.
                                                    if (syncTimeRemote == null
                                                            || syncTimeRemote
                                                                    < episodeRec.updatedAtMs) {
                                                        deleteMap.put(
                                                                episodeRec.episodeId,
                                                                episodeRec.updatedAtMs);
                                                        updateDeleted = true;
                                                    }
                                                } else if (remoteEpisodeIsAbsent || isRemoteEpisodeNewer(remoteTimestamps, episodeRec)) {
                                                    // Only episodes new to the remote map get their
                                                    // metadata uploaded through writeEpisodes; existing
                                                    // ones just get new timestamps.
                                                    if (remoteEpisodeIsAbsent) {
                                                        // The continue skips adding this key to the result,
                                                        // so the episode stays unsynced locally and is tried
                                                        // again on a later run.
                                                        if (episodes.size()
                                                                >= 10000) {
                                                            descriptionTooLong = true;
                                                            continue;
                                                        }
                                                        episodeRecords.add(episodeRec);
                                                    }
                                                    uploadEpisodes = true;
                                                    // The order comes from the local record. Each time
                                                    // field is built by TimestampHelper.nextTimestamp from the
                                                    // local value and the previous remote value, which
                                                    // is null for a new entry.
                                                    remoteTimestamps =
                                                            new EpisodeTimestamps(
                                                                    episodeRec.episodeOrder,
                                                                    TimestampHelper.nextTimestamp(
                                                                            episodeRec
                                                                                    .updatedAtMs,
                                                                            remoteTimestamps == null
                                                                                    ? null
                                                                                    : remoteTimestamps
                                                                                            .addedTime),
                                                                    TimestampHelper.nextTimestamp(
                                                                            episodeRec
                                                                                    .durationMs,
                                                                            remoteTimestamps == null
                                                                                    ? null
                                                                                    : remoteTimestamps
                                                                                            .updatedTime));
                                                    // Replaces or adds the entry in the map that will be
                                                    // serialized into the playlist document.
                                                    episodes.put(
                                                            episodeRec.episodeId,
                                                            remoteTimestamps);
                                                }

                                                // Reached for every record not skipped above,
                                                // including ones that needed no remote change, so
                                                // all of them are marked synced on success.
                                                result.episodeEntries.add(episodeRec.toKey());
                                            }
                                            // The sync still goes on for the other episodes of
                                            // this playlist; only the overflow ones are left out.
                                            if (descriptionTooLong) {
                                                DebugLogger.error(
                                                        "PodcastGuru",
                                                        "Can't cloud sync playlist: too many episodes in playlist "
                                                                + playlistInfo.getId());
                                            }
                                            // Trimming happens before the deleted map is
                                            // serialized, so at most 10000 tombstones are written.
                                            if (deleteMap != null
                                                    && deleteMap.size() > 10000) {
                                                trimDeletedMap(deleteMap);
                                                DebugLogger.warn(
                                                        "PodcastGuru",
                                                        "Playlist sync: too many deleted episodes in playlist "
                                                                + playlistInfo.getId());
                                            }
                                            // upload episode data before writing header entry
                                            try {
                                                // Runs the blocking batch writes before any
                                                // transaction write, so episode metadata exists
                                                // remotely before the playlist documents refer to
                                                // it.
                                                writeEpisodes(episodeRecords);
                                            } catch (Exception ex) {
                                                DebugLogger.error(
                                                        "PodcastGuru",
                                                        "Can't write episodes data",
                                                        ex);
                                                // Turning the failure into an ABORTED
                                                // FirebaseFirestoreException fails this transaction,
                                                // so its playlist is not stamped as synced.
                                                throw new FirebaseFirestoreException(
                                                        "Episode data write failed",
                                                        FirebaseFirestoreException.Code.ABORTED);
                                            }
                                            // Header is written only when the info check filled
                                            // the map.
                                            if (!durationUpdate.isEmpty()) {
                                                stampUpdateTime(
                                                        durationUpdate,
                                                        snapshotHeader.getLong("lastUpdateTime"));
                                                // Update is used for existing documents because a
                                                // Firestore update fails on a missing document; the
                                                // else branch creates it with a set.
                                                if (snapshotHeader.exists()) {
                                                    FirestoreOps.transactionUpdate(
                                                            context,
                                                            t,
                                                            refHeader,
                                                            "playlist.v2.update",
                                                            durationUpdate);
                                                } else {
                                                    // New entry
                                                    durationUpdate.put("playlistId", playlistInfo.getId());
                                                    FirestoreOps.transactionSet(
                                                            context, t, "playlist.v2.update", refHeader, durationUpdate);
                                                }
                                            }
                                            if (uploadEpisodes) {
                                                HashMap<String, Object> map = new HashMap<>(5);

                                                stampUpdateTime(
                                                        map,
                                                        snapshot.getLong("lastUpdateTime"));
                                                // keep the history list within its size limit
                                                if ("history".equals(playlistInfo.getId())) {
                                                    // Only the playlist with id "history" is trimmed, to
                                                    // PlaylistModel.MAX_ENTRIES, by dropping its
                                                    // highest-order entries.
                                                    trimEpisodeMap(episodes);
                                                }
                                                // The whole map is rewritten as one JSON string,
                                                // including remote entries this run did not touch.
                                                map.put("episodes", toEpisodesJson(episodes));
                                                if (snapshot.exists()) {
                                                    FirestoreOps.transactionUpdate(
                                                            context,
                                                            t,
                                                            ref,
                                                            "playlist.v2.update",
                                                            map);
                                                } else {
                                                    // New entry
                                                    map.put("playlistId", playlistInfo.getId());
                                                    FirestoreOps.transactionSet(
                                                            context, t, "playlist.v2.update", ref, map);
                                                }
                                            }
                                            // snapshotDeleted is non-null here because
                                            // updateDeleted is only set after the deleted document
                                            // was read.
                                            if (updateDeleted) {
                                                HashMap<String, Object> map = new HashMap<>(5);
                                                stampUpdateTime(
                                                        map,
                                                        snapshotDeleted.getLong("lastUpdateTime"));
                                                map.put(
                                                        "deletedEpisodes",
                                                        toDeletedEpisodesJson(deleteMap));
                                                if (snapshotDeleted.exists()) {
                                                    FirestoreOps.transactionUpdate(
                                                            context,
                                                            t,
                                                            refDeleted,
                                                            "playlist.v2.update",
                                                            map);
                                                } else {
                                                    // New entry
                                                    map.put("playlistId", playlistInfo.getId());
                                                    FirestoreOps.transactionSet(
                                                            context,
                                                            t,
                                                            "playlist.v2.update",
                                                            refDeleted,
                                                            map);
                                                }
                                            }
                                            // The transaction returns the result; Firestore
                                            // applies the queued writes only if no document read
                                            // here changed before commit.
                                            return result;
                                        }
                                    }));
                }

                try {
                    // whenAll fails if any transaction fails; the error is only logged so the
                    // successful playlists below are still recorded.
                    Tasks.await(Tasks.whenAll(tasks));
                } catch (Exception e) {
                    DebugLogger.error("PodcastGuru", "Can't sync playlists", e);
                }

                // now starting to clear the sync flag

                DebugLogger.debug("PodcastGuru", "sync playlists end");

                // Each task is checked separately, so one playlist's failure does not block
                // stamping the others.
                for (Task<SyncResult> task : tasks) {
                    if (task.isSuccessful()) {
                        SyncResult result = task.getResult();
                        clearLocalOps.add(result.playlistId);
                        // Marks only the episode states listed in the result as synced, using the
                        // single syncTime of this run.
                        PlaylistRepository.updateEpisodeStatesCloudSyncTime(
                                context, result.episodeEntries, syncTime);

                        // Runs only after a successful transaction, so older-format entries are
                        // removed only for episodes already written in the current format.
                        removeV1Episodes(result.episodeEntries);
                    }
                }
                // Stamps only playlists whose transactions succeeded; failed ones keep their
                // pending state locally.
                PlaylistRepository.updatePlaylistsCloudSyncTime(context, clearLocalOps, syncTime);

                // Passes the ids that succeeded together with the full set this run started with,
                // so the base class can tell which ones still need work.
                PlaylistSyncer.this.onSyncFinished(clearLocalOps, playlistTimes);

                return null;
            } catch (Exception ex) {
                // Any unexpected exception, including one from the local repository calls, is
                // wrapped into ApiError, the only checked exception execute declares.
                throw new ApiError(ex);
            }
        }
    }
}
