package com.dranerex.podcastguru.repository.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.LiveEpisode;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import unnamed.DebugLogger;
import unnamed.PodcastTagKey;
import unnamed.SortOrder;

public abstract class PodcastDbUtil {
    private static final String TAG = "PodcastGuru";

    /**
     * One lock for every method in this class: reads share the read lock, and updates take the
     * write lock.
     */
    public static final ReadWriteLock dbLock = new ReentrantReadWriteLock();
    public static final Gson gson = new Gson();
    public static final Type podcastValueListType = new TypeToken<List<PodcastValue>>(){}.getType();

    /**
     * Both arguments must be non-null. Only the fields listed here count as a change, so playback
     * position and exhausted state never make two episodes differ.
     */
    public static boolean episodesDiffer(Episode episode1, Episode episode2) {
        return !Objects.equals(episode1.getPublishDate(), episode2.getPublishDate())
                || !Objects.equals(episode1.getTitle(), episode2.getTitle())
                || !Objects.equals(episode1.getLink2(), episode2.getLink2())
                || !Objects.equals(episode1.getComments(), episode2.getComments())
                || !Objects.equals(episode1.getDescription(), episode2.getDescription())
                || !Objects.equals(episode1.getEpisodeType(), episode2.getEpisodeType())
                || !Objects.equals(episode1.getEnclosure(), episode2.getEnclosure())
                || !Objects.equals(episode1.getLink(), episode2.getLink())
                || !Objects.equals(episode1.getCollectionName(), episode2.getCollectionName())
                || !Objects.equals(episode1.getLanguage(), episode2.getLanguage())
                || !Objects.equals(episode1.getMediaType(), episode2.getMediaType())
                || !Objects.equals(episode1.getContributors(), episode2.getContributors())
                || !Objects.equals(episode1.getLocation(), episode2.getLocation())
                || !Objects.equals(episode1.getAttribution(), episode2.getAttribution())
                || !Objects.equals(episode1.getBaseUrl(), episode2.getBaseUrl())
                || !Objects.equals(episode1.getPriority(), episode2.getPriority())
                || !Objects.equals(episode1.getKeywords(), episode2.getKeywords())
                || !Objects.equals(episode1.getDuration(), episode2.getDuration())
                || !Objects.equals(episode1.getImageUrl(), episode2.getImageUrl())
                || !Objects.equals(episode1.getEpisodeType2(), episode2.getEpisodeType2())
                || !Objects.equals(episode1.getDescription2(), episode2.getDescription2())
                || !Objects.equals(episode1.getSummary2(), episode2.getSummary2())
                || !Objects.equals(episode1.getSoundbites(), episode2.getSoundbites())
                || !Objects.equals(episode1.getPodcastValues(), episode2.getPodcastValues())
                || !Objects.equals(episode1.getSocialInteracts(), episode2.getSocialInteracts())
                || !Objects.equals(episode1.getTextEntries(), episode2.getTextEntries());
    }

    /**
     * Cursor column positions are read once per cursor by readColumnIndexes. Because of this, rows
     * can be decoded without looking up names again, whatever column order SELECT * produces.
     */
    public static class EpisodeColumns {
        public int column1;
        public int column2;
        public int column3;
        public int column4;
        public int column5;
        public int audioUrlColumn;
        public int column7;
        public int column8;
        public int chaptersUrlColumn;
        public int chaptersTypeColumn;
        public int column11;
        public int column12;
        public int alternateEnclosuresIndex;
        public int column14;
        public int column15;
        public int idColumn;
        public int column17;
        public int artworkColumn;
        public int column19;
        public int column20;
        public int column21;
        public int column22;
        public int chatUrlColumn;
        public int column24;
        public int column25;
        public int column26;
        public int cloudSyncTimeColumn;
        public int column28;
        public int categoryColumn;
        public int authorColumn;
        public int column31;
        public int column32;
        public int collectionNameIndex;
        public int column34;
        public int artwork600UrlColumn;
        public int column36;
        public int column37;
        public int column38;
        public int column39;
        public int column40;
        public int column41;
    }

