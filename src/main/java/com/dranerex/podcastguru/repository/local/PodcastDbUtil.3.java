package com.dranerex.podcastguru.repository.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranerex.kitchensink.syndication.AlternateEnclosure;
import com.dranerex.kitchensink.syndication.ContentLink;
import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.kitchensink.syndication.RemoteItem;
import com.dranerex.kitchensink.syndication.Soundbite;
import com.dranerex.podcastguru.model.Podcast;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import unnamed.DebugLogger;
import unnamed.PodcastDatabaseHelper;
import unnamed.PodcastRating;
import unnamed.RatingSummary;
import unnamed.V4VPaymentLog;
import unnamed.V4VPaymentLogItems;
import unnamed.V4VPendingStreamPayment;

public abstract class PodcastDbUtil {

    /**
     * One lock for every method here: reads share it, writes hold it alone, and a thread that
     * holds the write lock can take it or the read lock again without blocking.
     */
    public static final ReadWriteLock dbLock = new ReentrantReadWriteLock();
    /**
     * Opened lazily by getDatabase and reopened there if it was closed; read it through
     * getDatabase.
     */
    public static SQLiteDatabase database;
    public static final Gson gson = new Gson();
    
    /**
     * Built once and shared, so Gson can turn a stored JSON array into a list of the element
     * class.
     */
    public static final Type soundbiteListType = new TypeToken<List<Soundbite>>() {
    }.getType();
    public static final Type podcastValueListType = new TypeToken<List<PodcastValue>>() {
    }.getType();
    public static final Type contentLinkListType = new TypeToken<List<ContentLink>>() {
    }.getType();
    public static final Type alternateEnclosureListType = new TypeToken<List<AlternateEnclosure>>() {
    }.getType();

    /**
     * Only int fields, so a fresh instance has every field at 0, and any field left unset points
     * at column 0.
     */
    public static class EpisodeColumns {
        public int episode_id;
        public int dateColumn;
        public int durationColumn;
        public int downloadedColumn;
        public int downloadOnceColumn;
        public int associatedPodcastColumn;
        public int explicitColumn;
        public int titleColumn;
        public int descriptionColumn;
        public int audioUrlColumn;
        public int chaptersUrlColumn;
        public int chaptersTypeColumn;
        public int chaptersJsonColumn;
        public int soundbitesJsonColumn;
        public int tagsJsonColumn;
        public int valueJsonColumn;
        public int linksJsonColumn;
        public int artworkColumn;
        public int podcastIdColumn;
        public int guidColumn;
        public int hasMemoColumn;
        public int progressColumn;
        public int markLocationsJsonColumn;
        public int podchaserIdColumn;
        public int ratingColumn;
        public int ratingCountColumn;
        public int myRatingColumn;
        public int podchaserUrlColumn;
        public int ratingLastUpdatedColumn;
        public int allowDeliveryTimeColumn;
        public int serverDeliveredTimeColumn;
        public int temporaryEpisodeIdColumn;
        public int cloudSyncTimeColumn;
        public int markedForExportColumn;
        public int authorColumn;
        public int artwork600UrlColumn;
        public int categoryColumn;
        public int collectionNameIndex;
        public int websiteUrlColumn;
        public int chatUrlColumn;
        public int alternateEnclosuresIndex;
    }

