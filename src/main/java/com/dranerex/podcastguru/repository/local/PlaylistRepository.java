/*
 * Reads and writes playlists, their episode entries and smart-playlist podcast memberships in the
 * app's SQLite database, through static methods that take a Context or an already open
 * SQLiteDatabase. Reads hold the read lock of the shared PodcastDbUtil.dbLock and writes hold its
 * write lock; multi-step writes also run in a transaction, and insertOrReplacePlaylist runs
 * deleteAutoPlaylists, upsertPlaylistInfo and savePlaylistEpisodes inside its own. Many removals
 * are recorded as is_deleted = 1 plus a timestamp, and a NULL is_deleted counts as active in every
 * filter. The timestamps last_update_time, last_order_update_time and last_add_delete_time are
 * compared with cloud_sync_time to list pending cloud changes, and the update methods merge
 * incoming cloud records mostly by keeping the newer timestamp. Most methods catch and log
 * database errors, then return an empty, partial, null or false result.
 */
package com.dranerex.podcastguru.repository.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.google.common.collect.Lists;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;
import com.dranerex.podcastguru.repository.model.LocalPlaylistInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.CloudPlaylistEpisode;
import unnamed.DebugLogger;
import unnamed.EpisodePlaylistRecord;
import unnamed.PlaybackKey;
import unnamed.PlaylistModel;
import unnamed.PlaylistRecord;
import unnamed.PodcastHelper;
import unnamed.PodcastSyncKey;
import unnamed.SmartPlaylistPodcastKey;
import unnamed.SmartPlaylistPodcastRecord;
import unnamed.SortOrder;
import unnamed.ListenTimeTracker;

/**
 * Every member is static, so callers use it without an instance.
 */
public abstract class PlaylistRepository {

    /**
     * Log tag passed to DebugLogger by every method here.
     */
    private static final String TAG = "PodcastGuru";

