package com.dranerex.podcastguru.repository.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.google.gson.reflect.TypeToken;
import com.dranerex.kitchensink.syndication.AlternateEnclosure;
import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.LiveEpisode;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import unnamed.CloudPodcastTag;
import unnamed.DebugLogger;
import unnamed.EpisodeState;
import unnamed.SortOrder;
import unnamed.V4VPendingStreamPayment;

public abstract class PodcastDbUtil {

    // Column indexes of an episode cursor
    public static class EpisodeColumns {
        /**
         * These indexes are read from a cursor once and reused for every row of it.
         */
        public int columnIndex0;
        public int columnIndex1;
        public int columnIndex2;
        public int columnIndex3;
        public int columnIndex4;
        public int columnIndex5;
        public int columnIndex6;
        public int columnIndex7;
        public int columnIndex8;
        public int columnIndex9;
        public int columnIndex10;
        public int columnIndex11;
        public int columnIndex12;
        public int columnIndex13;
        public int columnIndex14;
        public int columnIndex15;
        public int columnIndex16;
        public int columnIndex17;
        public int columnIndex18;
        public int columnIndex19;
        public int columnIndex20;
        public int columnIndex21;
        public int columnIndex22;
        public int columnIndex23;
        public int columnIndex24;
        public int columnIndex25;
        public int columnIndex26;
        public int columnIndex27;
        public int columnIndex28;
        public int columnIndex29;
        public int columnIndex30;
        public int columnIndex31;
        public int columnIndex32;
        public int columnIndex33;
        public int columnIndex34;
        public int columnIndex35;
        public int columnIndex36;
        public int columnIndex37;
        public int columnIndex38;
        public int columnIndex39;
        public int columnIndex40;
    }

    /**
     * Every method here takes this lock around database access. Reads share it, and writes hold it
     * exclusively.
     */
    public static final ReadWriteLock dbLock = new ReentrantReadWriteLock();

    /**
     * TypeToken keeps the generic element type, which erasure would otherwise lose, so Gson can
     * rebuild these lists.
     */
    public static final Type podcastValueListType = new TypeToken<List<PodcastValue>>() {}.getType();
    public static final Type alternateEnclosureListType = new TypeToken<List<AlternateEnclosure>>() {}.getType();

    public static List<EpisodeState> loadEpisodeStates(Context context, List<String> episodeIds) {
        SQLiteDatabase database = getDatabase(context);
        List<EpisodeState> episodeStates = new ArrayList<>();

        // SQLite limits bound parameters per statement, 999 by default, and each id takes one "?".
        // For example, 2500 ids run as three queries of 999, 999 and 502.
        List<List<String>> episodeIdsPartitions = Lists.partition(episodeIds, 999);
        dbLock.readLock().lock();
        try {
            for (List<String> episodeIdsPartition : episodeIdsPartitions) {
                try (Cursor episodeStatesCursor = database.query("episode_states",
                        new String[]{"episode_id", "playback_position", "exhausted", "position_update_time", "exhausted_update_time", "cloud_sync_time"},
                        "episode_id IN (" + TextUtils.join(",", Collections.nCopies(episodeIdsPartition.size(), "?")) + ")",
                        episodeIdsPartition.toArray(new String[0]), null, null, null
                )) {
                    while (episodeStatesCursor.moveToNext()) {
                        String episodeId = episodeStatesCursor.getString(0);
                        Long playbackPosition = episodeStatesCursor.getLong(1);
                        // Only a stored 1 counts as exhausted.
                        Boolean exhausted = episodeStatesCursor.getInt(2) == 1;
                        Long positionUpdateTime = episodeStatesCursor.isNull(3) ? null : episodeStatesCursor.getLong(3);
                        Long exhaustedUpdateTime = episodeStatesCursor.isNull(4) ? null : episodeStatesCursor.getLong(4);
                        Long cloudSyncTime = episodeStatesCursor.isNull(5) ? null : episodeStatesCursor.getLong(5);
                        episodeStates.add(new EpisodeState(
                                episodeId,
                                playbackPosition,
                                exhausted,
                                positionUpdateTime,
                                exhaustedUpdateTime,
                                cloudSyncTime));
                    }
                } catch (Exception e) {
                    // A failed partition is logged and skipped, so the result may be partial. Ids
                    // with no row in episode_states are simply absent from it.
                    DebugLogger.error("PodcastGuru", "database error", e);
                }
            }
        } finally {
            dbLock.readLock().unlock();
        }

        return episodeStates;
    }