    /**
     * Gives every downloaded episode in the offline playlist a recent download_time while keeping
     * their order. The newest gets now, the next now - 1, and so on: with now = 1000 and three
     * episodes, they get 1000, 999 and 998.
     */
    public static void resetEpisodesDownloadTimeToRecent(Context context) {
        SQLiteDatabase database = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            // All updates share one transaction, so if any fails, none of them is kept.
            database.beginTransaction();
            // Downloaded episodes of the offline playlist, newest first
            String selection = "select episodes.id from episodes" +
                    " INNER JOIN playlist_episodes ON episodes.id = playlist_episodes.episode_id" +
                    " WHERE download_time > 0" +
                    " AND playlist_id = ?" +
                    " ORDER BY download_time DESC";

            // Only episodes in the playlist with this id are touched.
            String[] selectionArgs = new String[]{"offline"};

            List<String> epids = new ArrayList<>();
            // The ids are all read before any update, so the writes never change rows the cursor
            // is still reading.
            Cursor cursor = database.rawQuery(selection, selectionArgs);
            while (cursor.moveToNext()) {
                epids.add(cursor.getString(0));
            }
            cursor.close();
            long now = System.currentTimeMillis();

            long offset = 0;
            String attrib = "download_time";
            for(String id : epids) {
                String whereClause = "id = ?";
                String[] whereArgs = new String[]{id};
                ContentValues values = new ContentValues();
                values.put(attrib, now - offset);
                database.update("episodes", values, whereClause, whereArgs);
                offset++;
            }
            // Only reached if every update succeeded; otherwise endTransaction rolls everything
            // back.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "resetEpisodesDownloadTimeToRecent database error", e);
        } finally {
            // The inner finally releases the write lock even if endTransaction throws.
            try {
                database.endTransaction();
            }
            catch (Exception e) {
                DebugLogger.error("PodcastGuru", "resetEpisodesDownloadTimeToRecent endTransaction failed", e);
            } finally {
                dbLock.writeLock().unlock();
            }
        }
    }

    /**
     * The LEFT JOIN keeps episodes with no podcast row; their is_subscribed is NULL, so they count
     * as unsubscribed. Returns 0 on any error.
     */
    public static int countUnsubscribedEpisodes(Context context ) {
        int count = 0;
        SQLiteDatabase database = getDatabase(context);
        dbLock.readLock().lock();
        try (Cursor cursor = database.rawQuery("select count(*) as count" +
                " from episodes LEFT JOIN podcasts ON episodes.itunes_podcast_id = podcasts.itunes_podcast_id" +
                " WHERE is_subscribed = 0 OR is_subscribed IS NULL", null)) {
            if(cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }
            return count;
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
            return 0;
        }
        finally {
            dbLock.readLock().unlock();
        }
    }

    /**
     * The null where clause sets cloud_sync_time to 0 on every podcast_tags row.
     */
    public static void resetPodcastTagsCloudSyncTime(Context context) {
        SQLiteDatabase database = getDatabase(context);
        ContentValues contentValues = new ContentValues();
        contentValues.put("cloud_sync_time", 0);
        dbLock.writeLock().lock();
        try {
            database.update("podcast_tags", contentValues, null, null);
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "resetPodcastTagsCloudSyncTime failed", e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    /**
     * Gives null both when no row exists and when the query threw, so callers can't tell the two
     * apart.
     */
    public static V4VPendingStreamPayment getPendingV4VStreamPayment(Context context, String episodeId) {
        SQLiteDatabase database = getDatabase(context);
        V4VPendingStreamPayment pendingStreamPayment = null;
        try {
            pendingStreamPayment = queryPendingV4VStreamPayment(database, episodeId);
        } catch (Exception e) {
            // failures are already logged by the query
        }
        return pendingStreamPayment;
    }

    /**
     * Inserts a new row, or updates the existing row for this episode. getLastUpdateTime() must
     * not be null, or this throws before the lock is taken.
     */
    public static void saveEpisodeRating(Context context, String episodeId, RatingSummary ratingSummary) {
        SQLiteDatabase database = getDatabase(context);
        ContentValues contentValues = new ContentValues();
        contentValues.put("episode_id", episodeId);
        contentValues.put("episode_podchaser_id", ratingSummary.getPodchaserId());
        contentValues.put("rating", ratingSummary.getRating());
        contentValues.put("rating_count", ratingSummary.getRatingCount());
        contentValues.put("user_rating", ratingSummary.getUserRating());
        contentValues.put("podchaser_url", ratingSummary.getPodchaserUrl());
        contentValues.put("last_update_time", ratingSummary.getLastUpdateTime().getTime());
        dbLock.writeLock().lock();
        try {
            // CONFLICT_IGNORE makes a clash with an existing row return -1 instead of throwing,
            // which sends the code to the update below.
            long rc = database.insertWithOnConflict("episode_ratings", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
            if (rc == -1) {
                String whereClause = "episode_id = ?";
                String[] whereArgs = new String[]{episodeId};

                database.update("episode_ratings", contentValues, whereClause, whereArgs);
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "Exception saving podcast rating", e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    /**
     * Takes the read lock itself, and the cursor is closed before the lock is released. Errors are
     * logged and rethrown. Returns null when no row matches.
     */
    public static V4VPendingStreamPayment queryPendingV4VStreamPayment(SQLiteDatabase database, String episodeId) {
        String[] columns = new String[]{"amount_to_send", "playback_position", "last_update_time"};
        dbLock.readLock().lock();
        try (Cursor cursor = database.query("v4v_pending_stream_payments", columns, "episode_id = ?", new String[]{episodeId}, null, null, null)) {
            if (cursor.moveToNext()) {
                long amountToSend = cursor.getLong(0);
                // playback_position may be NULL; it stays null here instead of becoming 0.
                Long lastPosition = null;
                if (!cursor.isNull(1)) {
                    lastPosition = cursor.getLong(1);
                }
                long lastSaveTime = cursor.getLong(2);
                return new V4VPendingStreamPayment(episodeId, amountToSend, lastPosition, lastSaveTime);
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "getPendingV4VStreamPayment database error", e);
            throw e;
        }
        finally {
            dbLock.readLock().unlock();
        }
        return null;
    }

    /**
     * updatePodcast runs while the write lock is held, and the lock is reentrant, so it can lock
     * again without blocking. Returns false when an exception is caught.
     */
    public static boolean setPodcastSubscribed(Context context, Podcast podcast, boolean isSubscribed) {
        SQLiteDatabase database = getDatabase(context);
        boolean rc = false;
        dbLock.writeLock().lock();
        try {
            PodcastDbUtil.updatePodcast(context, podcast);
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_subscribed", isSubscribed ? 1 : 0);
            String whereClause = "itunes_podcast_id = ?";
            // getKey() is matched against the itunes_podcast_id column.
            String[] whereArgs = new String[]{podcast.getKey()};
            long ct = database.update("podcasts", contentValues, whereClause, whereArgs);
            rc = ct != -1;
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "saveOrUpdatePodcast failed", e);
        } finally {
            dbLock.writeLock().unlock();
        }
        return rc;
    }

    /**
     * Returns null when there is no row or the query fails.
     */
    public static PodcastRating getPodcastRating(Context context, String podcastId) {
        SQLiteDatabase database = getDatabase(context);
        dbLock.readLock().lock();
        try (Cursor cursor = database.query("podcast_ratings", null, "itunes_podcast_id = ?", new String[]{podcastId}, null, null, null)) {
            if (cursor.moveToNext()) {
                long timeInMillis = cursor.getLong(cursor.getColumnIndex("last_update_time"));
                // podchaser_podcast_id may be NULL; getLong would read that as 0, so null is kept
                // instead.
                Long podchaserId = null;
                int ididx = cursor.getColumnIndex("podchaser_podcast_id");
                if(!cursor.isNull(ididx)) {
                    podchaserId = cursor.getLong(ididx);
                }
                PodcastRating rating = new PodcastRating(podchaserId,
                        cursor.getDouble(cursor.getColumnIndex("rating")),
                        cursor.getDouble(cursor.getColumnIndex("user_rating")),
                        cursor.getLong(cursor.getColumnIndex("rating_count")),
                        cursor.getString(cursor.getColumnIndex("podchaser_url")),
                        new Date(timeInMillis));
                return rating;
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        }
        finally {
            dbLock.readLock().unlock();
        }
        return null;
    }

    public static void savePodcastRating(Context context, String podcastId, PodcastRating rating) {
        SQLiteDatabase database = getDatabase(context);
        ContentValues contentValues = new ContentValues();
        contentValues.put("itunes_podcast_id", podcastId);
        contentValues.put("podchaser_podcast_id", rating.getPodchaserId());
        contentValues.put("rating", rating.getRating());
        contentValues.put("rating_count", rating.getRatingCount());
        contentValues.put("user_rating", rating.getUserRating());
        contentValues.put("podchaser_url", rating.getPodchaserUrl());
        contentValues.put("last_update_time", rating.getLastUpdateTime().getTime());
        dbLock.writeLock().lock();
        try {
            long rc = database.insertWithOnConflict("podcast_ratings", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
            if (rc == -1) {
                String whereClause = "itunes_podcast_id = ?";
                String[] whereArgs = new String[]{podcastId};

                database.update("podcast_ratings", contentValues, whereClause, whereArgs);
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "Exception saving podcast rating", e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    /**
     * Rows with is_deleted set to a value other than 0 are left out; NULL counts as not deleted.
     * On error, the tags read so far are returned.
     */
    public static List<String> getPodcastTags(Context context, String podcastId) {
        List<String> tags = new ArrayList<>();
        SQLiteDatabase database = getDatabase(context);
        dbLock.readLock().lock();
        try (Cursor cursor = database.query("podcast_tags", new String[]{"tag_name"},
                "itunes_podcast_id = ? AND ( is_deleted IS NULL OR is_deleted = 0 )", new String[]{podcastId}, null, null, null)) {

            while (cursor.moveToNext()) {
                tags.add(cursor.getString(0));
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.readLock().unlock();
        }
        return tags;
    }

    public static void setPodcastScore(Context context, String podcastId, long score) {
        SQLiteDatabase database = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            ContentValues values = new ContentValues();
            values.put("score", score);
            database.update("podcasts", values, "itunes_podcast_id = ?", new String[]{podcastId});
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "Exception incrementing podcast score", e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }
    /**
     * synchronized so that two threads can't each open their own database. The application context
     * is passed, so no shorter-lived context is kept by the helper.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        if (database == null || !database.isOpen()) {
            PodcastDatabaseHelper helper = new PodcastDatabaseHelper(context.getApplicationContext(), "podcasts", null, 39);
            database = helper.getWritableDatabase();
            // Write-ahead logging lets readers keep reading while a write is in progress.
            database.enableWriteAheadLogging();
        }
        return database;
    }

    public static void savePodcastRemoteItems(Context context, String podcastId, List<RemoteItem> remoteItems) {
        SQLiteDatabase database = getDatabase(context);
        // A null list is stored as an empty JSON array.
        String json = gson.toJson(remoteItems != null ? remoteItems : Collections.emptyList());
        dbLock.writeLock().lock();
        try {
            ContentValues values = new ContentValues();
            values.put("remote_items_json", json);
            database.update("podcasts", values, "itunes_podcast_id = ?", new String[]{podcastId});
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "saveRemoteItems database error", e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    public static List<RemoteItem> getRemoteItems(Context context, String podcastId) {
        SQLiteDatabase database = getDatabase(context);
        dbLock.readLock().lock();
        try (Cursor cursor = database.query("podcasts", new String[]{"remote_items_json"}, "itunes_podcast_id = ?", new String[]{podcastId}, null, null, null)) {
            if (cursor.moveToNext()) {
                // A large remote_items_json can be bigger than the cursor window, and reading it
                // then throws SQLiteBlobTooBigException.
                Type remoteItemListType = new TypeToken<List<RemoteItem>>() { }.getType();
                String json = cursor.getString(0);
                // Empty or NULL JSON falls through to the empty list at the end.
                if (!TextUtils.isEmpty(json)) {
                    return gson.fromJson(json, remoteItemListType);
                }
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "getRemoteItems database error", e);
            // retry once the cursor window could be enlarged
            if ((e instanceof SQLiteBlobTooBigException) && PodcastDbUtil.enlargeCursorWindow()) {
                return getRemoteItems(context, podcastId);
            }
        } finally {
            dbLock.readLock().unlock();
        }
        return Collections.emptyList();
    }

    /**
     * Each part is optional. The parts saved share one transaction, so either all of them are kept
     * or none. Errors are logged and not passed to the caller.
     */
    public static void saveV4VPaymentLog(Context context, V4VPaymentLog payment, V4VPaymentLogItems paymentLogItems, List splitEntries, String episodeId, Map recipients) {
        SQLiteDatabase database = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            database.beginTransaction();
            if (payment != null) {
                saveV4VPayment(database, payment);
            }
            if (paymentLogItems != null) {
                saveV4VPaymentTransaction(database, paymentLogItems);
            }
            if(splitEntries != null && !splitEntries.isEmpty()) {
                saveV4VTransactionSplitEntries(database, splitEntries, episodeId, recipients);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "saveV4VPaymentLogData database error", e);
        } finally {
            try {
                database.endTransaction();
            } catch (Exception e) {
                DebugLogger.error("PodcastGuru", "saveV4VPaymentLogData: endTransaction failed", e);
            } finally {
                dbLock.writeLock().unlock();
            }
        }
    }

    /**
     * Only is_subscribed = 1 counts; NULL and 0 are left out, which matches
     * countUnsubscribedEpisodes.
     */
    public static List<String> getSubscribedPodcastIds(Context context) {
        List<String> ids = new ArrayList<>();
        SQLiteDatabase database = getDatabase(context);
        dbLock.readLock().lock();
        try (Cursor cursor = database.rawQuery("SELECT itunes_podcast_id FROM podcasts WHERE is_subscribed = 1", null)) {
            while (cursor.moveToNext()) {
                String podcastId = cursor.getString(0);
                ids.add(podcastId);
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.readLock().unlock();
        }

        return ids;
    }

    /**
     * Takes no lock and starts no transaction here; the row is written by saveV4VPayment alone.
     */
    public static void saveV4VPaymentLogEntry(Context context, V4VPaymentLog payment) {
        SQLiteDatabase database = getDatabase(context);
        try {
            saveV4VPayment(database, payment);
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "saveV4VPaymentLogEntry database error", e);
        }
    }
}
