package com.dranerex.podcastguru.repository.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import com.google.gson.reflect.TypeToken;
import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.LiveEpisode;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import unnamed.DebugLogger;
import unnamed.ProductDetailsRecord;
import unnamed.SortOrder;
import unnamed.V4vSubPaymentLogEntry;

/**
 * Has only static members and is abstract, so it is not instantiated.
 */
public abstract class PodcastDbUtil {

    /**
     * Guards every read and write in this class: readers share the lock and writers take it
     * exclusively. A thread holding the write lock may also take the read lock, and
     * removeOutdatedEpisodes relies on that.
     */
    public static final ReadWriteLock dbLock = new ReentrantReadWriteLock();

    /**
     * The anonymous TypeToken subclass keeps the generic List<PodcastValue> type that erasure
     * would otherwise lose, so Gson knows the element type.
     */
    public static final Type podcastValueListType = new TypeToken<List<PodcastValue>>() {
    }.getType();

    public static List<V4vSubPaymentLogEntry> loadV4VSubPaymentLogEntries(Context context, String mainPaymentGuid) {
        SQLiteDatabase db = getDatabase(context);

        List<V4vSubPaymentLogEntry> result = new ArrayList<>();
        dbLock.readLock().lock();
        try {
            String query = "SELECT payment_type, amount, destination_name, destination_addr, payment_request_details," +
                    " payment_response_details, error_message, is_successful" +
                    " FROM v4v_subpayment_log WHERE main_payment_guid = ?";
            try (Cursor cursor = db.rawQuery(query, new String[]{mainPaymentGuid})) {
                while (cursor.moveToNext()) {
                    String paymentType = cursor.getString(0);
                    int amount = cursor.getInt(1);
                    String destinationName = cursor.getString(2);
                    String destinationAddress = cursor.getString(3);
                    String paymentRequestDetails = cursor.getString(4);
                    String paymentResponseDetails = cursor.getString(5);
                    String errorMessage = cursor.getString(6);
                    // Any value above zero counts as success.
                    int isSuccessful = cursor.getInt(7);
                    V4vSubPaymentLogEntry entry = new V4vSubPaymentLogEntry(mainPaymentGuid,
                            paymentType,
                            amount,
                            destinationName,
                            destinationAddress,
                            paymentRequestDetails,
                            paymentResponseDetails,
                            errorMessage,
                            isSuccessful > 0);
                    result.add(entry);
                }
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "loadV4VSubPaymentLogEntries database error", e);
        } finally {
            dbLock.readLock().unlock();
        }
        // The list is empty when nothing matched or the query failed.
        return result;
    }