    public static void updatePodcastTagsCloudSyncTime(final Context context, final List<PodcastTagKey> tagKeys, final long cloudSyncTime) {
        // The database is obtained before the lock, and the lock is taken before the try. As a
        // result, finally only unlocks a lock that this call actually acquired.
        SQLiteDatabase db = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            ContentValues values = new ContentValues();
            values.put("cloud_sync_time", cloudSyncTime);
            // Each key gets its own try, so one failed update is logged and the remaining keys are
            // still updated. All updates run under a single hold of the write lock.
            for (PodcastTagKey key: tagKeys) {
                try {
                    db.update("podcast_tags", values, "tag_name_lower = ? AND itunes_podcast_id = ?",
                            new String[]{key.getTagNameLower(), key.getItunesPodcastId()});
                } catch (Exception e) {
                    DebugLogger.error(TAG, "Failed updatePodcastTagsCloudSyncTime for tagId " + key, e);
                }
            }
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    public static Pair<String, String> getV4VPaymentDetails(Context context, String guid) {
        SQLiteDatabase db = getDatabase(context);
        // allMatch is true for every all-digit guid, and only then is guid appended to the SQL
        // text, so that appended part never holds anything but digits. A null guid throws here,
        // before the lock is taken.
        boolean hasId = guid.chars().allMatch(Character::isDigit);

        // A purely numeric value may also be a row id
        String query = "SELECT payment_request_details, payment_response_details FROM v4v_payment_log WHERE guid = ?";
        // A match on either column qualifies, and only the first row the cursor returns is used.
        if (hasId) query += " OR id = " + guid;

        dbLock.readLock().lock();
        try (Cursor cursor = db.rawQuery(query, new String[]{guid})) {
            if (cursor.moveToNext()) {
                return new Pair<>(cursor.getString(0), cursor.getString(1));
            }
        } catch (Exception e) {
            DebugLogger.error(TAG, "loadLegacyV4VPaymentRequestDetails database error", e);
        } finally {
            dbLock.readLock().unlock();
        }

        return null;
    }

    public static void updatePodcastValues(Context context, List<PodcastValue> podcastValues, String itunesPodcastId) {
        SQLiteDatabase db = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            ContentValues values = new ContentValues();
            // A null list stores SQL NULL rather than the JSON text "null". The type token makes
            // Gson serialise the list with PodcastValue as its element type.
            values.put("podcast_values_json", podcastValues == null ? null : gson.toJson(podcastValues, podcastValueListType));
            db.update("podcasts", values, "itunes_podcast_id = ?", new String[]{itunesPodcastId});
        } catch (Exception e) {
            DebugLogger.error(TAG, "database error", e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    // Returns a map of episodeId -> podcastId for the given episode IDs whose podcast is in the database.
    public static Map<String, String> getEpisodePodcastIds(Context context, List<String> episodeIds) {
        Map<String, String> ret = new HashMap<>();
        SQLiteDatabase db = getDatabase(context);
        String query = "SELECT episodes.id, episodes.itunes_podcast_id FROM episodes INNER JOIN podcasts ON episodes.itunes_podcast_id = podcasts.itunes_podcast_id WHERE id IN (%s)";
        dbLock.readLock().lock();
        try {
            // Chunks of 999 keep each statement within SQLite's traditional limit of 999 bound
            // parameters. If one chunk fails, it is logged and skipped, and the IDs from the other
            // chunks are still returned. An empty list gives an empty map.
            for (List<String> chunk: Lists.partition(episodeIds, 999)) {
                String placeholders = String.join(",", Collections.nCopies(chunk.size(), "?"));
                try (Cursor cursor = db.rawQuery(String.format(query, placeholders), chunk.toArray(new String[0]))) {
                    while (cursor.moveToNext()) {
                        String episodeId = cursor.getString(0);
                        String podcastId = cursor.getString(1);
                        ret.put(episodeId, podcastId);
                    }
                } catch (Exception e) {
                    DebugLogger.error(TAG, "database error", e);
                }
            }
        } finally {
            dbLock.readLock().unlock();
        }
        return ret;
    }

    /**
     * Returns null both when no matching live episode exists and when the query fails, because
     * getLiveEpisodes returns an empty list in either case.
     */
    public static LiveEpisode getLiveEpisode(Context context, String liveEpisodeId) {
        List<LiveEpisode> episodes = getLiveEpisodes(context, Collections.singletonList(liveEpisodeId), SortOrder.NOT_SPECIFIED);
        return episodes.stream().findFirst().orElse(null);
    }

    public static void fillEpisodeStates(Context context, List<Episode> episodes) {
        // Returning early for an empty list avoids building a query with an empty IN ().
        if (episodes == null || episodes.isEmpty()) return;

        SQLiteDatabase db = getDatabase(context);
        List<List<Episode>> chunks = Lists.partition(episodes, 999);
        dbLock.readLock().lock();
        try {
            for (List<Episode> chunk : chunks) {
                Map<String, Episode> episodeMap = new HashMap<>(chunk.size());
                for (Episode episode : chunk) {
                    episodeMap.put(episode.getEpisodeId(), episode);
                }
                try(Cursor cursor = db.query("episode_states", new String[] {"episode_id", "playback_position", "exhausted"},
                        "episode_id IN (" + String.join(",", Collections.nCopies(chunk.size(), "?")) + ")",
                        episodeMap.keySet().toArray(new String[0]),
                        null, null, null)) {
                    while(cursor.moveToNext()) {
                        int i = 0;
                        String episodeId = cursor.getString(i++);
                        Episode episode = episodeMap.get(episodeId);
                        // The lookup is keyed by the ID string the database returns, so any row
                        // that does not map back to an episode in this chunk is logged and
                        // skipped.
                        if (episode == null) {
                            DebugLogger.error(TAG, "fillEpisodeStates query failed - wrong episode");
                            continue;
                        }
                        episode.setPlaybackPosition(cursor.getLong(i++));
                        // Only a stored value of exactly 1 counts as exhausted. Episodes with no
                        // episode_states row keep whatever state they already had.
                        episode.setExhausted(cursor.getInt(i) == 1);
                    }
                } catch (Exception e) {
                    DebugLogger.error(TAG, "database error", e);
                }
            }
        } finally {
            dbLock.readLock().unlock();
        }
    }

    // IDs of episodes whose podcast is not subscribed (or not in the database), excluding episodes
    // referenced by playlists or by pending stream payments.
    public static List<String> getOrphanEpisodeIds(Context context, int batchSize) {
        SQLiteDatabase db = getDatabase(context);
        // The LEFT JOIN keeps episodes that have no podcast row; their is_subscribed is NULL,
        // which the WHERE clause counts as unsubscribed. batchSize is an int, so only a number is
        // appended after LIMIT.
        String query = "select episodes.id from episodes LEFT JOIN podcasts ON episodes.itunes_podcast_id = podcasts.itunes_podcast_id WHERE (is_subscribed = 0 OR is_subscribed IS NULL)" +
                " AND episodes.id NOT IN (SELECT episode_id FROM playlist_episodes)" +
                " AND episodes.id NOT IN (SELECT episode_id FROM v4v_pending_stream_payments)" +
                " LIMIT " + batchSize;

        List<String> ret = new ArrayList<>();

        dbLock.readLock().lock();
        try (Cursor cursor = db.rawQuery(query, null)) {
            while (cursor.moveToNext()) {
                ret.add(cursor.getString(0));
            }
        } catch (Exception e) {
            DebugLogger.error(TAG, "database error", e);
        } finally {
            dbLock.readLock().unlock();
        }

        return ret;
    }

    public static List<LiveEpisode> getCurrentLiveEpisodes(Context context, SortOrder sortOrder) {
        List<LiveEpisode> ret = new ArrayList<>();
        SQLiteDatabase db = getDatabase(context);

        String orderBy = "";
        if (sortOrder == SortOrder.NEWEST_FIRST) {
            orderBy += "ORDER BY start_date_unix DESC";
        } else if (sortOrder == SortOrder.OLDEST_FIRST) {
            orderBy += "ORDER BY start_date_unix ASC";
        }

        dbLock.readLock().lock();
        try {
            // Live episodes of subscribed podcasts with LIVE status, where the current time
            // lies between the episode's start and end time.
            String query = "SELECT live_episodes.*, podcasts.artwork_600_url FROM live_episodes " +
                    "INNER JOIN podcasts ON live_episodes.itunes_podcast_id = podcasts.itunes_podcast_id " +
                    "WHERE podcasts.is_subscribed = 1 AND live_episodes.status = 'LIVE' " +
                    "AND start_date_unix <= ? AND end_date_unix >= ? " +
                    orderBy;
            // The bounds are compared against System.currentTimeMillis(), so start_date_unix and
            // end_date_unix must be stored in milliseconds for this filter to match.
            long currentTime = System.currentTimeMillis();
            String timeStr = Long.toString(currentTime);
            try (Cursor cursor = db.rawQuery(query, new String[]{timeStr, timeStr})) {
                while (cursor.moveToNext()) {
                    ret.add(liveEpisodeFromCursor(cursor));
                }
            }
        } catch (Exception e) {
            DebugLogger.error(TAG, "database error", e);
        } finally {
            dbLock.readLock().unlock();
        }

        return ret;
    }

    // Compares the given episodes with those stored in the database.
    // The first element of the returned pair holds the IDs of episodes that differ, the second
    // the IDs of given episodes that were not found in the database.
    public static Pair<List<String>, List<String>> findChangedEpisodes(Context context, Map<String, Episode> episodes) {
        SQLiteDatabase db = getDatabase(context);
        List<String> updatedEpidodeIds = new ArrayList<>();
        List<String> missingEpisodeIds = new ArrayList<>();
        dbLock.readLock().lock();
        try {
            for (List<String> chunk: Lists.partition(new ArrayList<>(episodes.keySet()), 999)) {
                String query = "SELECT episodes.* FROM episodes WHERE id IN (%s)";
                String placeholders = String.join(",", Collections.nCopies(chunk.size(), "?"));
                try (Cursor cursor = db.rawQuery(String.format(query, placeholders), chunk.toArray(new String[0]))) {
                    EpisodeColumns episodeColumns = readColumnIndexes(cursor);
                    Set<String> episodeIdsRetrieved = new HashSet<>();
                    while (cursor.moveToNext()) {
                        String episodeId = cursor.getString(episodeColumns.idColumn);
                        episodeIdsRetrieved.add(episodeId);
                        // If the database returns an ID that is not a key of the map, this throws.
                        // The catch below logs it like a database error, and the rest of this
                        // chunk is skipped.
                        Episode episodeFromPublisher = Objects.requireNonNull(episodes.get(episodeId));
                        Episode episodeFromDb = Objects.requireNonNull(episodeFromCursor(cursor, episodeColumns));
                        if (episodesDiffer(episodeFromPublisher, episodeFromDb)) {
                            updatedEpidodeIds.add(episodeId);
                        }
                    }
                    // When every requested ID came back, the count equals the chunk size, so the
                    // scan for missing IDs is skipped. Map keys are unique, so the chunk holds no
                    // duplicates.
                    if (cursor.getCount() < chunk.size()) {
                        // Collect the requested IDs that the database did not return
                        for (String episodeId: chunk) {
                            if (!episodeIdsRetrieved.contains(episodeId)) {
                                missingEpisodeIds.add(episodeId);
                            }
                        }
                    }
                } catch (Exception e) {
                    DebugLogger.error(TAG, "database error", e);
                    // The retry runs while this call still holds the read lock.
                    // ReentrantReadWriteLock lets the same thread take the read lock again, and
                    // each call releases only its own hold. The nested call starts over from the
                    // first chunk with fresh lists, so whatever this call collected is dropped. It
                    // retries as long as enlargeCursorWindow returns true.
                    if (e instanceof SQLiteBlobTooBigException && enlargeCursorWindow()) {
                        // Try again
                        return findChangedEpisodes(context, episodes);
                    }
                }
            }
        } finally {
            dbLock.readLock().unlock();
        }

        return new Pair<>(updatedEpidodeIds, missingEpisodeIds);
    }

    public static List<LiveEpisode> getLiveEpisodes(Context context, List<String> liveEpisodeIds, SortOrder sortOrder) {
        SQLiteDatabase db = getDatabase(context);
        List<LiveEpisode> ret = new ArrayList<>();

        String orderBy = "";
        if (sortOrder == SortOrder.NEWEST_FIRST) {
            orderBy += "ORDER BY start_date_unix DESC";
        } else if (sortOrder == SortOrder.OLDEST_FIRST) {
            orderBy += "ORDER BY start_date_unix ASC";
        }

        dbLock.readLock().lock();
        try {
            // ORDER BY applies within each chunk only. With more than 999 IDs, the combined list
            // is ordered per chunk, not across the whole list.
            for (List<String> chunk: Lists.partition(liveEpisodeIds, 999)) {
                String query = "SELECT live_episodes.*, podcasts.artwork_600_url, podcasts.language " +
                        "FROM live_episodes " +
                        "INNER JOIN podcasts ON live_episodes.itunes_podcast_id = podcasts.itunes_podcast_id " +
                        "WHERE id IN (%s) " + orderBy;
                String placeholders = String.join(",", Collections.nCopies(chunk.size(), "?"));
                try (Cursor cursor = db.rawQuery(String.format(query, placeholders), chunk.toArray(new String[0]))) {
                    while (cursor.moveToNext()) {
                        ret.add(liveEpisodeFromCursor(cursor));
                    }
                } catch (Exception e) {
                    DebugLogger.error(TAG, "database error", e);
                    // The retry works as in findChangedEpisodes: the read lock is taken again
                    // reentrantly, and every chunk is fetched again from the start.
                    if (e instanceof SQLiteBlobTooBigException && enlargeCursorWindow()) {
                        // Try again
                        return getLiveEpisodes(context, liveEpisodeIds, sortOrder);
                    }
                }
            }
        } finally {
            dbLock.readLock().unlock();
        }

        return ret;
    }
}
