package com.dranerex.podcastguru.repository.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.google.common.collect.Lists;
import com.google.gson.reflect.TypeToken;
import com.dranerex.kitchensink.syndication.AlternateEnclosure;
import com.dranerex.kitchensink.syndication.PodcastSocialInteract;
import com.dranerex.kitchensink.syndication.PodcastText;
import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.podcastguru.model.Episode;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import unnamed.DebugLogger;
import unnamed.EpisodeState;

/**
 * Static helpers over the app database. Every method takes dbLock itself, so callers must not
 * already hold the read lock when calling a writer: a ReentrantReadWriteLock cannot upgrade a read
 * lock.
 */
public abstract class PodcastDbUtil {
    // Guards all database access: read lock for queries, write lock for changes
    public static final ReadWriteLock dbLock = new ReentrantReadWriteLock();

    // Gson types for the list-valued columns
    public static final Type PODCAST_VALUE_LIST_TYPE = new TypeToken<List<PodcastValue>>() {}.getType();
    public static final Type ALTERNATE_ENCLOSURE_LIST_TYPE = new TypeToken<List<AlternateEnclosure>>() {}.getType();
    public static final Type SOCIAL_INTERACT_LIST_TYPE = new TypeToken<List<PodcastSocialInteract>>() {}.getType();
    public static final Type PODCAST_TEXT_LIST_TYPE = new TypeToken<List<PodcastText>>() {}.getType();