    public static int saveLiveEpisodes(Context context, List<LiveEpisode> liveEpisodes) {
        SQLiteDatabase database = getDatabase(context);
        int updateCount = 0;

        List<String> episodeIds = new ArrayList<>(liveEpisodes.size());
        for (LiveEpisode liveEpisode : liveEpisodes) {
            episodeIds.add(liveEpisode.getEpisodeId());
        }

        dbLock.writeLock().lock();
        try {
            // This lookup runs under the same write lock as the writes below, so other writers
            // using dbLock cannot change live_episodes between the check and the insert or update.
            List<LiveEpisode> existingLiveEpisodes = getLiveEpisodes(
                    context,
                    episodeIds,
                    SortOrder.NOT_SPECIFIED
            );

            Map<String, LiveEpisode> existingLiveEpisodesMap = new HashMap<>(existingLiveEpisodes.size());
            for (LiveEpisode existingLiveEpisode : existingLiveEpisodes) {
                existingLiveEpisodesMap.put(existingLiveEpisode.getEpisodeId(), existingLiveEpisode);
            }

            for (LiveEpisode episode : liveEpisodes) {
                try {
                    if (existingLiveEpisodesMap.containsKey(episode.getEpisodeId())) {
                        LiveEpisode oldEpisode = existingLiveEpisodesMap.get(episode.getEpisodeId());
                        if (liveEpisodesDiffer(oldEpisode, episode)) {
                            database.update("live_episodes",
                                    toContentValues(episode),
                                    "id = ?",
                                    new String[]{String.valueOf(oldEpisode.getEpisodeId())}
                            );
                            updateCount++;
                        }
                    } else {
                        database.insertOrThrow("live_episodes", "title", liveEpisodeToValues(episode));
                        // Only newly inserted episodes are flagged new. updateCount counts inserts
                        // and changed rows, not unchanged ones. A row that throws is logged and
                        // skipped, and the loop continues.
                        episode.setNew(true);
                        updateCount++;
                    }
                } catch (Exception e) {
                    DebugLogger.error("PodcastGuru", "exception updating live episodes", e);
                }
            }
        } finally {
            dbLock.writeLock().unlock();
        }

        return updateCount;
    }