    public static ProductDetailsRecord getEpisodeRating(Context context, String episodeId) {
        SQLiteDatabase db = getDatabase(context);
        dbLock.readLock().lock();
        try {
            try (Cursor cursor = db.query("episode_ratings",
                    null,
                    "episode_id = ?",
                    new String[]{episodeId},
                    null,
                    null,
                    null)) {
                // Only the first matching row is used. Returns null if there is no match or on
                // error.
                if (cursor.moveToNext()) {
                    return podchaserRatingFromCursor(cursor);
                }
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.readLock().unlock();
        }
        return null;
    }

    public static void markAllEpisodesCompleted(Context context, String podcastId) {
        SQLiteDatabase db = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            long now = System.currentTimeMillis();
            ContentValues dbValues = new ContentValues();
            dbValues.put("exhausted", 1);
            dbValues.put("exhausted_update_time", now);
            // First, insert new rows for all episodes from the specified podcast - then fill in
            // exhausted and exhausted_update_time columns for all of those episodes, regardless
            // of whether they were just inserted or existed already.
            try {
                // INSERT OR IGNORE leaves existing state rows and their other columns untouched.
                // The update below then sets the flags on old and new rows alike.
                String insertStatement = "INSERT OR IGNORE INTO episode_states ( episode_id, exhausted, exhausted_update_time )" +
                        "SELECT id, 1, ? from episodes where itunes_podcast_id = ? ";
                try (Cursor cursor = db.rawQuery(insertStatement,
                        new String[]{
                                String.valueOf(now),
                                podcastId
                        })) {
                    // rawQuery does not run the statement until the cursor is stepped. Moving to
                    // the first row is what makes the INSERT happen.
                    cursor.moveToFirst();
                }
            } catch (Exception e) {
                DebugLogger.error("PodcastGuru", "database error", e);
            }
            // This runs even if the insert failed, so episodes that already had a state row are
            // still marked.
            try {
                db.update("episode_states",
                        dbValues,
                        "EXISTS ( SELECT id from episodes where episodes.id = episode_states.episode_id and " +
                                "itunes_podcast_id = ? )",
                        new String[]{podcastId});
            } catch (Exception e) {
                DebugLogger.error("PodcastGuru", "markAllEpisodesCompleted failed", e);
            }
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    public static List<Episode> getEpisodes(Context context,
                                            String podcastId,
                                            SortOrder sortOrder,
                                            int limit) {
        List<Episode> list = new ArrayList<>();
        SQLiteDatabase db = getDatabase(context);
        String sql = "SELECT episodes.*, podcasts.artwork_600_url, " +
                "playback_position, exhausted " +
                "FROM episodes " +
                "INNER JOIN podcasts ON episodes.itunes_podcast_id = podcasts.itunes_podcast_id " +
                "LEFT JOIN episode_states ON episodes.id = episode_states.episode_id " +
                "WHERE episodes.itunes_podcast_id = ? ";
        String orderBy = "";
        if (sortOrder == SortOrder.NEWEST_FIRST) {
            orderBy += "ORDER BY pub_date_unix DESC";
        } else if (sortOrder == SortOrder.OLDEST_FIRST) {
            orderBy += "ORDER BY pub_date_unix ASC";
        }
        // A limit of zero or less adds no LIMIT clause. For example, NEWEST_FIRST with 10 gives
        // "ORDER BY pub_date_unix DESC LIMIT 10", and any other sort order gives no ORDER BY.
        if (limit > 0) {
            orderBy += new StringBuilder().append(" LIMIT ").append(limit).toString();
        }
        String query = sql + orderBy;
        dbLock.readLock().lock();
        try {
            try (Cursor cursor = db.rawQuery(query, new String[]{podcastId})) {
                EpisodeColumns cols = readColumnIndexes(cursor);
                while (cursor.moveToNext()) {
                    Episode episode = episodeFromCursor(cursor, cols);
                    list.add(episode);
                }
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
            // A row too big for the cursor window: enlarge the window and retry.
            if (e instanceof SQLiteBlobTooBigException) {
                if (enlargeCursorWindow()) {
                    return getEpisodes(context, podcastId, sortOrder, limit); // retry recursively
                }
            }
        } finally {
            dbLock.readLock().unlock();
        }
        return list;
    }

    public static void markEpisodesForDownload(Context context, List<String> ids, boolean isAutomatic, int priority) {
        SQLiteDatabase db = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            // All replaces commit together or none do. An exception skips
            // setTransactionSuccessful, so endTransaction rolls back.
            db.beginTransaction();
            ContentValues dbValues = new ContentValues();
            dbValues.put("is_auto_download", isAutomatic ? 1 : 0);
            // The priority value is stored in the download_attempts column.
            dbValues.put("download_attempts", priority);
            for (String id : ids) {
                // The same ContentValues is reused and only episode_id changes per row. replace is
                // INSERT OR REPLACE, so a row conflicting on a unique key is overwritten rather
                // than kept.
                dbValues.put("episode_id", id);
                db.replace("downloading", null, dbValues);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "markEpisodesForDownload failed", e);
        } finally {
            // endTransaction has its own try so the write lock is released even if it throws.
            try {
                db.endTransaction();
            } catch (Exception e) {
                DebugLogger.error("PodcastGuru", "markEpisodesForDownload: endTransaction failed", e);
            } finally {
                dbLock.writeLock().unlock();
            }
        }
    }

    public static List<String> getNewEpisodeIds(Context context, String podcastId, Set<String> knownIds, java.util.Date lastEpisodeTime) {
        SQLiteDatabase db = getDatabase(context);
        List<String> result = new ArrayList<>();
        dbLock.readLock().lock();
        try {
            String query = "SELECT id FROM episodes WHERE itunes_podcast_id = ? AND pub_date_unix > ?";
            // Matches only episodes strictly newer than lastEpisodeTime. A null date throws here
            // and is caught below, giving an empty list. Ids already in knownIds are left out.
            String[] queryArgs = new String[]{podcastId, String.valueOf(lastEpisodeTime.getTime())};
            try (Cursor cursor = db.rawQuery(query, queryArgs)) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    if (!knownIds.contains(id)) {
                        result.add(id);
                    }
                }
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
            // A row too big for the cursor window: enlarge the window and retry.
            if (e instanceof SQLiteBlobTooBigException) {
                if (enlargeCursorWindow()) {
                    return getNewEpisodeIds(context, podcastId, knownIds, lastEpisodeTime); // retry recursively
                }
            }
        } finally {
            dbLock.readLock().unlock();
        }
        return result;
    }

    public static int removeEpisodes(Context context, List<String> episodeIds) {
        // Returns before taking the lock or opening the database.
        if (episodeIds == null || episodeIds.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            // Uses one placeholder per id, so three ids give "id IN (?,?,?)". Returns the number
            // of rows deleted, or 0 on failure.
            String sql = "id IN (" + TextUtils.join(",", Collections.nCopies(episodeIds.size(), "?")) + ")";
            String[] args = episodeIds.toArray(new String[0]);
            return db.delete("episodes", sql, args);
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "removeEpisodes failed", e);
            return 0;
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    public static List<Episode> getSubscribedEpisodesSince(Context context,
                                                           long timestamp,
                                                           boolean descending) {
        List<Episode> list = new ArrayList<>();
        // order only ever holds one of two fixed words before it is concatenated into the SQL.
        String order = descending ? "DESC" : "ASC";
        SQLiteDatabase db = getDatabase(context);
        String sql = "SELECT episodes.*, podcasts.artwork_600_url, " +
                "playback_position, exhausted " +
                "FROM episodes " +
                "INNER JOIN podcasts ON episodes.itunes_podcast_id = podcasts.itunes_podcast_id " +
                "LEFT JOIN episode_states ON episodes.id = episode_states.episode_id " +
                "WHERE pub_date_unix >= ? AND podcasts.is_subscribed = 1 " +
                "order by pub_date_unix " + order;

        dbLock.readLock().lock();
        try {
            // Includes episodes published exactly at timestamp, and only those of subscribed
            // podcasts. There is no cursor-window retry here, so on any error the rows read so far
            // are returned.
            try (Cursor cursor = db.rawQuery(sql, new String[]{Long.toString(timestamp)})) {
                EpisodeColumns cols = readColumnIndexes(cursor);
                while (cursor.moveToNext()) {
                    Episode episode = episodeFromCursor(cursor, cols);
                    list.add(episode);
                }
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.readLock().unlock();
        }
        return list;
    }

    public static int removeOutdatedEpisodes(Context context, List<Episode> validEpisodes) {
        if (validEpisodes == null || validEpisodes.isEmpty()) {
            return 0;
        }

        SQLiteDatabase db = getDatabase(context);
        Set<String> validEpisodesSet = new HashSet<>(validEpisodes.size());
        HashMap<String, Date> podcastOldestEpisodeDateMap = new HashMap<>();
        int totalRemoved = 0;

        // Keeps the oldest publish date among the valid episodes of each podcast. Only stored
        // episodes strictly newer than that date and absent from the valid set are removed.
        // Episodes published on or before that date are never removed here.
        for (Episode episode : validEpisodes) {
            validEpisodesSet.add(episode.getEpisodeId());

            Date oldestEpisodeDate = podcastOldestEpisodeDateMap.get(episode.getPodcastId());
            if (oldestEpisodeDate == null || episode.getPublishDate().before(oldestEpisodeDate)) {
                podcastOldestEpisodeDateMap.put(episode.getPodcastId(), episode.getPublishDate());
            }
        }

        dbLock.writeLock().lock();
        try {
            for (String podcastId : podcastOldestEpisodeDateMap.keySet()) {
                // This is called while this thread holds the write lock. getNewEpisodeIds then
                // takes the read lock, which a ReentrantReadWriteLock grants to the holder of the
                // write lock. Taking the read lock first and then the write lock would deadlock
                // instead.
                List<String> outdatedEpisodes = getNewEpisodeIds(context, podcastId,
                        validEpisodesSet,
                        podcastOldestEpisodeDateMap.get(podcastId));
                for (String episodeToRemove : outdatedEpisodes) {
                    // Each episode has its own try, so one failing delete does not stop the
                    // others.
                    try {
                        int numRemoved = db.delete("episodes", "id = ?", new String[]{episodeToRemove});
                        if (numRemoved > 0) {
                            totalRemoved++;
                        }
                        // State and download rows are deleted even when the episodes row was
                        // already gone. Only episodes rows count toward the returned total.
                        db.delete("episode_states", "episode_id = ?", new String[]{episodeToRemove});
                        db.delete("downloading", "episode_id = ?", new String[]{episodeToRemove});
                    } catch (Exception e) {
                        DebugLogger.error("PodcastGuru",
                                "exception removing episode " + episodeToRemove,
                                e);
                    }
                }
            }
        } finally {
            dbLock.writeLock().unlock();
        }
        return totalRemoved;
    }

    public static List<LiveEpisode> getLiveEpisodes(Context context, String podcastId, SortOrder sortOrder) {
        List<LiveEpisode> list = new ArrayList<>();
        SQLiteDatabase db = getDatabase(context);
        String sql = "SELECT live_episodes.*, podcasts.artwork_600_url " +
                "FROM live_episodes " +
                "INNER JOIN podcasts ON live_episodes.itunes_podcast_id = podcasts.itunes_podcast_id " +
                "WHERE live_episodes.itunes_podcast_id = ? ";
        String orderBy = "";
        if (sortOrder == SortOrder.NEWEST_FIRST) {
            orderBy = "ORDER BY start_date_unix DESC";
        } else if (sortOrder == SortOrder.OLDEST_FIRST) {
            orderBy = "ORDER BY start_date_unix ASC";
        }
        String query = sql + orderBy;
        dbLock.readLock().lock();
        try {
            try (Cursor cursor = db.rawQuery(query, new String[]{podcastId})) {
                while (cursor.moveToNext()) {
                    LiveEpisode liveEpisode = liveEpisodeFromCursor(cursor);
                    list.add(liveEpisode);
                }
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
            // A row too big for the cursor window: enlarge the window and retry.
            if (e instanceof SQLiteBlobTooBigException) {
                if (enlargeCursorWindow()) {
                    return getLiveEpisodes(context, podcastId, sortOrder); // retry recursively
                }
            }
        } finally {
            dbLock.readLock().unlock();
        }
        return list;
    }

    public static int removeOutdatedLiveEpisodes(Context context,
                                                 List<LiveEpisode> liveEpisodes,
                                                 List<String> allPodcastIds) {

        // An empty but non-null list still runs the loop below and clears the live episodes of
        // every podcast in allPodcastIds.
        if (liveEpisodes == null) {
            return 0;
        }

        SQLiteDatabase db = getDatabase(context);
        HashMap<String, List<String>> validEpisodesForPodcastMap = new HashMap<>();
        int numRemovedEpisodes = 0;

        for (LiveEpisode liveEpisode : liveEpisodes) {
            List<String> podcastEpisodes = validEpisodesForPodcastMap.computeIfAbsent(
                    liveEpisode.getPodcastId(),
                    podcastId -> new ArrayList<>());
            podcastEpisodes.add(liveEpisode.getEpisodeId());
        }

        dbLock.writeLock().lock();
        try {
            // Only podcasts listed in allPodcastIds are pruned. Live episodes of other podcasts
            // are kept even if they appear in liveEpisodes. Each podcast has its own try, so one
            // failed delete does not stop the rest.
            for (String podcastId : allPodcastIds) {
                try {
                    // A podcast in allPodcastIds with no current live episodes gets an empty list.
                    // That gives "id NOT IN ()", which SQLite treats as true for every row, so all
                    // of that podcast's live episodes are deleted.
                    List<String> podcastEpisodes = validEpisodesForPodcastMap.computeIfAbsent(
                            podcastId,
                            id -> new ArrayList<>());
                    // Execute a query like:
                    // 'DELETE from live_episodes where id NOT IN (..) AND itunes_podcast_id = ?'
                    // in order to delete all episodes from the podcast that aren't in the
                    // 'valid episodes' list.
                    String sql = "id NOT IN (" + TextUtils.join(",", Collections.nCopies(podcastEpisodes.size(), "?"))
                            + ") AND itunes_podcast_id = ?";
                    // The array is one longer than the id list so the podcast id fills the last
                    // slot. For ids [a, b] the clause is "id NOT IN (?,?) AND itunes_podcast_id =
                    // ?" and args are [a, b, podcastId].
                    String[] args = new String[podcastEpisodes.size() + 1]; // add 1 for podcastId argument
                    // toArray fills the first slots and writes null just after the copied ids, so
                    // the podcast id must be stored after this call, not before it.
                    podcastEpisodes.toArray(args);
                    args[podcastEpisodes.size()] = podcastId;

                    int numRemoved = db.delete("live_episodes", sql, args);
                    if (numRemoved > 0) {
                        numRemovedEpisodes += numRemoved;
                    }
                } catch (Exception e) {
                    DebugLogger.error("PodcastGuru", "exception removing live episodes", e);
                }
            }
        } finally {
            dbLock.writeLock().unlock();
        }
        return numRemovedEpisodes;
    }

    public static Set<String> getLiveNowPodcastIds(Context context) {
        Set<String> podcastIds = new HashSet<>();
        SQLiteDatabase db = getDatabase(context);
        dbLock.readLock().lock();
        try {
            String currTime = Long.toString(System.currentTimeMillis());
            String query = "SELECT DISTINCT itunes_podcast_id FROM live_episodes " +
                    "WHERE start_date_unix <= ? AND end_date_unix >= ? AND status = 'LIVE'";
            try (Cursor cursor = db.rawQuery(query, new String[]{currTime, currTime})) {
                while (cursor.moveToNext()) {
                    podcastIds.add(cursor.getString(0));
                }
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.readLock().unlock();
        }

        return podcastIds;
    }

    public static void removeOutdatedPendingV4VPayments(Context context, long timeoutMillis) {

        SQLiteDatabase db = getDatabase(context);

        dbLock.writeLock().lock();
        try {
            try {
                // Removes rows last updated more than timeoutMillis ago. With a timeout of 60000
                // and now at 1000000, rows with last_update_time below 940000 are removed.
                db.delete("v4v_pending_stream_payments",
                        "last_update_time < ?",
                        new String[]{String.valueOf(System.currentTimeMillis() - timeoutMillis)});
            } catch (Exception e) {
                DebugLogger.error("PodcastGuru", "removeOutdatedPendingV4VPayments() failed", e);
            }
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    public static Episode getLatestEpisode(Context context,
                                           String podcastId) {

        String query;
        SQLiteDatabase db = getDatabase(context);
        // Window functions such as ROW_NUMBER() need SQLite 3.25 or later, which the platform
        // bundles from API 30. Older devices use the self-join below.
        if (Build.VERSION.SDK_INT >= 30) { // use the 'ranked_order' column
            // ranked_order 1 marks the newest episode of each podcast. When pub dates are equal,
            // one of those episodes is picked arbitrarily.
            query = "SELECT a.*" +
                    ", playback_position" +
                    ", exhausted" +
                    " FROM (SELECT *, ROW_NUMBER() OVER (PARTITION BY itunes_podcast_id ORDER BY pub_date_unix DESC) ranked_order FROM episodes) a" +
                    " INNER JOIN podcasts p ON (p.itunes_podcast_id = a.itunes_podcast_id)" +
                    " LEFT JOIN episode_states ON a.id = episode_states.episode_id" +
                    " WHERE a.itunes_podcast_id = ?" +
                    " AND ranked_order = 1";
        } else {
            // the latest episode is the one that no other episode of the podcast is newer than
            query = "SELECT e1.*" +
                    ", playback_position" +
                    ", exhausted" +
                    " FROM episodes e1 INNER JOIN podcasts p ON (p.itunes_podcast_id = e1.itunes_podcast_id)" +
                    " LEFT JOIN episode_states ON e1.id = episode_states.episode_id" +
                    " LEFT JOIN episodes e2 ON (e1.itunes_podcast_id = e2.itunes_podcast_id AND e1.pub_date_unix < e2.pub_date_unix)" +
                    " WHERE e2.pub_date_unix IS NULL AND e1.itunes_podcast_id = ?" +
                    " LIMIT 1";
        }
        dbLock.readLock().lock();
        try {
            // Only the first row is read, so ties on pub date in the fallback query still yield a
            // single episode. Returns null when the podcast has no episodes or on error.
            try (Cursor cursor = db.rawQuery(query, new String[]{podcastId})) {
                while (cursor.moveToNext()) {
                    EpisodeColumns cols = readColumnIndexes(cursor);
                    return episodeFromCursor(cursor, cols);
                }
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.readLock().unlock();
        }
        return null;
    }

    public static void resetEpisodeStatesCloudSyncTime(Context context) {
        SQLiteDatabase db = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            ContentValues dbValues = new ContentValues();
            // There is no where clause, so every state row gets 0.
            dbValues.put("cloud_sync_time", 0);
            db.update("episode_states", dbValues, null, null);
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "resetEpisodeStatesCloudSyncTime failed", e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    // Maps each podcast id to the publish time of its newest episode; zero times are skipped.
    public static Map<String, Long> getLatestPubDates(Context context) {
        Map<String, Long> map = new HashMap<>();

        SQLiteDatabase db = getDatabase(context);
        dbLock.readLock().lock();
        try {
            String query = "SELECT itunes_podcast_id, MAX(pub_date_unix), pub_date_unix FROM episodes GROUP BY itunes_podcast_id";
            try (Cursor cursor = db.rawQuery(query, new String[]{})) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    long maxDate = cursor.getLong(1);
                    // MAX over only NULL dates yields NULL, which getLong reads as 0. Such
                    // podcasts are left out along with those whose newest date is 0.
                    if (maxDate != 0) {
                        map.put(id, maxDate);
                    }
                }
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.readLock().unlock();
        }
        return map;
    }

    /**
     * Holds column positions resolved once per cursor by readColumnIndexes, so each row is read by
     * index rather than by name.
     */
    public static class EpisodeColumns {
        public int episodeColumn;
        public int podcastColumn;
        public int titleColumn;
        public int descriptionColumn;
        public int pubColumn;
        public int guidColumn;
        public int categoryColumn;
        public int mpegColumn;
        public int mpegLengthColumn;
        public int mpegTypeColumn;
        public int authorColumn;
        public int episodeArtworkColumn;
        public int seasonColumn;
        public int episodeColumn2;
        public int durationColumn;
        public int explicitColumn;
        public int linkColumn;
        public int relevanceScoreColumn;
        public int isLiveColumn;
        public int artworkColumn;
        public int playbackPositionColumn;
        public int isExpiredColumn;
        public int podchaserIdColumn;
        public int chatUrlColumn;
        public int episodeTypeColumn;
        public int transcriptsColumn;
        public int transcriptUrlColumn;
        public int transcriptTypeColumn;
        public int sourceUrlColumn;
        public int sourceTitleColumn;
        public int licenseUrlColumn;
        public int cloudSyncTimeColumn;
        public int alternateEnclosuresIndex;
        public int chaptersUrlColumn;
        public int chaptersTypeColumn;
        public int podcastValueColumn;
        public int hlsUrlColumn;
        public int staticTranscriptColumn;
        public int collectionNameIndex;
        public int artwork600UrlColumn;
        public int podcastDescriptionColumn;
    }
}