    public static boolean updateEpisodeState(Context context, EpisodeState episodeState) {
        SQLiteDatabase database = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            database.beginTransaction();
            try {
                Cursor cursor = database.query("episode_states",
                        new String[]{"position_update_time", "exhausted_update_time", "cloud_sync_time"},
                        "episode_id = ?", new String[]{episodeState.getEpisodeId()},
                        null, null, null);
                try {
                    long prevPosUpdateTime;
                    long prevExhaustedUpdateTime;
                    long prevCloudSyncTime;
                    if (cursor.moveToFirst()) {
                        prevPosUpdateTime = cursor.getLong(0);
                        prevExhaustedUpdateTime = cursor.getLong(1);
                        prevCloudSyncTime = cursor.getLong(2);
                    } else {
                        prevPosUpdateTime = 0;
                        prevExhaustedUpdateTime = 0;
                        prevCloudSyncTime = 0;
                    }

                    // A stored time of 0, or a missing row, counts as "no prior state" for the
                    // sync check below.
                    boolean hasPriorPlaybackPosition = prevPosUpdateTime > 0;
                    boolean hasPriorExhaustedState = prevExhaustedUpdateTime > 0;

                    boolean positionChanged = false;
                    boolean exhaustedChanged = false;
                    ContentValues values = new ContentValues();
                    // Each field is last-writer-wins by its own timestamp. A null or equal
                    // timestamp never overwrites, so replaying the same update is a no-op.
                    if (episodeState.getPositionUpdateTime() != null && episodeState.getPositionUpdateTime() > prevPosUpdateTime) {
                        // This update is newer than any previous position-related update.
                        values.put("playback_position", episodeState.getPlaybackPosition());
                        values.put("position_update_time", episodeState.getPositionUpdateTime());
                        positionChanged = true;
                    }

                    if (episodeState.getExhaustedUpdateTime() != null && episodeState.getExhaustedUpdateTime() > prevExhaustedUpdateTime) {
                        // This update is newer than any previous "exhausted" update.
                        values.put("exhausted", episodeState.isExhausted() ? 1 : 0);
                        values.put("exhausted_update_time", episodeState.getExhaustedUpdateTime());
                        exhaustedChanged = true;
                    }

                    // Returning here still runs the finally blocks. The transaction ends without
                    // being marked successful, but nothing has been written yet.
                    if (values.size() == 0) {
                        return false;
                    }

                    // Mark that cloud-sync completed IFF this update is newer than any previous cloud sync
                    // and the properties it updated weren't also updated locally in the past.
                    if (episodeState.getCloudSyncTime() != null && prevCloudSyncTime < episodeState.getCloudSyncTime() &&
                        (positionChanged || !hasPriorPlaybackPosition) && (exhaustedChanged || !hasPriorExhaustedState)) {
                            values.put("cloud_sync_time", episodeState.getCloudSyncTime());
                    }
                    // Update-then-insert runs inside one transaction under the write lock, so no
                    // other writer can insert the row in between.
                    int rowsAffected = database.update("episode_states", values,"episode_id = ?", new String[]{episodeState.getEpisodeId()});
                    if (rowsAffected == 0) {
                        // Episode state not in db.  Add it.
                        values.put("episode_id", episodeState.getEpisodeId());
                        database.insertOrThrow("episode_states", null, values);
                    }
                    database.setTransactionSuccessful();
                } finally {
                    cursor.close();
                }
            }
            catch (Exception e) {
                DebugLogger.error("PodcastGuru", "database error", e);
                return false;
            }
            finally {
                try {
                    database.endTransaction();
                }
                catch (Exception e) {
                    DebugLogger.error("PodcastGuru", "updateEpisodeState: endTransaction failed", e);
                }
            }
        }
        finally {
            dbLock.writeLock().unlock();
        }
        return true;
    }

    public static List<String> filterEpisodeIdsInPodcasts(Context context, List<String> episodeIds) {
        List<String> ret = new ArrayList<>();
        SQLiteDatabase database = getDatabase(context);
        dbLock.readLock().lock();
        try {
            // Partitions of 999 stay under SQLite's default limit on bound parameters per
            // statement. An empty input makes no partitions and runs no query.
            for (List<String> partition : Lists.partition(episodeIds, 999)) {
                // A failing partition is logged and skipped. Results from the other partitions are
                // still returned.
                try {
                    // Only episodes whose podcast row exists survive the inner join. Ids repeated
                    // across partitions can appear more than once.
                    String selectEpisodeQuery =
                            "SELECT episodes.id FROM episodes " +
                            "INNER JOIN podcasts ON episodes.itunes_podcast_id = podcasts.itunes_podcast_id " +
                            "WHERE id IN (" + TextUtils.join(",", Collections.nCopies(partition.size(), "?")) + ")";
                    Cursor cursor = database.rawQuery(selectEpisodeQuery, partition.toArray(new String[]{}));
                    try {
                        while (cursor.moveToNext()) {
                            ret.add(cursor.getString(0));
                        }
                    } finally {
                        cursor.close();
                    }
                } catch (Exception e) {
                    DebugLogger.error("PodcastGuru", "database error", e);
                }
            }
        } finally {
            dbLock.readLock().unlock();
        }
        return ret;
    }

    // Episodes without a download time are omitted from the returned map.
    public static Map<String, Long> getDownloadTimes(Context context, List<String> episodeIds) {
        SQLiteDatabase database = getDatabase(context);
        Map<String, Long> ret = new HashMap<>();

        List<List<String>> idPartitions = Lists.partition(episodeIds, 999);

        dbLock.readLock().lock();
        try {
            for (List<String> idPartition : idPartitions) {
                try {
                    // Rows with a NULL download_time are excluded here, so they never reach
                    // getLong as 0.
                    String whereClause = "download_time IS NOT NULL AND id IN (" + TextUtils.join(",", Collections.nCopies(idPartition.size(), "?")) + ")";
                    Cursor cursor = database.query("episodes", new String[]{"id", "download_time"},
                            whereClause, idPartition.toArray(new String[]{}), null, null, null);
                    try {
                        while (cursor.moveToNext()) {
                            String id = cursor.getString(0);
                            long downloadTime = cursor.getLong(1);
                            ret.put(id, downloadTime);
                        }
                    } finally {
                        cursor.close();
                    }
                } catch (Exception e) {
                    DebugLogger.error("PodcastGuru", "database error", e);
                }
            }
        } finally {
            dbLock.readLock().unlock();
        }
        return ret;
    }

    public static void updateEpisodeStatesCloudSyncTime(Context context, List<String> episodeIds, long cloudSyncTime) {
        SQLiteDatabase database = getDatabase(context);

        ContentValues values = new ContentValues();
        values.put("cloud_sync_time",  cloudSyncTime);

        // Only the cloud sync timestamp of these episode states is changed.
        dbLock.writeLock().lock();
        try {
            // Each update runs on its own, with no transaction. Missing episode_states rows are
            // not created, and one failure does not stop the rest.
            for (String episodeId : episodeIds) {
                try {
                    database.update("episode_states", values,"episode_id = ?", new String[]{episodeId});
                } catch (Exception e) {
                    DebugLogger.error("PodcastGuru", "Failed updateEpisodeStatesCloudSyncTime for episode " + episodeId, e);
                }
            }
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    public static boolean isEpisodePresent(Context context, String episodeId) {
        SQLiteDatabase database = getDatabase(context);
        dbLock.readLock().lock();
        try {
            boolean ret = false;
            String selectEpisodeQuery =
                    "select exists(select 1 from episodes where id = ?)";
            Cursor cursor = database.rawQuery(selectEpisodeQuery, new String[]{episodeId});
            try {
                if (cursor.moveToFirst()) {
                    // exists() yields only 0 or 1.
                    ret = cursor.getInt(0) == 1;
                }
            } finally {
                cursor.close();
            }
            return ret;
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "checkIfEpisodeIsPresent database error", e);
            return false;
        } finally {
            dbLock.readLock().unlock();
        }
    }

    public static List<String> getEpisodeIdsForPodcast(Context context, String itunesPodcastId) {
        SQLiteDatabase database = getDatabase(context);
        List<String> ret = new ArrayList<>();
        dbLock.readLock().lock();
        try {
            Cursor cursor = database.query("episodes", new String[]{"id"}, "itunes_podcast_id = ?",
                    new String[]{itunesPodcastId}, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    String episodeId = cursor.getString(0);
                    ret.add(episodeId);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        }   finally {
            dbLock.readLock().unlock();
        }
        return ret;
    }

    public static int upsertEpisodes(Context context, List<Episode> episodes) {
        SQLiteDatabase database = getDatabase(context);
        // Keyed by id, so for duplicate ids the last episode in the list wins.
        Map<String, Episode> episodeMap = new HashMap<>();
        for (Episode episode : episodes) {
            episodeMap.put(episode.getEpisodeId(), episode);
        }
        // The lock is held across the lookup and the writes so the update/insert split cannot go
        // stale before it is applied.
        dbLock.writeLock().lock();
        try {
            int ret = 0;
            Pair<List<String>, List<String>> changedEpisodes = findChangedEpisodes(context, episodeMap);
            List<String> episodesToUpdate = changedEpisodes.first;
            List<String> episodesToInsert = changedEpisodes.second;
            // ret counts only writes that did not throw. Failed episodes are logged and skipped.
            for (String episodeId : episodesToUpdate) {
                Episode episode = episodeMap.get(episodeId);
                try {
                    database.update("episodes", episodeToUpdateValues(episode), "id = ?", new String[]{episode.getEpisodeId()});
                    ret++;
                } catch (Exception e) {
                    DebugLogger.error("PodcastGuru", "exception updating episodes, episode=" + episode.getTitle(), e);
                }
            }
            for (String episodeId : episodesToInsert) {
                Episode episode = episodeMap.get(episodeId);
                try {
                    // "title" is the null-column hack passed to insert, used if the values turn
                    // out empty.
                    database.insertOrThrow("episodes", "title", episodeToValues(episode));
                    // Only newly inserted episodes are flagged as saved here.
                    episode.setSaved(true);
                    ret++;
                } catch (Exception e) {
                    DebugLogger.error("PodcastGuru", "exception updating episodes, episode=" + episode.getTitle(), e);
                }
            }
            return ret;
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    public static void deleteOldV4VPaymentLogs(Context context, long cutoffTime) {
        SQLiteDatabase database = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            // The order matters. Payments go first, then the rows orphaned by that delete, and
            // transaction splits last, after their transactions are gone. An exception stops the
            // remaining deletes, and with no transaction the earlier ones stay done.
            database.delete("v4v_payments", "payment_time < ?", new String[]{String.valueOf(cutoffTime)});
            // This removes every orphan, including any left from earlier runs, not only those from
            // this cutoff.
            database.delete("v4v_payment_transactions", "payment_id NOT IN (SELECT id from v4v_payments)", null);
            database.delete("v4v_payment_splits", "payment_id NOT IN (SELECT id from v4v_payments)", null);
            database.delete("v4v_payment_transactions_splits", "payment_transaction_id NOT IN (SELECT id from v4v_payment_transactions)", null);
        }
        catch (Exception e) {
            DebugLogger.error("PodcastGuru", "deleteOldV4VPaymentLogs database error", e);
        }
        finally {
            dbLock.writeLock().unlock();
        }
    }

    public static Map<String, Long> getEpisodePubDates(Context context, List<String> episodeIds) {
        SQLiteDatabase database = getDatabase(context);
        Map<String, Long> ret = new HashMap<>();

        List<List<String>> idPartitions = Lists.partition(episodeIds, 999);

        dbLock.readLock().lock();
        try {
            for (List<String> idPartition : idPartitions) {
                try {
                    // Ids with no episode row are simply absent from the map.
                    String whereClause = "id IN (" + TextUtils.join(",", Collections.nCopies(idPartition.size(), "?")) + ")";
                    Cursor cursor = database.query("episodes", new String[]{"id", "pub_date_unix"},
                            whereClause, idPartition.toArray(new String[]{}), null, null, null);
                    try {
                        while (cursor.moveToNext()) {
                            String id = cursor.getString(0);
                            long pubDateUnix = cursor.getLong(1);
                            ret.put(id, pubDateUnix);
                        }
                    } finally {
                        cursor.close();
                    }
                } catch (Exception e) {
                    DebugLogger.error("PodcastGuru", "database error", e);
                }
            }
        } finally {
            dbLock.readLock().unlock();
        }
        return ret;
    }

    public static void setEpisodesExhausted(Context context, List<String> episodeIds, boolean isExhausted) {
        SQLiteDatabase database = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            // Marking an episode exhausted sets the flag; unmarking it also resets the playback
            // position and its timestamp. The exhausted timestamp is updated either way.
            ContentValues values = new ContentValues();
            // One timestamp is shared by every episode in this call.
            long now = System.currentTimeMillis();
            if (isExhausted) {
                // Archiving an episode.
                values.put("exhausted", 1);
            }
            else {
                // Un-archiving an episode.
                values.put("playback_position", 0);
                values.put("exhausted", 0);
                values.put("position_update_time", now);
            }
            values.put("exhausted_update_time", now);
            // The copy receives episode_id for inserts, so values used for updates never carries a
            // key column. Each iteration overwrites the previous episode_id.
            ContentValues originalValues = new ContentValues(values);

            // There is no transaction. An exception aborts the remaining episodes, while those
            // already written stay changed.
            try {
                for (String episodeId : episodeIds) {
                    int rowsAffected = database.update("episode_states", values,"episode_id = ?", new String[]{episodeId});
                    if (rowsAffected == 0) {
                        // Episode state not in db.  Add it.
                        originalValues.put("episode_id", episodeId);
                        database.insertOrThrow("episode_states", null, originalValues);
                    }
                }
            }
            catch (Exception e) {
                DebugLogger.error("PodcastGuru", "database error", e);
            }
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    public static void deleteStaleDownloadRecords2(Context context, int manualAttemptMax, int autoAttemptMax) {
        SQLiteDatabase database = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            // Manual and automatic downloads have separate attempt limits. A record is deleted
            // once its attempts reach the limit, inclusive.
            database.delete("downloading", "(is_auto_download = 0 AND download_attempts >= ?) OR (is_auto_download != 0 AND download_attempts >= ?)", new String[]{String.valueOf(manualAttemptMax), String.valueOf(autoAttemptMax)});
        }
        catch (Exception e) {
            DebugLogger.error("PodcastGuru", "deleteStaleDownloadRecords() failed", e);
        }
        finally {
            dbLock.writeLock().unlock();
        }
    }

}