    /**
     * Builds a complete playlists row for insertion. The name column takes playlist.getType() and
     * current_episode_id takes playlist.getTitle(). The row is always written as not deleted and
     * stamped with the current time as last_update_time. A null date becomes a NULL
     * creation_date_unix rather than 0. is_smart and cloud_sync_time are not set here.
     */
    public static ContentValues toContentValues(PlaylistInfo playlist) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("id", playlist.getId());
        contentValues.put("name", playlist.getType());
        contentValues.put("creation_date_unix", playlist.getDate() == null ? null : playlist.getDate().getTime());
        contentValues.put("is_deleted", 0);
        contentValues.put("last_update_time", System.currentTimeMillis());
        String episodeId = playlist.getTitle();
        // Both a null and an empty title are stored as NULL.
        if (android.text.TextUtils.isEmpty(episodeId)) {
            contentValues.putNull("current_episode_id");
        } else {
            contentValues.put("current_episode_id", episodeId);
        }
        return contentValues;
    }

    /**
     * Returns the map of playlist id -> episode count for playlists.
     */
    public static Map<String, Integer> getPlaylistEpisodeCounts(
            Context context, List<String> playlistIds) {
        // Runs one COUNT query per id under a single hold of the read lock, counting only active
        // rows. An id whose query throws is logged and left out of the map, so callers should
        // treat a missing key as unknown, not as zero. An empty id list returns an empty map
        // without any query.
        Map<String, Integer> result = new HashMap<>();
        SQLiteDatabase database = PodcastDbUtil.getDatabase(context);
        PodcastDbUtil.dbLock.readLock().lock();
        try {
            for (String playlistId : playlistIds) {
                try (Cursor cursor = database.rawQuery(
                        "SELECT COUNT(*) FROM playlist_episodes\n"
                                + "WHERE playlist_id = ? AND (is_deleted IS NULL OR is_deleted = 0)",
                        new String[]{playlistId})) {
                    if (cursor.moveToNext()) {
                        int count = cursor.getInt(0);
                        result.put(playlistId, count);
                    }
                } catch (Exception e) {
                    DebugLogger.error(TAG,
                            "database error fetching playlist episode counts", e);
                }
            }
        } finally {
            PodcastDbUtil.dbLock.readLock().unlock();
        }
        return result;
    }

    /**
     * Maps the current cursor row, which must include every column read here, as a SELECT * on
     * playlists does. NULL numeric columns read as 0 on SQLite cursors, so a missing creation date
     * gives the epoch and a missing sync time gives 0. Both flags are true only for the exact
     * value 1. Unlike cursorToPlaylistInfo, it also keeps the deleted flag and the two timestamps
     * that the sync code compares.
     */
    public static LocalPlaylistInfo cursorToLocalPlaylistInfo(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String episodeId = cursor.getString(cursor.getColumnIndex("current_episode_id"));
        Date date = new Date(cursor.getLong(cursor.getColumnIndex("creation_date_unix")));
        long lastUpdateTime = cursor.getLong(cursor.getColumnIndex("last_update_time"));
        long cloudSyncTime = cursor.getLong(cursor.getColumnIndex("cloud_sync_time"));
        boolean isDeleted = cursor.getInt(cursor.getColumnIndex("is_deleted")) == 1;
        boolean isSmart = cursor.getInt(cursor.getColumnIndex("is_smart")) == 1;
        return new LocalPlaylistInfo(id, name, episodeId, date, isSmart, isDeleted,
                lastUpdateTime, cloudSyncTime);
    }

    /**
     * Lighter mapping used by getPlaylists and getPlaylistInfo. The row needs only id, name,
     * current_episode_id, creation_date_unix and is_smart. A NULL creation date becomes the epoch,
     * and is_smart is true only for 1.
     */
    public static PlaylistInfo cursorToPlaylistInfo(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String episodeId = cursor.getString(cursor.getColumnIndex("current_episode_id"));
        Date date = new Date(cursor.getLong(cursor.getColumnIndex("creation_date_unix")));
        boolean isSmart = cursor.getInt(cursor.getColumnIndex("is_smart")) == 1;
        return new PlaylistInfo(id, name, episodeId, date, isSmart);
    }

    /**
     * Records an episode as the newest entry of the playlist with id "history", creating that
     * playlist first if needed. The work runs in one write-locked transaction. Any exception skips
     * setTransactionSuccessful, so endTransaction rolls back both the playlist change and the
     * entry change. The error is only logged, and the caller is not told.
     */
    public static void addToHistoryPlaylist(
            Context context, com.dranerex.podcastguru.model.Episode episode) {
        SQLiteDatabase database = PodcastDbUtil.getDatabase(context);

        ContentValues contentValues = new ContentValues();
        contentValues.put("current_episode_id", episode.getEpisodeId());
        contentValues.put("last_update_time", System.currentTimeMillis());

        PodcastDbUtil.dbLock.writeLock().lock();
        try {
            database.beginTransaction();
            // Updating first lets an existing history row keep its id and creation date. A fresh
            // row is inserted only when zero rows match.
            int count = database.update(
                    "playlists", contentValues, "id = ?", new String[]{"history"});
            if (count == 0) {
                database.insertOrThrow("playlists", null, toContentValues(
                        new PlaylistInfo("history", "History", episode.getEpisodeId(), new Date(),
                                /*isEnabled=*/false)));
            }

            ContentValues entryValues = new ContentValues();
            // A negative timestamp makes newer plays sort first under ascending episode_order.
            // Example: a play at 2,000 ms gets -2,000, which sorts before the -1,000 of a play at
            // 1,000 ms.
            entryValues.put("episode_order", -System.currentTimeMillis());
            entryValues.put("last_add_delete_time", System.currentTimeMillis());
            entryValues.put("last_order_update_time", System.currentTimeMillis());
            entryValues.put("is_deleted", 0);
            // Replaying an episode already in history updates its row, reviving it if it was
            // soft-deleted, instead of adding a second row. Only when no row exists are episode_id
            // and playlist_id added and a new row inserted.
            count = database.update("playlist_episodes", entryValues,
                    "playlist_id = ? AND episode_id = ?",
                    new String[]{"history", episode.getEpisodeId()});
            if (count == 0) {
                entryValues.put("episode_id", episode.getEpisodeId());
                entryValues.put("playlist_id", "history");
                database.insertOrThrow("playlist_episodes", null, entryValues);
            }

            // Trim the history playlist to only include the latest entries
            Cursor cursor = database.rawQuery("delete from playlist_episodes" +
                            " where playlist_id = ? and id not in ( select id from" +
                            " playlist_episodes where ( is_deleted is null or is_deleted = 0 ) and playlist_id = ? order by episode_order limit " +
                            PlaylistModel.MAX_ENTRIES + " )",
                    new String[]{"history", "history",});
            cursor.moveToFirst();
            cursor.close();

            // Reached only when every step above succeeded, so the trim is committed together with
            // the new entry.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            DebugLogger.error(TAG, "History playlist update failed", e);
        } finally {
            try {
                // endTransaction has its own try so that a failure there is logged and the write
                // lock below is still released.
                database.endTransaction();
            } catch (Exception e) {
                DebugLogger.error(TAG, "addToHistoryPlaylist: endTransaction failed", e);
            }
            PodcastDbUtil.dbLock.writeLock().unlock();
        }
    }

    /**
     * Trims the history playlist to only include the latest entries
     */
    public static void trimHistoryPlaylist(Context context) {
        // Runs the same delete that ends addToHistoryPlaylist, on its own and outside any
        // transaction, under the write lock. Example: with MAX_ENTRIES of 3 and active orders -50,
        // -40, -30 and -20, the row at -20 is deleted together with every soft-deleted history
        // row.
        SQLiteDatabase database = PodcastDbUtil.getDatabase(context);
        PodcastDbUtil.dbLock.writeLock().lock();
        try {
            Cursor cursor = database.rawQuery("delete from playlist_episodes" +
                            " where playlist_id = ? and id not in ( select id from" +
                            " playlist_episodes where ( is_deleted is null or is_deleted = 0 ) and playlist_id = ? order by episode_order limit " +
                            PlaylistModel.MAX_ENTRIES + " )",
                    new String[]{"history", "history",});
            // Stepping the cursor makes the delete execute, and close releases the cursor.
            cursor.moveToFirst();
            cursor.close();
        } catch (Exception e) {
            DebugLogger.error(TAG, "History playlist update failed", e);
        } finally {
            PodcastDbUtil.dbLock.writeLock().unlock();
        }
    }

    /**
     * Sets cloud_sync_time to 0 on every row of the three sync-tracked tables, so the sync queries
     * treat all rows as changed. For example, getPlaylistIdsNeedingSync then matches any playlist
     * whose last_update_time is above 0. Each table is updated in its own try, so a failure in one
     * still lets the others reset. There is no transaction, so a partial reset can remain.
     */
    public static void resetPlaylistsCloudSyncTime(Context context) {
        SQLiteDatabase database = PodcastDbUtil.getDatabase(context);
        ContentValues contentValues = new ContentValues();
        contentValues.put("cloud_sync_time", 0);
        PodcastDbUtil.dbLock.writeLock().lock();
        try {
            try {
                database.update("playlists", contentValues, null, null);
            } catch (Exception e) {
                DebugLogger.error(TAG, "resetPlaylistsCloudSyncTime (playlists) failed", e);
            }
            try {
                database.update("playlist_episodes", contentValues, null, null);
            } catch (Exception e) {
                DebugLogger.error(TAG, "resetPlaylistsCloudSyncTime (playlist_episode) failed", e);
            }
            try {
                database.update("smart_playlist_podcasts", contentValues, null, null);
            } catch (Exception e) {
                DebugLogger.error(TAG,
                        "resetPlaylistsCloudSyncTime (smart_playlist_podcasts) failed", e);
            }
        } finally {
            PodcastDbUtil.dbLock.writeLock().unlock();
        }
    }

    /**
     * Removes the auto playlists and their entries, and all entries of the
     * podcast:, podchaser: and built-in automatic playlists.
     */
    public static void deleteAutoPlaylists(SQLiteDatabase db) {
        // Takes the write lock itself. insertOrReplacePlaylist calls it while already holding that
        // lock inside its transaction, so in that case the three deletes are committed or rolled
        // back with that caller. The steps are independent: a failure is logged and the next
        // delete still runs. All three are hard deletes and leave no soft-delete marker for sync.
        PodcastDbUtil.dbLock.writeLock().lock();
        try {
            // Remove all auto playlist from the list of playlists
            try {
                db.delete("playlists", "name = ?", new String[]{"Autoplaylist"});
            } catch (Exception e) {
                DebugLogger.error(TAG, "database error deleting AutoPlay playlist", e);
            }
            // Remove all entries for keys that match podcast:, podchaser:, queue, latest,
            // popular or android_auto_potential
            try {
                // LIKE with a trailing % matches by prefix, so every id starting with podcast: or
                // podchaser: is cleared, along with the fixed ids listed. Only entry rows are
                // removed here, not playlists rows.
                db.delete("playlist_episodes", "playlist_id LIKE 'podcast:%'"
                                + " OR playlist_id LIKE 'podchaser:%'"
                                + " OR playlist_id = 'queue'"
                                + " OR playlist_id = 'latest'"
                                + " OR playlist_id = 'popular'"
                                + " OR playlist_id = 'android_auto_potential'",
                        null);
            } catch (Exception e) {
                DebugLogger.error(TAG, "delete all 'podcast:'/auto playlist episodes", e);
            }
            // Remove the entries of the auto playlists
            try {
                // Removes entries whose playlist row is named Autoplaylist, picked by a subquery
                // on playlists as it stands when this statement runs.
                db.delete("playlist_episodes", "playlist_id in (SELECT id FROM playlists"
                        + " WHERE name = ?)", new String[]{"Autoplaylist",});
            } catch (Exception e) {
                DebugLogger.error(TAG, "database error deleting AutoPlay playlist", e);
            }

        } finally {
            PodcastDbUtil.dbLock.writeLock().unlock();
        }
    }

    /**
     * Delete the playlist entries, but not the playlist object itself
     */
    public static void deletePlaylistEpisodes(Context context, String playlistId) {
        // Hard delete under the write lock, with errors only logged. Because the rows are gone
        // rather than marked, cloud sync cannot see these removals, unlike with
        // markPlaylistEpisodesDeleted.
        DebugLogger.debug(TAG, "deletePlaylistEpisodes for " + playlistId);
        SQLiteDatabase database = PodcastDbUtil.getDatabase(context);
        PodcastDbUtil.dbLock.writeLock().lock();
        try {
            deletePlaylistEpisodeRows(database, playlistId);
        } catch (Exception e) {
            DebugLogger.error(TAG, "database error deleting playlist episodes" +
                    " playlistId: " + playlistId, e);
        } finally {
            PodcastDbUtil.dbLock.writeLock().unlock();
        }
    }

    /**
     * Does no locking or error handling of its own, so callers must hold the write lock and handle
     * exceptions. insertOrReplacePlaylist relies on this to run it inside its transaction.
     */
    public static void deletePlaylistEpisodeRows(SQLiteDatabase database, String playlistId) {
        database.delete("playlist_episodes", "playlist_id = ?",
                new String[]{playlistId});
    }

    /**
     * Mark all playlist episodes as deleted
     */
    public static void markPlaylistEpisodesDeleted(Context context, String playlistId) {
        // Only active rows are changed, so rows that are already deleted keep their earlier
        // last_add_delete_time. The fresh timestamp on the changed rows makes
        // getPlaylistEpisodeStatesToSync report them.
        DebugLogger.debug(TAG, "markPlaylistEpisodesDeleted for " + playlistId);
        SQLiteDatabase database = PodcastDbUtil.getDatabase(context);
        PodcastDbUtil.dbLock.writeLock().lock();
        try {
            ContentValues updateValues = new ContentValues();
            updateValues.put("is_deleted", 1);
            updateValues.put(
                    "last_add_delete_time", System.currentTimeMillis());
            database.update(
                    "playlist_episodes", updateValues,
                    "( is_deleted = 0 OR is_deleted IS NULL ) AND playlist_id = ?",
                    new String[]{playlistId});
        } catch (Exception e) {
            DebugLogger.error(TAG, "database error marking as deleted episodes for playlistId: "
                    + playlistId, e);
        } finally {
            PodcastDbUtil.dbLock.writeLock().unlock();
        }
    }

    /**
     * Delete the playlist row
     *
     * @return true if successful
     */
    public static boolean deletePlaylist(Context context, String playlistId) {
        // Hard-deletes only the playlists row and leaves its playlist_episodes rows in place.
        // success is true whenever the delete does not throw, including when no row had that id.
        boolean success = false;
        SQLiteDatabase database = PodcastDbUtil.getDatabase(context);
        PodcastDbUtil.dbLock.writeLock().lock();
        try {
            database.delete("playlists", "id = ?", new String[]{playlistId});
            success = true;
        } catch (Exception e) {
            DebugLogger.error(TAG, "database error deleting playlist with id: " +
                    playlistId, e);
        } finally {
            PodcastDbUtil.dbLock.writeLock().unlock();
        }
        return success;
    }

    /**
     * Mark the playlist as deleted
     *
     * @return true if successful
     */
    public static boolean markPlaylistDeleted(Context context, String playlistId) {
        // A soft delete that also bumps last_update_time. getPlaylistIdsNeedingSync does not
        // filter deleted rows, so an already synced playlist matches it again and the deletion can
        // be sent to the cloud. Returns true even if no row matched.
        boolean success = false;
        SQLiteDatabase database = PodcastDbUtil.getDatabase(context);
        PodcastDbUtil.dbLock.writeLock().lock();
        try {
            ContentValues updateValues = new ContentValues();
            updateValues.put("is_deleted", 1);
            updateValues.put("last_update_time", System.currentTimeMillis());
            database.update("playlists", updateValues, "id = ?", new String[]{playlistId});
            success = true;
        } catch (Exception e) {
            DebugLogger.error(TAG, "database error marking deleted playlist" +
                    " with id: " + playlistId, e);
        } finally {
            PodcastDbUtil.dbLock.writeLock().unlock();
        }
        return success;
    }

    /**
     * Saves the given episode ids as the playlist's episodes, in the order of the input list,
     * and marks as deleted any playlist episode that is not in it.
     */
    public static void savePlaylistEpisodes(SQLiteDatabase database,
                                            List<String> episodeIds,
                                            String playlistId) {

        // De-duplicate input list
        Set<String> inputEpisodesSet = new HashSet<>(episodeIds.size());
        // This method holds the write lock over several database operations.
        PodcastDbUtil.dbLock.writeLock().lock();
        // Compares the active rows with the new list instead of rewriting them, so unchanged rows
        // keep their timestamps and only real changes look newer than cloud_sync_time. The method
        // takes the write lock but opens no transaction, which insertOrReplacePlaylist supplies.
        // Example: active rows A:0, B:1, C:2 and input B, A, B, D give B order 0 and A order 1
        // (both updated). The second B is skipped, D is added at order 2, and C is soft-deleted.
        try {
            // Build up a map of the existing entries, to be queried and possibly removed
            // as we process the list.
            try (Cursor playlistCursor = database.query("playlist_episodes",
                    new String[]{"episode_id", "episode_order"},
                    "( is_deleted IS NULL OR is_deleted = 0 ) AND playlist_id = ?",
                    new String[]{playlistId}, null, null, null)) {

                // Maps each active episode id to its stored order. The map also serves as the set
                // of rows to delete, because matched ids are removed from it as the input is
                // processed.
                Map<String, Long> oldList = new HashMap<>(playlistCursor.getCount());
                while (playlistCursor.moveToNext()) {
                    // 0: episode_id, 1: episode_order
                    oldList.put(playlistCursor.getString(0), playlistCursor.getLong(1));
                }
                // Starts at -1 and is increased before use, so the first distinct id gets order 0
                // and the n-th distinct id gets n-1. Skipped duplicates do not use up an order.
                int newOrder = -1;
                // For each episode in the list, if it is in the table, and the order is
                // different from the one in the table where the episode exists, update the
                // new order. If it does not exist, add it. In both cases, remove it from the
                // map. At the end of the list, any remaining playlist entries in the map
                // need to be deleted.
                for (String episodeId : episodeIds) {
                    // Keeps only the first occurrence of a repeated id, so its first position
                    // decides its order.
                    if (inputEpisodesSet.contains(episodeId)) {
                        continue;
                    }
                    inputEpisodesSet.add(episodeId);
                    newOrder++;
                    ContentValues updateValues = null;
                    if (oldList.containsKey(episodeId)) {
                        Long oldOrder = oldList.get(episodeId);
                        oldList.remove(episodeId);
                        // The Long unboxes and compares numerically with the int. A row already at
                        // the right position is not written, so it keeps its
                        // last_order_update_time and is not flagged for sync.
                        if (oldOrder != newOrder) {
                            updateValues = new ContentValues();
                            updateValues.put("episode_order", newOrder);
                            updateValues.put(
                                    "last_order_update_time", System.currentTimeMillis());
                            database.update("playlist_episodes", updateValues,
                                    "playlist_id = ? and episode_id = ?",
                                    new String[]{playlistId, episodeId});
                        }
                    } else {
                        // Not an active entry: revive a deleted row or insert a new one
                        updateValues = new ContentValues();
                        updateValues.put("episode_order", newOrder);
                        updateValues.put("is_deleted", 0);
                        updateValues.put(
                                "last_add_delete_time", System.currentTimeMillis());
                        updateValues.put(
                                "last_order_update_time", System.currentTimeMillis());
                        // A row can exist yet be missing from oldList when it is soft-deleted, so
                        // this update revives it with is_deleted 0 and new timestamps. Only if no
                        // row matches are the key columns added and a row inserted.
                        int count = database.update("playlist_episodes",
                                updateValues, "playlist_id = ? and episode_id = ?",
                                new String[]{playlistId, episodeId});
                        if (count == 0) {
                            updateValues.put("playlist_id", playlistId);
                            updateValues.put("episode_id", episodeId);
                            database.insertOrThrow(
                                    "playlist_episodes", null, updateValues);
                        }
                    }
                }

                // Remove any playlist entries (rows in the database table) that were on
                // the old list that are no longer on the new list
                ContentValues updateValues = new ContentValues();
                // Whatever is left in oldList was active before and is absent from the input.
                // These rows are soft-deleted with one shared timestamp rather than removed, so
                // sync can see the removal.
                updateValues.put("is_deleted", 1);
                updateValues.put("last_add_delete_time", System.currentTimeMillis());
                Iterator<String> iterator = oldList.keySet().iterator();
                while (iterator.hasNext()) {
                    String episodeId = iterator.next();
                    database.update("playlist_episodes", updateValues,
                            "playlist_id = ? and episode_id = ?",
                            new String[]{playlistId, episodeId});
                }
            }
        } finally {
            PodcastDbUtil.dbLock.writeLock().unlock();
        }
    }

    /**
     * Writes playlist metadata without reading first. The update sets name from getType(),
     * is_smart from isEnabled() and current_episode_id from getTitle(), NULL when that is empty.
     * It also resets is_deleted to 0 and stamps last_update_time, while keeping the creation date.
     * Nothing is caught here, so exceptions reach the caller: savePlaylistInfo logs them, and
     * insertOrReplacePlaylist rolls back.
     */
    public static void upsertPlaylistInfo(
            Context context, SQLiteDatabase database, PlaylistInfo playlist) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("name", playlist.getType());
        contentValues.put("is_deleted", 0);
        contentValues.put("last_update_time", System.currentTimeMillis());
        contentValues.put("is_smart", playlist.isEnabled() ? 1 : 0);
        String episodeId = playlist.getTitle();
        if (android.text.TextUtils.isEmpty(episodeId)) {
            contentValues.putNull("current_episode_id");
        } else {
            contentValues.put("current_episode_id", episodeId);
        }
        PodcastDbUtil.dbLock.writeLock().lock();
        try {
            int count = database.update(
                    "playlists", contentValues, "id = ?", new String[]{playlist.getId()});
            // Any count other than one, normally zero for a new id, falls through to
            // replaceOrThrow. It also sets the id and the creation date (NULL if the date is null)
            // and replaces any conflicting row.
            if (count != 1) {
                // No single row was updated: write the playlist as a new record
                contentValues.put("id", playlist.getId());
                contentValues.put("creation_date_unix",
                        playlist.getDate() == null ? null : playlist.getDate().getTime());
                long result = database.replaceOrThrow("playlists", null, contentValues);
                // replaceOrThrow returns -1 instead of a row id when nothing was written. Only a
                // written row is logged to ListenTimeTracker as a created playlist.
                if (result != -1) {
                    ListenTimeTracker.getInstance(context).logPlaylistCreated(playlist);
                }
            }
        } finally {
            PodcastDbUtil.dbLock.writeLock().unlock();
        }
    }

    /**
     * Wrapper that fetches the database and logs and swallows any exception from
     * upsertPlaylistInfo, so callers cannot tell whether the write happened.
     */
    public static void savePlaylistInfo(Context context, PlaylistInfo playlist) {
        SQLiteDatabase database = PodcastDbUtil.getDatabase(context);
        try {
            upsertPlaylistInfo(context, database, playlist);
        } catch (Exception e) {
            DebugLogger.error(TAG, "exception updating playlist info", e);
        }
    }

    /**
     * A null or empty id clears the column to NULL. last_update_time is bumped on every call, even
     * when the value is unchanged, so a synced playlist appears in getPlaylistIdsNeedingSync
     * again.
     */
    public static void setPlaylistCurrentEpisodeId(
            Context context, String playlistId, String currentEpisodeId) {
        SQLiteDatabase database = PodcastDbUtil.getDatabase(context);
        ContentValues contentValues = new ContentValues();
        if (android.text.TextUtils.isEmpty(currentEpisodeId)) {
            contentValues.putNull("current_episode_id");
        } else {
            contentValues.put("current_episode_id", currentEpisodeId);
        }
        PodcastDbUtil.dbLock.writeLock().lock();
        try {
            contentValues.put("last_update_time", System.currentTimeMillis());
            database.update("playlists", contentValues, "id = ?", new String[]{playlistId});
        } catch (Exception e) {
            DebugLogger.error(TAG, "exception updating playlist current episode id", e);
        } finally {
            PodcastDbUtil.dbLock.writeLock().unlock();
        }
    }

    /**
     * Favorites are rows of the playlist with id "favorites". The lookup, the decision and the
     * write happen in one transaction under the write lock, so two calls cannot interleave between
     * the lookup and the insert.
     */
    public static void setEpisodeIsFavorite(Context context, String episodeId, boolean isFavorite) {
        SQLiteDatabase database = PodcastDbUtil.getDatabase(context);
        PodcastDbUtil.dbLock.writeLock().lock();
        Cursor cursor = null;
        try {
            database.beginTransaction();
            cursor = database.query("playlist_episodes", new String[]{"is_deleted"},
                    "playlist_id = ? and episode_id = ?", new String[]{"favorites", episodeId},
                    null, null, null);
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_deleted", isFavorite ? 0 : 1);
            contentValues.put("last_add_delete_time", System.currentTimeMillis());
            // Un-favoriting only soft-deletes an existing row. If no row exists, the update
            // matches nothing and nothing is inserted.
            if (!isFavorite) {
                database.update("playlist_episodes", contentValues,
                        "playlist_id = ? and episode_id = ?",
                        new String[]{"favorites", episodeId});
            } else {
                // Negative current time puts the newest favorite first under ascending
                // episode_order, the same scheme as the history playlist.
                contentValues.put("episode_order", -System.currentTimeMillis());
                contentValues.put("last_order_update_time", System.currentTimeMillis());
                // An active row, where is_deleted is 0 or NULL (NULL reads as 0), is left
                // untouched and keeps its position and timestamps. A deleted row is revived and
                // moved to the top. When no row exists, a new one is inserted.
                if (cursor.moveToNext()) {
                    // Only an entry marked as deleted needs to be revived
                    if (cursor.getInt(0) != 0) {
                        database.update("playlist_episodes", contentValues,
                                "playlist_id = ? and episode_id = ?",
                                new String[]{"favorites", episodeId});
                    }
                } else {
                    contentValues.put("playlist_id", "favorites");
                    contentValues.put("episode_id", episodeId);
                    database.insertOrThrow("playlist_episodes", null, contentValues);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            DebugLogger.error(TAG, "database error", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    DebugLogger.error(TAG, "setEpisodeIsFavorite: cursor close failed", e);
                }
            }
            try {
                database.endTransaction();
            } catch (Exception e) {
                DebugLogger.error(TAG, "setEpisodeIsFavorite: endTransaction failed", e);
            } finally {
                PodcastDbUtil.dbLock.writeLock().unlock();
            }
        }
    }

    /**
     * True only when an active favorites row exists for this episode. Any database error is logged
     * and reported as false.
     */
    public static boolean isEpisodeFavorite(Context context, String episodeId) {
        SQLiteDatabase database = PodcastDbUtil.getDatabase(context);

        PodcastDbUtil.dbLock.readLock().lock();
        try {
            boolean found;
            try (Cursor cursor = database.query("playlist_episodes", new String[]{"episode_id"},
                    "playlist_id = ? and episode_id = ? and ( is_deleted is null or is_deleted = 0 )",
                    new String[]{"favorites", episodeId}, null, null, null)) {
                found = cursor.moveToNext();
            }
            return found;
        } catch (Exception e) {
            DebugLogger.error(TAG, "database error", e);
            return false;
        } finally {
            PodcastDbUtil.dbLock.readLock().unlock();
        }
    }

    /**
     * @return all non-deleted playlist info stored in the db. Does not include episode ids.
     */
    public static List<PlaylistInfo> getPlaylists(Context context) {
        // No ORDER BY is given, so rows come back in whatever order SQLite returns them. If
        // reading fails part-way, the list holds the rows read so far.
        List<PlaylistInfo> result = new ArrayList<>();
        SQLiteDatabase database = PodcastDbUtil.getDatabase(context);

        PodcastDbUtil.dbLock.readLock().lock();
        try (
                Cursor cursor = database.query(
                        "playlists", null,
                        "is_deleted IS NULL OR is_deleted = 0", null,
                        null, null, null)) {

            while (cursor.moveToNext()) {
                result.add(cursorToPlaylistInfo(cursor));
            }
        } catch (Exception e) {
            DebugLogger.error(TAG, "database error fetching playlists info", e);
        } finally {
            PodcastDbUtil.dbLock.readLock().unlock();
        }
        return result;
    }

    /**
     * Returns null when the id is unknown, the playlist is soft-deleted, or the query fails. The
     * loop stops after the first row.
     */
    public static PlaylistInfo getPlaylistInfo(Context context, String playlistId) {
        PlaylistInfo info = null;
        SQLiteDatabase database = PodcastDbUtil.getDatabase(context);

        PodcastDbUtil.dbLock.readLock().lock();
        try (Cursor cursor = database.rawQuery(
                "select * from playlists where id = ? and ( is_deleted is null or is_deleted = 0 )",
                new String[]{playlistId})) {

            while (cursor.moveToNext()) {
                info = cursorToPlaylistInfo(cursor);
                break;
            }
        } catch (Exception e) {
            DebugLogger.error(TAG, "database error fetching playlist info", e);
        } finally {
            PodcastDbUtil.dbLock.readLock().unlock();
        }
        return info;
    }

    /**
     * maxCount is put into the LIMIT clause as text. Ties in episode_order are broken by
     * last_order_update_time. A failure part-way returns the ids read so far.
     */
    public static List<String> getPlaylistEpisodeIds(
            Context context, String playlistId, int maxCount) {

        List<String> result = new ArrayList<>();
        SQLiteDatabase database = PodcastDbUtil.getDatabase(context);

        PodcastDbUtil.dbLock.readLock().lock();
        try (Cursor cursor = database.query(
                "playlist_episodes", new String[]{"episode_id"},
                "playlist_id = ? AND ( is_deleted IS NULL OR is_deleted = 0 )",
                new String[]{playlistId}, null, null,
                "episode_order, last_order_update_time", "" + maxCount)) {

            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        } catch (Exception e) {
            DebugLogger.error(TAG, "database error", e);
        } finally {
            PodcastDbUtil.dbLock.readLock().unlock();
        }
        return result;
    }

    /**
     * Loads full Episode objects for the active entries in playlist order. The INNER JOIN on
     * episodes drops entries whose episode row is missing, so the list can be shorter than
     * getPlaylistEpisodeIds for the same playlist. The LEFT JOINs keep episodes that have no
     * podcast row or no playback state.
     */
    public static List<Episode> getPlaylistEpisodes(
            Context context, String playlistId, int maxCount) {

        List<Episode> episodes = new ArrayList<>();
        SQLiteDatabase database = PodcastDbUtil.getDatabase(context);

        PodcastDbUtil.dbLock.readLock().lock();
        try (
                Cursor cursor = database.rawQuery(
                        "SELECT episodes.*, podcasts.artwork_600_url, playback_position, exhausted"
                                + " FROM episodes"
                                + " INNER JOIN playlist_episodes"
                                + " ON episodes.id = playlist_episodes.episode_id"
                                + " LEFT JOIN podcasts"
                                + " ON episodes.itunes_podcast_id = podcasts.itunes_podcast_id"
                                + " LEFT JOIN episode_states"
                                + " ON episodes.id = episode_states.episode_id"
                                + " WHERE playlist_episodes.playlist_id = ?"
                                + " AND ( playlist_episodes.is_deleted IS NULL"
                                + " OR playlist_episodes.is_deleted = 0 )"
                                + " ORDER BY episode_order, last_order_update_time"
                                + " LIMIT " + maxCount, new String[]{playlistId})) {

            // Column indexes are resolved once from the cursor and reused by episodeFromCursor for
            // every row.
            PodcastDbUtil.EpisodeColumns epColumns = PodcastDbUtil.readColumnIndexes(cursor);

            while (cursor.moveToNext()) {
                Episode episode = PodcastDbUtil.episodeFromCursor(cursor, epColumns);
                episodes.add(episode);
            }
        } catch (Exception e) {
            DebugLogger.error(TAG, "database error", e);
            // When a row is too large for the cursor window, the call enlarges the window and
            // retries by recursion, returning the retry's list in place of the partial one. The
            // retry takes the read lock again while this call still holds it, and this call's
            // finally releases its own hold afterward. Retries continue only while
            // enlargeCursorWindow returns true and the error recurs.
            if (e instanceof SQLiteBlobTooBigException) {
                if (PodcastDbUtil.enlargeCursorWindow()) {
                    return getPlaylistEpisodes(context, playlistId, maxCount);
                }
            }
        } finally {
            PodcastDbUtil.dbLock.readLock().unlock();
        }
        return episodes;
    }

    /**
     * For each playlist, collects up to 8 distinct artwork URLs from the podcasts of its active
     * episodes, ordered by episode_order. artwork_600_url is preferred, with feed_artwork_url as
     * the fallback. A playlist with no usable artwork, or whose query fails, gets no key in the
     * map rather than an empty list.
     */
    public static Map<String, List<String>> getPlaylistArtworkUrls(
            Context context, List<String> playlistIds) {

        Map<String, List<String>> artworkUrls = new HashMap<>();

        SQLiteDatabase database = PodcastDbUtil.getDatabase(context);
        PodcastDbUtil.dbLock.readLock().lock();
        try {
            for (String playlistId : playlistIds) {
                try (Cursor cursor = database.rawQuery(
                        "SELECT DISTINCT podcasts.artwork_600_url, podcasts.feed_artwork_url"
                                + " FROM playlists"
                                + "\nINNER JOIN playlist_episodes"
                                + " ON playlists.id = playlist_episodes.playlist_id"
                                + "\nINNER JOIN episodes"
                                + " ON episodes.id = playlist_episodes.episode_id"
                                + "\nINNER JOIN podcasts"
                                + " ON podcasts.itunes_podcast_id = episodes.itunes_podcast_id"
                                + "\nWHERE playlists.id = ?"
                                + " AND\n    (playlist_episodes.is_deleted IS NULL OR"
                                + " playlist_episodes.is_deleted = 0) AND\n"
                                + "    (podcasts.artwork_600_url IS NOT NULL OR"
                                + " podcasts.feed_artwork_url IS NOT NULL)"
                                + "\nORDER BY playlist_episodes.episode_order"
                                + " LIMIT 8", new String[]{playlistId})) {
                    while (cursor.moveToNext()) {
                        String artworkUrl = cursor.getString(0);
                        if (artworkUrl == null) {
                            artworkUrl = cursor.getString(1);
                        }
                        if (artworkUrl != null) {
                            List<String> podcastArtworkUrls = artworkUrls.computeIfAbsent(
                                    playlistId, s -> new ArrayList<>());
                            podcastArtworkUrls.add(artworkUrl);
                        }
                    }
                } catch (Exception e) {
                    DebugLogger.error(TAG, "database error fetching playlists info", e);
                }
            }
        } finally {
            PodcastDbUtil.dbLock.readLock().unlock();
        }

        return artworkUrls;
    }

    /**
     * Works like getPlaylistArtworkUrls but over a smart playlist's member podcasts. Only active
     * memberships of subscribed podcasts count, and the up to 8 rows are ordered by podcasts.score
     * ascending. Ids with no artwork or a failed query get no key.
     */
    public static Map<String, List<String>> getSmartPlaylistArtworkUrls(
            Context context, List<String> smartPlaylistIds) {

        Map<String, List<String>> artworkUrls = new HashMap<>();

        SQLiteDatabase database = PodcastDbUtil.getDatabase(context);
        PodcastDbUtil.dbLock.readLock().lock();
        try {
            for (String smartPlaylistId : smartPlaylistIds) {
                try (Cursor cursor = database.rawQuery(
                        "SELECT DISTINCT podcasts.artwork_600_url, podcasts.feed_artwork_url"
                                + " FROM smart_playlist_podcasts"
                                + " INNER JOIN podcasts ON podcasts.itunes_podcast_id ="
                                + " smart_playlist_podcasts.itunes_podcast_id"
                                + " WHERE smart_playlist_podcasts.playlist_id = ?"
                                + " AND"
                                + "     (smart_playlist_podcasts.is_deleted IS NULL"
                                + " OR smart_playlist_podcasts.is_deleted = 0)"
                                + " AND"
                                + "     (podcasts.artwork_600_url IS NOT NULL OR"
                                + " podcasts.feed_artwork_url IS NOT NULL)"
                                + " AND"
                                + "     podcasts.is_subscribed = 1"
                                + " ORDER BY podcasts.score"
                                + " LIMIT 8", new String[]{smartPlaylistId})) {
                    while (cursor.moveToNext()) {
                        String artworkUrl = cursor.getString(0);
                        if (artworkUrl == null) {
                            artworkUrl = cursor.getString(1);
                        }
                        if (artworkUrl != null) {
                            List<String> podcastArtworkUrls = artworkUrls.computeIfAbsent(
                                    smartPlaylistId, s -> new ArrayList<>());
                            podcastArtworkUrls.add(artworkUrl);
                        }
                    }
                } catch (Exception e) {
                    DebugLogger.error(TAG, "database error fetching playlists info", e);
                }
            }
        } finally {
            PodcastDbUtil.dbLock.readLock().unlock();
        }
        return artworkUrls;
    }

    /**
     * @return the number of subscribed podcasts in each smart playlist
     */
    public static Map<String, Integer> getSmartPlaylistPodcastCounts(
            Context context, List<String> smartPlaylistIds) {

        // Counts active memberships whose podcast is subscribed, with one query per id under a
        // single read-lock hold. An id whose query fails is left out of the map.
        Map<String, Integer> result = new HashMap<>();
        SQLiteDatabase database = PodcastDbUtil.getDatabase(context);
        PodcastDbUtil.dbLock.readLock().lock();
        try {
            for (String id : smartPlaylistIds) {
                try (Cursor cursor = database.rawQuery(
                        "SELECT COUNT(*) FROM podcasts"
                                + " INNER JOIN smart_playlist_podcasts ON smart_playlist_podcasts"
                                + ".itunes_podcast_id = podcasts.itunes_podcast_id"
                                + " WHERE smart_playlist_podcasts.playlist_id = ?"
                                + " AND ( smart_playlist_podcasts.is_deleted IS NULL"
                                + " OR smart_playlist_podcasts.is_deleted = 0 )"
                                + "AND podcasts.is_subscribed = 1",
                        new String[]{id})) {
                    if (cursor.moveToNext()) {
                        int count = cursor.getInt(0);
                        result.put(id, count);
                    }
                } catch (Exception e) {
                    DebugLogger.error(TAG,
                            "database error fetching smart playlist episode count",
                            e);
                }
            }
        } finally {
            PodcastDbUtil.dbLock.readLock().unlock();
        }
        return result;
    }

    /**
     * Use DB to obtain episode ids that match the given criteria
     */
    public static List<String> getSmartPlaylistEpisodeIds(
            Context context, String playlistId, boolean newestFirst,
            int maxEpisodeAgeDays, int maxEpisodesPerPodcast, int maxEpisodesTotal) {
        // Uses one of two strategies. With a positive per-podcast cap, the member podcasts are
        // listed first and each is queried with its own LIMIT, sharing a running total budget.
        // Otherwise a single joined query orders all matching episodes by pub_date_unix and
        // applies LIMIT maxEpisodesTotal. Both strategies consider only active memberships of
        // subscribed podcasts.
        List<String> ids = new ArrayList<>();
        // orderDirection is one of two constant strings, so concatenating it into the SQL adds no
        // caller text.
        String orderDirection = newestFirst ? "DESC" : "ASC";

        String maxEpisodesPerPodcastClause = maxEpisodesPerPodcast > 0
                ? " LIMIT " + maxEpisodesPerPodcast : "";

        String maxAgeClause = "";
        // A maxEpisodeAgeDays of 0 or less means no age filter. Example: 7 days gives a cutoff of
        // the current time minus 604,800,000 ms, and only episodes with pub_date_unix above it are
        // kept.
        if (maxEpisodeAgeDays > 0) {
            long maxAgeSecond = System.currentTimeMillis() -
                    86400 * maxEpisodeAgeDays * 1000L;
            maxAgeClause = "AND episodes.pub_date_unix > " + maxAgeSecond + " ";
        }

        // If maxEpisodesPerPodcast is set, get the podcast list first, then
        // get up to N episodes for each podcast
        // otherwise use the SQL join
        Map<String, Long> publicationTimeMap = null;

        SQLiteDatabase database = PodcastDbUtil.getDatabase(context);
        if (maxEpisodesPerPodcast > 0) {
            List<String> podcastIds = new ArrayList<>();
            PodcastDbUtil.dbLock.readLock().lock();
            try {
                try (Cursor cursor = database.rawQuery(
                        "SELECT podcasts.itunes_podcast_id"
                                + " FROM podcasts"
                                + " INNER JOIN smart_playlist_podcasts"
                                + " ON smart_playlist_podcasts.itunes_podcast_id"
                                + " = podcasts.itunes_podcast_id"
                                + " WHERE smart_playlist_podcasts.playlist_id = ?"
                                + " AND ( smart_playlist_podcasts.is_deleted IS NULL"
                                + " OR smart_playlist_podcasts.is_deleted = 0 )"
                                + " AND podcasts.is_subscribed = 1",
                        new String[]{playlistId})) {
                    while (cursor.moveToNext()) {
                        podcastIds.add(cursor.getString(0));
                    }
                } catch (Exception e) {
                    DebugLogger.error(TAG, "database error", e);
                }

                // A non-null map later triggers the re-sort below. It records each collected
                // episode's pub_date_unix by id.
                publicationTimeMap = new HashMap<>();
                for (String podcastId : podcastIds) {
                    // maxEpisodesTotal acts as the remaining budget. Example with a total of 10
                    // and 4 per podcast: the first two podcasts return 4 each, leaving a budget of
                    // 6 and then 2. The third is queried with LIMIT 2 because 2 < 4, which brings
                    // the budget to 0. The fourth hits this check and ends the loop.
                    if (maxEpisodesTotal <= 0) {
                        DebugLogger.warn(TAG, "getSmartPlaylistEpisodeIds: reached max total episode number");
                        break;
                    }
                    String sql =
                            "SELECT id, pub_date_unix"
                                    + " FROM episodes"
                                    + " WHERE itunes_podcast_id = ? "
                                    + maxAgeClause
                                    + "ORDER BY pub_date_unix "
                                    + orderDirection
                                    + (maxEpisodesTotal < maxEpisodesPerPodcast
                                        ? " LIMIT " + maxEpisodesTotal
                                        : maxEpisodesPerPodcastClause);
                    try (Cursor cursor = database.rawQuery(sql, new String[]{podcastId})) {
                        // getCount is the number of rows this query returned, and its LIMIT never
                        // exceeds the remaining budget, so this subtraction cannot take a positive
                        // budget below 0.
                        maxEpisodesTotal -= cursor.getCount();
                        while (cursor.moveToNext()) {
                            String id = cursor.getString(0);
                            ids.add(id);
                            long publicationTimeSecond = cursor.getLong(1);
                            publicationTimeMap.put(id, publicationTimeSecond);
                        }
                    } catch (Exception e) {
                        DebugLogger.error(TAG, "database error", e);
                    }
                }
            } finally {
                PodcastDbUtil.dbLock.readLock().unlock();
            }
        } else {
            // Used when maxEpisodesPerPodcast is 0 or less. The ids come back already in final
            // order, so no re-sort follows.
            String sql = "SELECT episodes.id"
                    + " FROM episodes"
                    + " INNER JOIN podcasts"
                    + " ON episodes.itunes_podcast_id"
                    + " = podcasts.itunes_podcast_id"
                    + " INNER JOIN smart_playlist_podcasts"
                    + " ON smart_playlist_podcasts.itunes_podcast_id"
                    + " = episodes.itunes_podcast_id"
                    + " WHERE smart_playlist_podcasts.playlist_id = ?"
                    + " AND ( smart_playlist_podcasts.is_deleted IS NULL"
                    + " OR smart_playlist_podcasts.is_deleted = 0 )"
                    + " AND podcasts.is_subscribed = 1 "
                    + maxAgeClause
                    + "ORDER BY episodes.pub_date_unix "
                    + orderDirection
                    + " LIMIT "
                    + maxEpisodesTotal;
            PodcastDbUtil.dbLock.readLock().lock();
            try (Cursor cursor = database.rawQuery(sql, new String[]{playlistId})) {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getString(0));
                }
            } catch (Exception e) {
                DebugLogger.error(TAG, "database error", e);
            } finally {
                PodcastDbUtil.dbLock.readLock().unlock();
            }
        }

        // Per-podcast results are grouped by podcast, so here they are merged by publication time
        // in the requested direction, with missing times counted as 0. Collections.sort is stable,
        // so episodes with equal times keep their podcast order.
        if (publicationTimeMap != null) {
            Map<String, Long> orderMap = publicationTimeMap;
            // Make sure they are sorted correctly (the episode query is by podcast)
            Collections.sort(ids, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    Long d1 = orderMap.get(s1);
                    Long d2 = orderMap.get(s2);
                    if (d1 == null) {
                        d1 = 0L;
                    }
                    if (d2 == null) {
                        d2 = 0L;
                    }
                    if (newestFirst) {
                        return d2.compareTo(d1);
                    } else {
                        return d1.compareTo(d2);
                    }
                }
            });
        }

        return ids;
    }

    /**
     * Use DB to obtain episodes that match the given criteria
     */
    public static List<Episode> getSmartPlaylistEpisodes(
            Context context, String playlistId, boolean newestFirst,
            int maxEpisodeAgeDays, int maxEpisodesPerPodcast, int maxEpisodesTotal) {

        // Gets the ordered ids, loads the episodes without any sort order, then restores the order
        // of the ids.
        final List<String> ids = getSmartPlaylistEpisodeIds(context,
                playlistId, newestFirst, maxEpisodeAgeDays, maxEpisodesPerPodcast,
                maxEpisodesTotal);

        // Create a map of episode id to order in input list
        Map<String, Integer> episodeOrders = new HashMap<>();
        // An episode's index in ids becomes its sort key. Example: the third id maps to 2.
        for (int k = 0; k < ids.size(); k++) {
            episodeOrders.put(ids.get(k), k);
        }

        DebugLogger.debug(TAG, "getSmartPlaylistEpisodes loading episodes n=" + ids.size());
        List<Episode> episodes = PodcastDbUtil.loadEpisodes(context, ids, SortOrder.NOT_SPECIFIED);

        // Sort episodes according to the order in the ids list
        Collections.sort(episodes, new Comparator<Episode>() {
            @Override
            public int compare(Episode ep1, Episode ep2) {
                Integer k1 = episodeOrders.get(ep1.getId());
                Integer k2 = episodeOrders.get(ep2.getId());
                // An episode whose id is not in the map sorts after all known ones. Example: known
                // episodes at positions 0 and 1 come first, and an unknown one with MAX_VALUE
                // lands last.
                if (k1 == null) {
                    k1 = Integer.MAX_VALUE;
                }
                if (k2 == null) {
                    k2 = Integer.MAX_VALUE;
                }
                return k1.compareTo(k2);
            }
        });
        return episodes;
    }

    /**
     * Brings a smart playlist's member podcasts in line with the given ids, in one transaction
     * under the write lock. Active members found in the input are left untouched and keep their
     * timestamps. Inactive or missing ones are revived or inserted with a fresh last_update_time.
     * With deleteOthers, active members absent from the input are soft-deleted; without it, the
     * call only adds. Any exception rolls back the whole change.
     */
    public static void saveSmartPlaylistPodcasts(Context context, List<String> smartPlaylistPodcastIds,
                                                 String playlistId, boolean deleteOthers) {
        SQLiteDatabase database = PodcastDbUtil.getDatabase(context);

        PodcastDbUtil.dbLock.writeLock().lock();
        Cursor cursor = null;
        try {
            database.beginTransaction();
            cursor = database.query(
                    "smart_playlist_podcasts",
                    new String[]{"itunes_podcast_id"},
                    "( is_deleted IS NULL OR is_deleted = 0 )"
                            + " AND playlist_id = ?",
                    new String[]{playlistId}, null,
                    null, null);

            Set<String> existingPodcastIds = new HashSet<>(cursor.getCount());
            while (cursor.moveToNext()) {
                existingPodcastIds.add(cursor.getString(0));
            }

            for (String podcastId : smartPlaylistPodcastIds) {
                // Removing matched ids leaves existingPodcastIds holding exactly the active
                // members that are not in the input, which the deleteOthers step uses. A repeated
                // input id is not in the set the second time, so it runs the revive update again.
                // That update finds the row now present, and nothing new is inserted.
                if (existingPodcastIds.contains(podcastId)) {
                    existingPodcastIds.remove(podcastId);
                } else {
                    // podcast not yet active in the playlist
                    ContentValues updateValues = new ContentValues();
                    updateValues.put("is_deleted", 0);
                    updateValues.put(
                            "last_update_time", System.currentTimeMillis());
                    int count = database.update("smart_playlist_podcasts",
                            updateValues,
                            "playlist_id = ? and itunes_podcast_id = ?",
                            new String[]{playlistId, podcastId});
                    if (count == 0) {
                        updateValues.put("playlist_id", playlistId);
                        updateValues.put("itunes_podcast_id", podcastId);
                        database.insertOrThrow(
                                "smart_playlist_podcasts", null, updateValues);
                    }
                }
            }

            if (deleteOthers) {
                ContentValues updateValues = new ContentValues();
                updateValues.put("is_deleted", 1);
                updateValues.put("last_update_time", System.currentTimeMillis());
                Iterator<String> iterator = existingPodcastIds.iterator();
                while (iterator.hasNext()) {
                    String podcastId = iterator.next();
                    database.update("smart_playlist_podcasts", updateValues,
                            "playlist_id = ? and itunes_podcast_id = ?",
                            new String[]{playlistId, podcastId});
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            DebugLogger.error(TAG,
                    "exception updating smart playlist podcasts", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    DebugLogger.error(TAG, "saveOrUpdateSmartPlaylistPodcasts: " +
                            "cursor close failed", e);
                }
            }
            try {
                database.endTransaction();
            } catch (Exception e) {
                DebugLogger.error(TAG, "saveOrUpdateSmartPlaylistPodcasts: " +
                        "endTransaction failed", e);
            } finally {
                PodcastDbUtil.dbLock.writeLock().unlock();
            }
        }
    }

    /**
     * Lists active member podcast ids without checking subscription, unlike the count and episode
     * queries. There is no ORDER BY.
     */
    public static List<String> getSmartPlaylistPodcastIds(
            Context context, String playlistId) {

        List<String> result = new ArrayList<>();
        SQLiteDatabase database = PodcastDbUtil.getDatabase(context);

        PodcastDbUtil.dbLock.readLock().lock();
        try (Cursor cursor = database.query(
                "smart_playlist_podcasts", new String[]{"itunes_podcast_id"},
                "playlist_id = ? AND ( is_deleted IS NULL OR is_deleted = 0 )",
                new String[]{playlistId},
                null, null, null)) {

            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        } catch (Exception e) {
            DebugLogger.error(TAG, "database error", e);
        } finally {
            PodcastDbUtil.dbLock.readLock().unlock();
        }

        return result;
    }

    /**
     * Return the non-deleted smart playlists with their last cloud sync time
     *
     * @return a list of pairs of playlist ids and sync times
     */
    public static List<Pair<String, Long>> getPlaylistSyncTimes(Context context) {

        // A NULL cloud_sync_time reads as 0, so a never-synced smart playlist is reported with
        // sync time 0.
        List<Pair<String, Long>> result = new ArrayList<>();
        SQLiteDatabase database = PodcastDbUtil.getDatabase(context);

        PodcastDbUtil.dbLock.readLock().lock();
        try (Cursor cursor = database.query(
                "playlists", new String[]{"id", "cloud_sync_time"},
                "is_smart = 1 AND (is_deleted = 0 OR is_deleted IS NULL)",
                null, null, null, null)) {

            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                long syncTime = cursor.getLong(1);
                result.add(new Pair<>(id, syncTime));
            }
        } catch (Exception e) {
            DebugLogger.error(TAG, "database error", e);
        } finally {
            PodcastDbUtil.dbLock.readLock().unlock();
        }

        return result;
    }

    /**
     * Return the ids of the user-created playlists updated since their last cloud sync
     */
    public static List<String> getPlaylistIdsNeedingSync(Context context, boolean isSmart) {
        // Deleted playlists are not filtered out, so a soft delete from markPlaylistDeleted, which
        // bumps last_update_time, is reported for sync. The SQL selects rows never synced or
        // changed after their sync, and isUserCreatedName filters the ids in Java. Example:
        // last_update_time 2000 with cloud_sync_time 1500 qualifies, while 1500 with 1500 does
        // not.
        List<String> result = new ArrayList<>();
        String smartPlaylistClause = isSmart
                ? "is_smart = 1"
                : "( is_smart = 0 OR is_smart IS NULL )";

        SQLiteDatabase database = PodcastDbUtil.getDatabase(context);
        PodcastDbUtil.dbLock.readLock().lock();
        try (Cursor cursor = database.query(
                "playlists", new String[]{"id"},
                smartPlaylistClause + " AND ( cloud_sync_time IS NULL OR" +
                        " last_update_time > cloud_sync_time )",
                null,
                null, null, null)) {

            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                if (PlaylistModel.isUserCreatedName(id)) {
                    result.add(id);
                }
            }
        } catch (Exception e) {
            DebugLogger.error(TAG, "database error", e);
        } finally {
            PodcastDbUtil.dbLock.readLock().unlock();
        }

        return result;
    }

    /**
     * Saves a whole PlaylistModel, metadata plus episode list, in one transaction under the write
     * lock, so any failure rolls back every step. The "offline" playlist also has its contents
     * logged through PodcastHelper before saving.
     */
    public static void insertOrReplacePlaylist(Context context, PlaylistModel playlist) {
        if ("offline".equals(playlist.getPlaylistId())) {
            PodcastHelper.logPlaylist("insertOrReplace", playlist);
        }
        SQLiteDatabase database = PodcastDbUtil.getDatabase(context);
        DebugLogger.debug(TAG, "insertOrReplacePlaylist " +
                "started for " + playlist.getPlaylistId());

        PodcastDbUtil.dbLock.writeLock().lock();
        try {
            database.beginTransaction();

            // For the queue, clean up all the auto playlist records; for playlists that are
            // not user-created, delete their existing episode rows
            if (playlist.getPlaylistId().equals("queue")) {
                // For the queue, deleteAutoPlaylists hard-deletes the queue's own entry rows along
                // with the other automatic ones. savePlaylistEpisodes then finds no active rows,
                // inserts every episode fresh at orders 0 to n-1, and soft-deletes nothing.
                deleteAutoPlaylists(database);
            } else if (!PlaylistModel.isUserCreatedName(playlist.getPlaylistId())) {
                DebugLogger.debug(TAG,
                        "insertOrReplacePlaylist: deleting episodes start id:" + playlist.getPlaylistId());
                // Other playlists whose names are not user-created are likewise cleared and
                // rebuilt from scratch. User-created playlists skip this and go through the diff
                // in savePlaylistEpisodes, so only their changed rows get new timestamps.
                deletePlaylistEpisodeRows(database, playlist.getPlaylistId());
                DebugLogger.debug(TAG,
                        "insertOrReplacePlaylist: deleting episodes done id:" + playlist.getPlaylistId());
            }

            upsertPlaylistInfo(context, database, playlist.getInfo());
            DebugLogger.debug(TAG, "insertOrReplacePlaylist " +
                    "saveOrUpdatePlaylistInfo done for " + playlist.getPlaylistId());

            // Episode entries are not stored for "smart" playlists
            if (!playlist.isPinned()) {
                DebugLogger.debug(TAG,
                        "insertOrReplacePlaylist: saving episodes start id:" + playlist.getPlaylistId());
                savePlaylistEpisodes(database, playlist.getEpisodeIds(),
                        playlist.getInfo().getId());
                DebugLogger.debug(TAG,
                        "insertOrReplacePlaylist: saving episodes done id:" + playlist.getPlaylistId());
            } else {
                // When isPinned() is true, no episode rows are written and an error is logged. The
                // metadata upsert above is still committed.
                DebugLogger.error(TAG, "insertOrReplacePlaylist called for a smart playlist:" +
                        playlist.getPlaylistId());
            }

            database.setTransactionSuccessful();
            DebugLogger.debug(TAG, "insertOrReplacePlaylist success " +
                    "for " + playlist.getPlaylistId());
        } catch (Exception e) {
            DebugLogger.error(TAG, "insertOrReplacePlaylist failed", e);
        } finally {
            try {
                database.endTransaction();
            } catch (Exception e) {
                DebugLogger.error(TAG, "insertOrReplacePlaylist: " +
                        "endTransaction failed", e);
            }
            PodcastDbUtil.dbLock.writeLock().unlock();
        }
    }

    /**
     * Reads is_smart for the row whatever its deleted flag. An unknown id, a NULL flag or a query
     * error all give false.
     */
    public static boolean isSmartPlaylist(Context context, String playlistId) {
        boolean isSmartPlaylist = false;
        SQLiteDatabase database = PodcastDbUtil.getDatabase(context);

        PodcastDbUtil.dbLock.readLock().lock();
        try (Cursor cursor = database.query("playlists",
                new String[]{"is_smart"}, "id = ?",
                new String[]{playlistId}, null, null, null)) {

            if (cursor.moveToNext()) {
                isSmartPlaylist = cursor.getInt(0) == 1;
            }
        } catch (Exception e) {
            DebugLogger.error(TAG, "database error fetching is_smart for" +
                    " playlist " + playlistId, e);
        } finally {
            PodcastDbUtil.dbLock.readLock().unlock();
        }
        return isSmartPlaylist;
    }

    /**
     * Fetches the entry rows for the given (playlist id, episode id) pairs together with their
     * episode and podcast data. Soft-deleted entries are included, so sync sees deletions. The
     * LEFT JOINs keep an entry even if its episode or podcast row is missing. Keys with no entry
     * produce no record, and a failing batch is logged and skipped while the others continue.
     */
    public static List<EpisodePlaylistRecord> getPlaylistEpisodeRecords(
            Context context, List<PlaybackKey> keyList) {

        SQLiteDatabase db = PodcastDbUtil.getDatabase(context);
        List<EpisodePlaylistRecord> recordList = new ArrayList<>();
        // Two bind arguments per key
        final int BATCH_SIZE = 499;

        // Each key takes two bind arguments, so 499 keys use 998 parameters, under SQLite's
        // classic default limit of 999 per statement. Lists.partition splits the keys into
        // consecutive chunks of at most that size, and an empty list runs no query.
        List<List<PlaybackKey>> batches = Lists.partition(keyList, BATCH_SIZE);
        PodcastDbUtil.dbLock.readLock().lock();
        try {
            for (List<PlaybackKey> batch : batches) {
                String valueClauses = "( ?, ? )";
                // Builds one "( ?, ? )" row value per key for the IN ( VALUES ... ) list. Example:
                // 3 keys give three such groups joined by commas, with 6 arguments filled below in
                // key order.
                String allClauses = TextUtils.join(",",
                        Collections.nCopies(batch.size(), valueClauses));
                String selectSQL = "SELECT episodes.*,"
                        + " podcasts.feed_url,"
                        + " podcasts.artwork_600_url,"
                        + " playlist_episodes.episode_id as pe_episode_id,"
                        + " playlist_episodes.playlist_id as pe_playlist_id,"
                        + " playlist_episodes.episode_order as pe_episode_order,"
                        + " playlist_episodes.last_order_update_time as pe_last_order_update_time,"
                        + " playlist_episodes.last_add_delete_time as pe_last_add_delete_time,"
                        + " playlist_episodes.cloud_sync_time as pe_cloud_sync_time,"
                        + " playlist_episodes.is_deleted as pe_is_deleted"
                        + " FROM playlist_episodes"
                        + " LEFT JOIN episodes ON playlist_episodes.episode_id = episodes.id"
                        + " LEFT JOIN podcasts ON episodes.itunes_podcast_id"
                        + " = podcasts.itunes_podcast_id"
                        + " WHERE ( playlist_episodes.playlist_id,"
                        + " playlist_episodes.episode_id ) IN ( VALUES " + allClauses + ")";

                String[] args = new String[batch.size() * 2];
                int i = 0;
                for (PlaybackKey key : batch) {
                    args[i++] = key.getPlaylistId();
                    args[i++] = key.getEpisodeId();
                }

                try (Cursor cursor = db.rawQuery(selectSQL, args)) {
                    PodcastDbUtil.EpisodeColumns epColumns = PodcastDbUtil.readColumnIndexes(cursor);
                    while (cursor.moveToNext()) {
                        EpisodePlaylistRecord record = new EpisodePlaylistRecord();
                        // The pe_ aliases keep the playlist_episodes columns apart from the
                        // episodes.* columns in the same row. NULL times read as 0, and isDeleted
                        // is true only for 1.
                        record.episodeId = cursor.getString(
                                cursor.getColumnIndex("pe_episode_id"));
                        record.playlistId = cursor.getString(
                                cursor.getColumnIndex("pe_playlist_id"));
                        record.episodeOrder = cursor.getLong(
                                cursor.getColumnIndex("pe_episode_order"));
                        record.lastOrderUpdateTime = cursor.getLong(
                                cursor.getColumnIndex("pe_last_order_update_time"));
                        record.lastAddDeleteTime = cursor.getLong(
                                cursor.getColumnIndex("pe_last_add_delete_time"));
                        record.cloudSyncTime = cursor.getLong(
                                cursor.getColumnIndex("pe_cloud_sync_time"));
                        record.isDeleted = cursor.getInt(
                                cursor.getColumnIndex("pe_is_deleted")) == 1;
                        record.feedUrl = cursor.getString(
                                cursor.getColumnIndex("feed_url"));
                        record.episode = PodcastDbUtil.episodeFromCursor(cursor, epColumns);
                        recordList.add(record);
                    }
                } catch (Exception e) {
                    DebugLogger.error(TAG, "database error", e);
                }
            }
        } finally {
            PodcastDbUtil.dbLock.readLock().unlock();
        }
        return recordList;
    }

    /**
     * Fetches playlists rows by id as LocalPlaylistInfo with their sync fields, deleted rows
     * included. 999 ids per statement keep each IN list within SQLite's classic bind-parameter
     * limit. Ids with no row are simply absent, and the result has no guaranteed order.
     */
    public static List<LocalPlaylistInfo> getPlaylistsByIds(
            Context context, List<String> playlistIds) {

        SQLiteDatabase db = PodcastDbUtil.getDatabase(context);
        List<LocalPlaylistInfo> infoList = new ArrayList<>();
        final int BATCH_SIZE = 999;

        List<List<String>> batches = Lists.partition(playlistIds, BATCH_SIZE);
        PodcastDbUtil.dbLock.readLock().lock();
        try {
            for (List<String> batch : batches) {
                String allClauses = TextUtils.join(",",
                        Collections.nCopies(batch.size(), "?"));
                String sql = "SELECT * FROM playlists WHERE id IN (" + allClauses + ")";
                // The batch ids bind to the placeholders in order, one each.
                try (Cursor cursor = db.rawQuery(sql, batch.toArray(new String[0]))) {
                    while (cursor.moveToNext()) {
                        infoList.add(cursorToLocalPlaylistInfo(cursor));
                    }
                } catch (Exception e) {
                    DebugLogger.error(TAG, "database error", e);
                }
            }
        } finally {
            PodcastDbUtil.dbLock.readLock().unlock();
        }

        return infoList;
    }

    /**
     * Stamps each playlist with the given time as cloud_sync_time, one update per id, so a failure
     * affects only that id. Afterward a playlist shows up in getPlaylistIdsNeedingSync again only
     * once its last_update_time exceeds this value.
     */
    public static void updatePlaylistsCloudSyncTime(
            Context context, List<String> playlistIds, long lastUpdateTime) {

        SQLiteDatabase db = PodcastDbUtil.getDatabase(context);
        ContentValues contentValues = new ContentValues();
        contentValues.put("cloud_sync_time", lastUpdateTime);
        PodcastDbUtil.dbLock.writeLock().lock();
        try {
            for (String playlistId : playlistIds) {
                try {
                    db.update("playlists", contentValues,
                            "id = ?", new String[]{ playlistId });
                } catch (Exception e) {
                    DebugLogger.error(TAG,
                            "Failed updatePlaylistsCloudSyncTime for playlist " + playlistId, e);
                }
            }
        } finally {
            PodcastDbUtil.dbLock.writeLock().unlock();
        }
    }

    /**
     * Applies a playlist record from the cloud under the write lock and in a transaction,
     * returning true only when a row was written. A deletion in the record wins regardless of
     * timestamps. Otherwise the incoming change is applied only if its last update time is
     * strictly newer than the local one.
     */
    public static boolean updatePlaylist(Context context, PlaylistRecord playlistRecord) {
        boolean success = false;
        SQLiteDatabase db = PodcastDbUtil.getDatabase(context);
        PodcastDbUtil.dbLock.writeLock().lock();
        try {
            db.beginTransaction();
            try (Cursor cursor = db.query("playlists",
                    new String[]{"last_update_time", "is_deleted"},
                    "id = ?", new String[]{playlistRecord.getId()}, null, null, null)) {
                if (cursor.moveToFirst()) {
                    long lastUpdateTime = cursor.getLong(0);
                    boolean isDeleted = cursor.getInt(1) == 1;
                    // Both sides are already deleted, so there is nothing to do. The transaction
                    // is committed empty, and the early return still runs the finally blocks that
                    // end it and release the lock.
                    if (isDeleted && playlistRecord.isDeleted()) {
                        db.setTransactionSuccessful();
                        return false;
                    }
                    // Example: a local last_update_time of 1000 against an incoming 900 that is
                    // not deleted is skipped. The same 900 marked deleted passes and overwrites
                    // the row.
                    if (lastUpdateTime >= playlistRecord.getLastUpdateTime() && !playlistRecord.isDeleted()) {
                        db.setTransactionSuccessful();
                        return false;
                    }
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("name", playlistRecord.getName());
                    contentValues.put("creation_date_unix", playlistRecord.getCreationDate());
                    contentValues.put("is_deleted", playlistRecord.isDeleted() ? 1 : 0);
                    contentValues.put("last_update_time", playlistRecord.getLastUpdateTime());
                    // Setting cloud_sync_time equal to last_update_time marks the row as matching
                    // the cloud, so getPlaylistIdsNeedingSync does not send it back.
                    contentValues.put("cloud_sync_time", playlistRecord.getLastUpdateTime());
                    contentValues.put("is_smart", playlistRecord.isSmart() ? 1 : 0);
                    String episodeId = playlistRecord.getCurrentEpisodeId();
                    if (android.text.TextUtils.isEmpty(episodeId)) {
                        contentValues.putNull("current_episode_id");
                    } else {
                        contentValues.put("current_episode_id", episodeId);
                    }
                    //noinspection UnnecessaryLocalVariable
                    String whereClause = "id = ?";
                    String[] whereArgs = new String[] { playlistRecord.getId() };
                    db.update("playlists", contentValues, whereClause, whereArgs);

                } else {
                    // A deletion for a playlist that does not exist locally is ignored rather than
                    // creating a deleted row.
                    if (playlistRecord.isDeleted()) {
                        db.setTransactionSuccessful();
                        return false;
                    }
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("id", playlistRecord.getId());
                    contentValues.put("name", playlistRecord.getName());
                    // On this insert path the current episode id is stored as given, without the
                    // empty-to-NULL step used in the update path.
                    contentValues.put("current_episode_id", playlistRecord.getCurrentEpisodeId());
                    contentValues.put("creation_date_unix", playlistRecord.getCreationDate());
                    contentValues.put("is_deleted", 0);
                    contentValues.put("last_update_time", playlistRecord.getLastUpdateTime());
                    contentValues.put("cloud_sync_time", playlistRecord.getLastUpdateTime());
                    contentValues.put("is_smart", playlistRecord.isSmart() ? 1 : 0);
                    db.insertOrThrow("playlists", null, contentValues);

                }
                db.setTransactionSuccessful();
                success = true;
            } catch (Exception e) {
                DebugLogger.error(TAG, "database error", e);
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    DebugLogger.error(TAG, "updatePlaylist: endTransaction failed", e);
                }
            }
        } finally {
            PodcastDbUtil.dbLock.writeLock().unlock();
        }
        return success;
    }

    /**
     * Merges one cloud playlist entry as two separate field groups. The order pair and the
     * added/deleted pair are each taken only when the incoming timestamp is strictly newer than
     * the stored one. A missing local row counts both stored times as -1, so any incoming
     * timestamp of 0 or more wins.
     */
    public static boolean updatePlaylistEpisode(Context context,
                                                CloudPlaylistEpisode playlistEpisode) {
        boolean success = false;
        SQLiteDatabase db = PodcastDbUtil.getDatabase(context);
        PodcastDbUtil.dbLock.writeLock().lock();
        try {
            db.beginTransaction();
            try (Cursor cursor = db.query("playlist_episodes",
                    new String[]{"last_order_update_time", "last_add_delete_time"},
                    "episode_id = ? AND playlist_id = ?",
                    new String[]{ playlistEpisode.episodeId, playlistEpisode.playlistId },
                    null, null, null)) {

                long lastOrderUpdateTime = -1L;
                long lastAddDeleteTime = -1L;
                if (cursor.moveToFirst()) {
                    lastOrderUpdateTime = cursor.getLong(0);
                    lastAddDeleteTime = cursor.getLong(1);
                }

                ContentValues contentValues = new ContentValues();

                // The order is applied only when both the value and its timestamp are present.
                // Example: a stored last_order_update_time of 500 and an incoming order 3 at 600
                // sets episode_order to 3. In the same call, an incoming add/delete time of 400
                // against a stored 700 is ignored.
                if (playlistEpisode.episodeOrder != null && playlistEpisode.lastOrderUpdateTime != null) {
                    if (playlistEpisode.lastOrderUpdateTime > lastOrderUpdateTime) {
                        contentValues.put("episode_order", playlistEpisode.episodeOrder);
                        contentValues.put("last_order_update_time", playlistEpisode.lastOrderUpdateTime);
                    }
                }
                if (playlistEpisode.lastAddDeleteTime != null) {
                    if (playlistEpisode.lastAddDeleteTime > lastAddDeleteTime) {
                        // The Boolean from isDeleted() is stored by SQLite as 1 or 0.
                        contentValues.put("is_deleted", playlistEpisode.isDeleted());
                        contentValues.put("last_add_delete_time", playlistEpisode.lastAddDeleteTime);
                    }
                }

                // With nothing newer to apply, returning false without setTransactionSuccessful
                // ends the empty transaction as a rollback.
                if (contentValues.size() == 0) {
                    return false;
                }

                String whereClause = "episode_id = ? AND playlist_id = ?";
                String[] whereArgs = new String[]{playlistEpisode.episodeId, playlistEpisode.playlistId};
                int count = db.update("playlist_episodes", contentValues,
                        whereClause, whereArgs);
                // When no row existed, one is inserted. For whichever field group the cloud did
                // not supply, it gets order 0 and current-time stamps.
                if (count == 0) {
                    contentValues.put("episode_id", playlistEpisode.episodeId);
                    contentValues.put("playlist_id", playlistEpisode.playlistId);
                    if (!contentValues.containsKey("episode_order")) {
                        contentValues.put("episode_order", 0);
                        contentValues.put("last_order_update_time",
                                System.currentTimeMillis());
                    }
                    if (!contentValues.containsKey("last_add_delete_time")) {
                        contentValues.put("last_add_delete_time",
                                System.currentTimeMillis());
                    }
                    db.insertOrThrow("playlist_episodes", null, contentValues);
                }
                db.setTransactionSuccessful();
                success = true;
            } catch (Exception e) {
                DebugLogger.error(TAG, "database error", e);
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    DebugLogger.error(TAG, "updatePlaylistEpisode: endTransaction failed", e);
                }
            }
        } finally {
            PodcastDbUtil.dbLock.writeLock().unlock();
        }
        return success;
    }

    /**
     * Lists keys of a user-created playlist's entries that were never synced or that changed in
     * order or membership after their last sync. Deleted entries are included, so removals reach
     * the cloud. Any other playlist id returns an immutable empty list without touching the
     * database.
     */
    public static List<PlaybackKey> getPlaylistEpisodeStatesToSync(
            Context context, String playlistId) {

        if (!PlaylistModel.isUserCreatedName(playlistId)) {
            return Collections.emptyList();
        }

        List<PlaybackKey> result = new ArrayList<>();
        SQLiteDatabase db = PodcastDbUtil.getDatabase(context);

        PodcastDbUtil.dbLock.readLock().lock();
        try (Cursor cursor = db.rawQuery(
                "SELECT playlist_episodes.episode_id"
                        + " FROM playlists"
                        + " INNER JOIN playlist_episodes"
                        + " ON playlists.id = playlist_episodes.playlist_id"
                        + " WHERE playlists.id = ?"
                        + " AND ( playlist_episodes.cloud_sync_time IS NULL"
                        + " OR playlist_episodes.last_order_update_time"
                        + " > playlist_episodes.cloud_sync_time"
                        + " OR playlist_episodes.last_add_delete_time"
                        + " > playlist_episodes.cloud_sync_time )",
                new String[]{playlistId})) {

            while (cursor.moveToNext()) {
                String episodeId = cursor.getString(0);
                result.add(new PlaybackKey(playlistId, episodeId));
            }
        } catch (Exception e) {
            DebugLogger.error(TAG, "database error", e);
        } finally {
            PodcastDbUtil.dbLock.readLock().unlock();
        }

        return result;
    }

    /**
     * One update per key, with failures logged per key. Stamping cloud_sync_time stops these
     * entries from being returned by getPlaylistEpisodeStatesToSync until they change again.
     */
    public static void updateEpisodeStatesCloudSyncTime(
            Context context, List<PlaybackKey> playbackKeyList, long lastUpdateTime) {
        SQLiteDatabase db = PodcastDbUtil.getDatabase(context);
        ContentValues contentValues = new ContentValues();
        contentValues.put("cloud_sync_time", lastUpdateTime);
        PodcastDbUtil.dbLock.writeLock().lock();
        try {
            for (PlaybackKey playbackKey : playbackKeyList) {
                try {
                    db.update("playlist_episodes", contentValues,
                            "playlist_id = ? AND episode_id = ?",
                            new String[]{playbackKey.getPlaylistId(), playbackKey.getEpisodeId()});
                } catch (Exception e) {
                    DebugLogger.error(TAG, "Failed updateEpisodeStatesCloudSyncTime for" +
                            " episode " + playbackKey, e);
                }
            }
        } finally {
            PodcastDbUtil.dbLock.writeLock().unlock();
        }
    }

    /**
     * Merges one cloud membership change for a smart playlist that carries a single timestamp. It
     * is applied only when lastUpdateTime is present and strictly newer than the stored one, which
     * counts as -1 when no row exists. The write sets is_deleted and last_update_time, and inserts
     * the row with its key columns when no row matched.
     */
    public static boolean updateSmartPlaylistPodcast(Context context,
                                                     SmartPlaylistPodcastKey smartPlaylistPodcastKey) {
        boolean success = false;
        SQLiteDatabase db = PodcastDbUtil.getDatabase(context);
        PodcastDbUtil.dbLock.writeLock().lock();
        try {
            db.beginTransaction();
            try (Cursor cursor = db.query("smart_playlist_podcasts",
                    new String[]{"last_update_time"},
                    "itunes_podcast_id = ? AND playlist_id = ?",
                    new String[]{ smartPlaylistPodcastKey.podcastId, smartPlaylistPodcastKey.playlistId },
                    null, null, null)) {

                long lastUpdateTime = -1L;
                if (cursor.moveToFirst()) {
                    lastUpdateTime = cursor.getLong(0);
                }

                if (smartPlaylistPodcastKey.lastUpdateTime == null
                        || smartPlaylistPodcastKey.lastUpdateTime <= lastUpdateTime) {
                    // The early return skips setTransactionSuccessful, so the transaction ends as
                    // an empty rollback and the method reports false.
                    return false;
                }

                ContentValues contentValues = new ContentValues();
                contentValues.put("is_deleted", smartPlaylistPodcastKey.isDeleted());
                contentValues.put("last_update_time", smartPlaylistPodcastKey.lastUpdateTime);

                String whereClause = "itunes_podcast_id = ? AND playlist_id = ?";
                String[] whereArgs = new String[]{smartPlaylistPodcastKey.podcastId,
                        smartPlaylistPodcastKey.playlistId};
                int count = db.update("smart_playlist_podcasts", contentValues,
                        whereClause, whereArgs);

                if (count == 0) {

                    contentValues.put("itunes_podcast_id",
                            smartPlaylistPodcastKey.podcastId);
                    contentValues.put("playlist_id", smartPlaylistPodcastKey.playlistId);
                    db.insertOrThrow("smart_playlist_podcasts",
                            null, contentValues);

                }
                db.setTransactionSuccessful();
                success = true;
            } catch (Exception e) {
                DebugLogger.error(TAG, "database error", e);
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    DebugLogger.error(TAG, "updateSmartPlaylistPodcast: endTransaction failed", e);
                }
            }
        } finally {
            PodcastDbUtil.dbLock.writeLock().unlock();
        }
        return success;
    }

    /**
     * Returns this playlist's membership rows that were never synced or changed since their sync,
     * deleted ones included. The INNER JOIN on playlists means memberships without a playlists row
     * for this id are not returned. NULL times read as 0.
     */
    public static List<SmartPlaylistPodcastRecord> getSmartPlaylistPodcastStates(
            Context context, String playlistId) {

        List<SmartPlaylistPodcastRecord> result = new ArrayList<>();
        SQLiteDatabase db = PodcastDbUtil.getDatabase(context);

        PodcastDbUtil.dbLock.readLock().lock();
        try (Cursor cursor = db.rawQuery(
                "SELECT spp.itunes_podcast_id, spp.last_update_time," +
                        " spp.cloud_sync_time, spp.is_deleted"
                        + " FROM playlists"
                        + " INNER JOIN smart_playlist_podcasts spp"
                        + " ON playlists.id = spp.playlist_id"
                        + " WHERE playlists.id = ?"
                        + " AND ( spp.cloud_sync_time IS NULL"
                        + " OR spp.last_update_time"
                        + " > spp.cloud_sync_time )",
                new String[]{playlistId})) {

            while (cursor.moveToNext()) {
                SmartPlaylistPodcastRecord record = new SmartPlaylistPodcastRecord();
                record.playlistId = playlistId;
                record.podcastId = cursor.getString(0);
                record.lastUpdateTime = cursor.getLong(1);
                record.cloudSyncTime = cursor.getLong(2);
                record.isDeleted = cursor.getInt(3) == 1;
                result.add(record);
            }
        } catch (Exception e) {
            DebugLogger.error(TAG, "database error", e);
        } finally {
            PodcastDbUtil.dbLock.readLock().unlock();
        }
        return result;
    }

    /**
     * Updates cloud_sync_time for each membership key, with failures logged per key. Afterward
     * those rows drop out of getSmartPlaylistPodcastStates until their last_update_time rises
     * above the stamp.
     */
    public static void updateSmartPlaylistPodcastsCloudSyncTime(
            Context context, List<PodcastSyncKey> smartPlaylistPodcastIds, long lastUpdateTime) {
        SQLiteDatabase db = PodcastDbUtil.getDatabase(context);
        ContentValues contentValues = new ContentValues();
        contentValues.put("cloud_sync_time", lastUpdateTime);
        PodcastDbUtil.dbLock.writeLock().lock();
        try {
            for (PodcastSyncKey key : smartPlaylistPodcastIds) {
                try {
                    db.update("smart_playlist_podcasts", contentValues,
                            "playlist_id = ? AND itunes_podcast_id = ?",
                            new String[]{key.getPlaylistId(), key.getPodcastId()});
                } catch (Exception e) {
                    DebugLogger.error(TAG, "Failed updateSmartPlaylistPodcastsCloudSyncTime for" +
                            " podcastId " + key, e);
                }
            }
        } finally {
            PodcastDbUtil.dbLock.writeLock().unlock();
        }
    }

}