    public static void markTagDeleted(Context context,
                                      String tag,
                                      String podcastId) {
        SQLiteDatabase database = getDatabase(context);

        dbLock.writeLock().lock();
        try {
            ContentValues values = new ContentValues();
            values.put("last_update_time", System.currentTimeMillis());
            // This is a soft delete: the row stays, flagged with a fresh last_update_time. If no
            // row matches, nothing changes.
            values.put("is_deleted", 1);

            database.update("podcast_tags",
                    values,
                    "tag_name_lower = ? AND itunes_podcast_id = ?",
                    new String[]{tag.toLowerCase(Locale.ROOT), podcastId});
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "Can't mark tag " + tag + " for podcast " + podcastId + " as deleted", e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    public static List<Episode> searchEpisodes(Context context,
                                               String searchQuery,
                                               boolean subscribedOnly) {
        SQLiteDatabase database = getDatabase(context);
        List<Episode> episodes = new ArrayList<>();

        String[] mSelectionArgs = {searchQuery};
        // searchQuery is used as an FTS MATCH expression, so FTS query syntax applies to it.
        // fts_episodes docids are matched against episodes.rowid. The result is capped at the 1000
        // newest episodes.
        String query = "SELECT episodes.*, podcasts.artwork_600_url, playback_position, exhausted FROM episodes " +
                "INNER JOIN podcasts ON episodes.itunes_podcast_id = podcasts.itunes_podcast_id " +
                "LEFT JOIN episode_states ON episodes.id = episode_states.episode_id " +
                "WHERE " + (subscribedOnly ? "podcasts.is_subscribed = 1 AND " : "") +
                "episodes.rowid IN " +
                "(SELECT docid FROM fts_episodes WHERE fts_episodes MATCH ?) " +
                "ORDER BY episodes.pub_date_unix DESC LIMIT 1000";

        dbLock.readLock().lock();
        try (Cursor episodeCursor = database.rawQuery(query, mSelectionArgs)) {
            EpisodeColumns columns = readColumnIndexes(episodeCursor);
            while (episodeCursor.moveToNext()) {
                episodes.add(episodeFromCursor(episodeCursor, columns));
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.readLock().unlock();
        }

        return episodes;
    }

    public static long updatePendingV4VStreamPayment(Context context,
                                                     long amountSats,
                                                     String episodeId,
                                                     Long playbackPosition) {
        SQLiteDatabase database = getDatabase(context);
        long result = -1L;
        dbLock.writeLock().lock();
        try {
            database.beginTransaction();
            // The read and the insert or update share one transaction under the write lock, so no
            // concurrent call can add to the same pending amount in between.
            V4VPendingStreamPayment pendingPayment = queryPendingV4VStreamPayment(database, episodeId);
            if (pendingPayment != null) {
                // The new amount is added to what is already pending. For example, 50 pending plus
                // 20 stores and returns 70.
                amountSats += pendingPayment.getAmountToSend();
            }

            ContentValues values = new ContentValues();
            values.put("amount_to_send", amountSats);
            values.put("last_update_time", System.currentTimeMillis());
            // A null position leaves any stored playback_position unchanged on update.
            if (playbackPosition != null) {
                values.put("playback_position", playbackPosition);
            }

            if (pendingPayment == null) {
                values.put("episode_id", episodeId);
                database.insertOrThrow("v4v_pending_stream_payments", null, values);
            } else {
                database.update("v4v_pending_stream_payments", values, "episode_id = ?", new String[]{episodeId});
            }

            result = amountSats;
            database.setTransactionSuccessful();
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "updatePendingV4VStreamPayment database error", e);
        } finally {
            try {
                database.endTransaction();
            } catch (Exception e) {
                DebugLogger.error("PodcastGuru", "updatePendingV4VStreamPayment: endTransaction failed", e);
            }

            dbLock.writeLock().unlock();
        }

        // This is the new pending total, or -1 if anything failed. On failure, endTransaction runs
        // without setTransactionSuccessful, so nothing is committed.
        return result;
    }

    public static void deleteTagsForPodcast(Context context, String podcastId) {
        SQLiteDatabase database = getDatabase(context);

        dbLock.writeLock().lock();
        try {
            long updateTime = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("last_update_time", updateTime);
            values.put("is_deleted", 1);
            // Only rows not yet deleted are touched, with NULL counting as not deleted. Rows
            // already deleted keep their earlier last_update_time.
            database.update(
                    "podcast_tags",
                    values,
                    "itunes_podcast_id = ? AND (is_deleted IS NULL OR is_deleted = 0)",
                    new String[]{podcastId}
            );
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "exception during deleteTagsForPodcast", e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    public static List<Episode> loadEpisodes(Context context,
                                             List<String> episodeIds,
                                             SortOrder sortOrder) {
        SQLiteDatabase database = getDatabase(context);
        List<Episode> episodes = new ArrayList<>();
        // NOT_SPECIFIED adds no ORDER BY, so row order is unspecified. With several partitions,
        // the sort applies only within each batch of 999, not across the whole result.
        String sortClause = sortOrder == SortOrder.NEWEST_FIRST ? "ORDER BY pub_date_unix DESC" :
                (sortOrder == SortOrder.OLDEST_FIRST ? "ORDER BY pub_date_unix ASC" : "");

        dbLock.readLock().lock();
        try {
            // Same 999-parameter split as in loadEpisodeStates.
            List<List<String>> episodeIdsPartitions = Lists.partition(episodeIds, 999);
            for (List<String> episodeIdsPartition : episodeIdsPartitions) {
                String selection = "id IN (" + TextUtils.join(",", Collections.nCopies(episodeIdsPartition.size(), "?")) + ") ";
                String query = "SELECT episodes.*, podcasts.artwork_600_url, podcasts.language, playback_position, exhausted FROM episodes " +
                        "INNER JOIN podcasts ON episodes.itunes_podcast_id = podcasts.itunes_podcast_id " +
                        "LEFT JOIN episode_states ON episodes.id = episode_states.episode_id " +
                        "WHERE " + selection + sortClause;
                try (Cursor episodeCursor = database.rawQuery(query, episodeIdsPartition.toArray(new String[0]))) {
                    EpisodeColumns columns = readColumnIndexes(episodeCursor);
                    while (episodeCursor.moveToNext()) {
                        episodes.add(episodeFromCursor(episodeCursor, columns));
                    }
                } catch (Exception e) {
                    DebugLogger.error("PodcastGuru", "database error", e);

                    // a row too big for the cursor window: enlarge the window once and retry
                    if (e instanceof SQLiteBlobTooBigException && PodcastDbUtil.enlargeCursorWindow()) {
                        // This restarts the whole load: every partition is queried again and rows
                        // already collected here are dropped. It retries at most once, because
                        // enlargeCursorWindow returns false once the window is already 10 MB or
                        // more. The read lock is reentrant, so the nested call can take it again
                        // while this call still holds it.
                        return loadEpisodes(context, episodeIds, sortOrder);
                    }
                }
            }
        } finally {
            dbLock.readLock().unlock();
        }

        return episodes;
    }

    public static boolean updatePodcastTag(Context context, CloudPodcastTag cloudTag) {
        SQLiteDatabase database = getDatabase(context);

        dbLock.writeLock().lock();
        try {
            database.beginTransaction();
            // Tags match case-insensitively through this column. Locale.ROOT keeps the lowercasing
            // independent of the device locale.
            String lowerCaseTag = cloudTag.getTag().toLowerCase(Locale.ROOT);
            String podcastId = cloudTag.getPodcastId();

            try {
                try (
                        Cursor cursor = database.query("podcast_tags",
                                new String[]{"last_update_time"},
                                "tag_name_lower = ? AND itunes_podcast_id = ?",
                                new String[]{lowerCaseTag, podcastId},
                                null, null, null)
                ) {
                    boolean inDatabase = false;
                    long updateTime = 0L;
                    // The row is written only if it is absent or the local time is strictly older,
                    // so equal timestamps keep the local row.
                    if (cursor.moveToFirst()) {
                        updateTime = cursor.getLong(0);
                        inDatabase = true;
                    }

                    // only write when the cloud tag is newer than the local one
                    if (!inDatabase || updateTime < cloudTag.getLastUpdateTime()) {
                        ContentValues values = new ContentValues();
                        values.put("is_deleted", cloudTag.isDeleted() ? 1 : 0);
                        values.put("last_update_time", cloudTag.getLastUpdateTime());
                        // cloud_sync_time is set to the cloud's update time, not the local clock.
                        values.put("cloud_sync_time", cloudTag.getLastUpdateTime());
                        if (inDatabase) {
                            database.update(
                                    "podcast_tags",
                                    values,
                                    "tag_name_lower = ? AND itunes_podcast_id = ?",
                                    new String[]{lowerCaseTag, podcastId});
                        } else {
                            values.put("tag_name_lower", lowerCaseTag);
                            values.put("tag_name", cloudTag.getTag());
                            values.put("itunes_podcast_id", podcastId);
                            database.insertOrThrow("podcast_tags", null, values);
                        }
                        // The method returns true only here, after a write. Otherwise the
                        // transaction ends unmarked and nothing is committed.
                        database.setTransactionSuccessful();
                        return true;
                    }
                } catch (Exception e) {
                    DebugLogger.error("PodcastGuru", "database error", e);
                }
            } finally {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                    DebugLogger.error("PodcastGuru", "updatePodcastTag: endTransaction failed", e);
                }
            }
        } finally {
            dbLock.writeLock().unlock();
        }

        return false;
    }

    /**
     * Raises the private static CursorWindow size by reflection to 10 MB (10,485,760 bytes). It
     * returns true only if the old value was an Integer below that and was replaced. Any failure,
     * such as a missing field or denied access, is logged and returns false.
     */
    public static boolean enlargeCursorWindow() {
        try {
            Field cursorWindowSize = CursorWindow.class.getDeclaredField("sCursorWindowSize");
            cursorWindowSize.setAccessible(true);

            Object value = cursorWindowSize.get(null);
            DebugLogger.debug("PodcastGuru", "fetched sCursorWindowSize=" + value);
            if (value instanceof Integer) {
                int intValue = (int)value;
                int tenMB = 10 * 1024 * 1024;
                if (intValue < tenMB) {
                    cursorWindowSize.set(null, tenMB);

                    DebugLogger.debug("PodcastGuru", "set new sCursorWindowSize");

                    return true;
                }
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "error setting cursor window size", e);
        }

        return false;
    }

    public static FeedItem loadFeedItem(Context context, String itemId) {
        FeedItem item = loadEpisode(context, itemId);
        if (item != null) {
            return item;
        }

        // An id found in episodes takes precedence. Live episodes are consulted only when
        // loadEpisode returns null.
        item = getLiveEpisode(context, itemId);
        return item;
    }

}
