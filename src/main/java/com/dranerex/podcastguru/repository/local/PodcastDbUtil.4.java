package com.dranerex.podcastguru.repository.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranerex.kitchensink.audio.MediaFile;
import com.dranerex.kitchensink.syndication.AlternateEnclosure;
import com.dranerex.kitchensink.syndication.ContentLink;
import com.dranerex.kitchensink.syndication.LiveFeedItem;
import com.dranerex.kitchensink.syndication.PodcastLiveValue;
import com.dranerex.kitchensink.syndication.PodcastLocation;
import com.dranerex.kitchensink.syndication.PodcastPerson;
import com.dranerex.kitchensink.syndication.PodcastSocialInteract;
import com.dranerex.kitchensink.syndication.PodcastText;
import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.kitchensink.syndication.PodcastValueRecipient;
import com.dranerex.kitchensink.syndication.Soundbite;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.LiveEpisode;
import com.dranerex.podcastguru.model.Podcast;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import unnamed.DebugLogger;
import unnamed.KeywordMatcher;
import unnamed.ProductDetailsRecord;
import unnamed.V4VPaymentLog;
import unnamed.V4VPaymentLogItems;
import unnamed.V4vSplitLogEntry;

/**
 * Database util class. Stores podcast info (downloads, subscriptions etc.)
 */
public abstract class PodcastDbUtil {
    /**
     * One process-wide lock guards every read and write in this class. Readers may run together,
     * and writers run alone. Callers that pass their own SQLiteDatabase still go through this
     * lock.
     */
    public final static ReadWriteLock dbLock = new ReentrantReadWriteLock();
    public final static Gson gson = new Gson();
    /**
     * TypeToken keeps the generic element type, which erasure would otherwise drop. Without it,
     * Gson would build lists of maps instead of these model objects.
     */
    public final static Type soundbiteListType = new TypeToken<List<Soundbite>>() {
    }.getType();
    public final static Type podcastValueListType = new TypeToken<List<PodcastValue>>() {
    }.getType();
    public final static Type liveValueListType = new TypeToken<List<PodcastLiveValue>>() {
    }.getType();
    public final static Type personListType = new TypeToken<List<PodcastPerson>>() {
    }.getType();
    public final static Type contentLinkListType = new TypeToken<List<ContentLink>>() {
    }.getType();
    public final static Type alternateEnclosureListType = new TypeToken<List<AlternateEnclosure>>() {
    }.getType();
    public final static Type socialInteractListType = new TypeToken<List<PodcastSocialInteract>>() {
    }.getType();
    public final static Type podcastTextsType = new TypeToken<List<PodcastText>>() {
    }.getType();

    public static List<Podcast> getSubscribedPodcasts(Context context) {
        List<Podcast> podcasts = new ArrayList<>();
        SQLiteDatabase db = getDatabase(context);
        dbLock.readLock().lock();
        // Highest score first. Only rows with is_subscribed = 1 are returned.
        try (Cursor cursor = db.rawQuery("SELECT * FROM podcasts WHERE is_subscribed = 1 ORDER BY score DESC", null)) {
            while (cursor.moveToNext()) {
                podcasts.add(cursorToPodcast(cursor));
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.readLock().unlock();
        }

        return podcasts;
    }

    /**
     * Takes a database handle instead of a Context. Failures from the insert are not caught here.
     */
    public static void saveV4VPayment(SQLiteDatabase db, V4VPaymentLog v4vPayment) {
        ContentValues values = new ContentValues();
        values.put("id", v4vPayment.getId());
        values.put("payment_time", v4vPayment.getPaymentTime().getTime());
        values.put("amount", v4vPayment.getAmount());
        values.put("podcast_id", v4vPayment.getPodcastId());
        values.put("podcast_title", v4vPayment.getPodcastTitle());
        values.put("episode_id", v4vPayment.getEpisodeId());
        values.put("episode_title", v4vPayment.getEpisodeTitle());
        values.put("is_stream_payment", v4vPayment.isStreamPayment() ? 1 : 0);
        values.put("is_time_split", v4vPayment.isTimeSplit() ? 1 : 0);
        values.put("payment_last_update_time", v4vPayment.getPaymentLastUpdateTime());
        values.put("message", v4vPayment.getMessage());
        // When there is no playback position, the column is left out of the insert instead of
        // being set to null.
        if (v4vPayment.getPlaybackPosition() != null) {
            values.put("playback_position", v4vPayment.getPlaybackPosition());
        }

        // ReentrantReadWriteLock lets a thread that already holds the write lock take it again. A
        // caller can therefore hold dbLock around several of these calls.
        dbLock.writeLock().lock();
        try {
            // A row that conflicts with an existing one is skipped rather than raising an error,
            // so the stored payment stays as first written.
            db.insertWithOnConflict("v4v_payments", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    public static void incrementDownloadAttempts(Context context, String episodeId) {
        SQLiteDatabase db = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            // The increment happens inside one UPDATE statement. If no downloading row has this
            // episode_id, nothing changes.
            db.execSQL("UPDATE downloading SET download_attempts = download_attempts + 1 WHERE episode_id = ?", new String[]{episodeId});
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "incrementDownloadAttemptsCount database error", e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    public static void saveV4VSplitLogEntry(Context context, V4vSplitLogEntry splitLogEntry) {
        SQLiteDatabase db = getDatabase(context);
        ContentValues values = new ContentValues();

        values.put("id", splitLogEntry.getId());
        values.put("payment_id", splitLogEntry.getPaymentId());
        values.put("amount", splitLogEntry.getAmount());
        values.put("recipient_info", gson.toJson(splitLogEntry.getRecipientInfo()));
        values.put("error_message", splitLogEntry.getErrorMessage());
        values.put("status", splitLogEntry.getStatus().getCode());

        dbLock.writeLock().lock();
        try {
            // Any insert failure, such as a duplicate id, is logged and swallowed here. The batch
            // method below lets the same failure propagate instead.
            db.insertOrThrow("v4v_payment_splits", null, values);
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "saveV4VSplitLogEntry database error", e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    /**
     * Reads the score and writes score + 1 while holding the write lock, so two callers cannot
     * both read the same value and lose an increment. For example, a stored score of 4 becomes 5.
     * If no podcast has this id, it logs and returns, and the finally block still releases the
     * lock.
     */
    public static void incrementPodcastScore(Context context, String itunesPodcastId) {
        SQLiteDatabase db = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            Cursor cursor = db.query("podcasts",
                    new String[]{"score"},
                    "itunes_podcast_id = ?",
                    new String[]{itunesPodcastId}, null, null, null);
            try (cursor) {
                if (!cursor.moveToNext()) {
                    DebugLogger.error("PodcastGuru", "Couldn't locate podcast (" + itunesPodcastId + " in podcasts");
                    return;
                }

                int colIndex = cursor.getColumnIndex("score");
                long score = cursor.getLong(colIndex);
                score++;

                // Create a new map of values, where column names are the keys
                ContentValues values = new ContentValues();
                values.put("score", score);

                // Which row to update, based on the ID
                db.update("podcasts",
                        values,
                        "itunes_podcast_id = ?",
                        new String[]{itunesPodcastId});
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "Exception incrementing podcast score", e);
        } finally {
            dbLock.writeLock().unlock();
        }

    }

    /**
     * A null status throws before the lock is taken.
     */
    public static void saveV4VPaymentTransaction(SQLiteDatabase db, V4VPaymentLogItems v4VPaymentLogItems) {
        ContentValues values = new ContentValues();
        values.put("id", v4VPaymentLogItems.getId());
        values.put("payment_id", v4VPaymentLogItems.getPaymentId());
        values.put("payment_type", v4VPaymentLogItems.getPaymentType());
        values.put("amount", v4VPaymentLogItems.getAmount());
        values.put("request_details", v4VPaymentLogItems.getRequestDetails());
        values.put("response_details", v4VPaymentLogItems.getResponseDetails());
        values.put("status", v4VPaymentLogItems.getStatus().getCode());
        values.put("error_message", v4VPaymentLogItems.getErrorMessage());

        dbLock.writeLock().lock();
        try {
            // There is no catch here, so insert failures propagate to the caller once the lock is
            // released.
            db.insertOrThrow("v4v_payment_transactions", null, values);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    /**
     * Returns null when the id column holds null. Every index in cols must come from this same
     * cursor's query. Only the fields this method checks against -1 may be absent; any other -1
     * makes the cursor read fail.
     */
    public static Episode episodeFromCursor(Cursor cursor, EpisodeColumns cols) {
        Episode episode = new Episode();

        String episodeId = cursor.getString(cols.idColumn);
        if (episodeId == null) {
            return null;
        }

        episode.setEpisodeId(episodeId);

        episode.setTranscript(cursor.getString(cols.guidColumn));
        episode.setEpisodeGuid(cursor.getString(cols.artworkColumn));
        episode.setPublishDate(new Date(cursor.getLong(cols.pubDateColumn)));

        // Optional columns are -1 when absent from the query
        if (cols.exhaustedColumn != -1)
            episode.setExhausted(cursor.getInt(cols.exhaustedColumn) == 1);

        episode.setTitle(cursor.getString(cols.titleColumn));
        episode.setDescription(cursor.getString(cols.linkColumn));
        episode.setCopyright(cursor.getString(cols.chatUrlColumn));
        episode.setEnclosureUrl(cursor.getString(cols.descriptionColumn));
        episode.setOwner(cursor.getString(cols.contentEncodedColumn));
        String episodeMediaUrl = cursor.getString(cols.mediaUrlColumn);
        long episodeMediaLength = cursor.getLong(cols.cloudSyncTimeColumn);
        String episodeMediaType = cursor.getString(cols.mediaTypeColumn);
        episode.setMediaFile(new MediaFile(episodeMediaUrl, episodeMediaType, episodeMediaLength));
        episode.setThumbnailUrl(cursor.getString(cols.categoryColumn));
        episode.setLength(cursor.getLong(cols.authorColumn));

        episode.setWasDeleted(cursor.getInt(cols.wasDeletedColumn) == 1);
        episode.setFavorite(cursor.getInt(cols.favoriteColumn) == 1);
        episode.setCollectionName(cursor.getString(cols.collectionNameIndex));

        if (cols.playbackPositionColumn != -1)
            episode.setPlaybackPosition(cursor.getLong(cols.playbackPositionColumn));
        if (cols.artwork600UrlColumn != -1)
            episode.setId(cursor.getString(cols.artwork600UrlColumn));
        if (cols.languageColumn != -1)
            episode.setLanguage2(cursor.getString(cols.languageColumn));

        episode.setImageUrl(cursor.getString(cols.itunesImageColumn));
        episode.setLink(cursor.getString(cols.itunesSubtitleColumn));
        episode.setSubtitle(cursor.getString(cols.transcriptUrlColumn));
        episode.setEpisodeType(cursor.getString(cols.transcriptTypeColumn));
        // Gson returns null for a null JSON string, so a missing JSON column becomes a null field,
        // not an empty list.
        episode.setPersons(gson.fromJson(cursor.getString(cols.personsJsonColumn), personListType));

        episode.setLocation(gson.fromJson(cursor.getString(cols.locationJsonColumn), PodcastLocation.class));
        episode.setAttribution(cursor.getString(cols.licenseNameColumn));
        episode.setBaseUrl(cursor.getString(cols.licenseUrlColumn));
        // Checking isNull first leaves the value unset instead of reading a SQL NULL as 0.
        if (!cursor.isNull(cols.seasonNumberColumn)) {
            episode.setDuration(cursor.getDouble(cols.seasonNumberColumn));
        }
        episode.setMediaType(cursor.getString(cols.seasonTitleColumn));
        if (!cursor.isNull(cols.audioUrlColumn)) {
            episode.setPriority(cursor.getDouble(cols.audioUrlColumn));
        }
        episode.setSummary(cursor.getString(cols.seasonEpisodeTitleColumn));
        episode.setIdentifier(cursor.getString(cols.episodeTypeColumn));
        episode.setKeywords(cursor.getString(cols.chaptersUrlColumn));
        episode.setLanguage(cursor.getString(cols.chaptersTypeColumn));
        episode.setSoundbites(gson.fromJson(cursor.getString(cols.soundbitesJsonColumn), soundbiteListType));
        episode.setPodcastValues(gson.fromJson(cursor.getString(cols.podcastValuesJsonColumn), podcastValueListType));
        episode.setAlternateEnclosures(gson.fromJson(cursor.getString(cols.alternateEnclosuresIndex), alternateEnclosureListType));
        episode.setSocialInteracts(gson.fromJson(cursor.getString(cols.socialInteractsJsonColumn), socialInteractListType));
        episode.setTextEntries(gson.fromJson(cursor.getString(cols.textEntriesJsonColumn), podcastTextsType));
        return episode;
    }

    public static void saveV4VTransactionSplitEntries(SQLiteDatabase db,
                                                      List<V4vSplitLogEntry> v4vSplitLogEntries,
                                                      String v4vPaymentLogItemTransactionId,
                                                      Map<String, PodcastValueRecipient> resolvedRecipients) {
        // When a transaction id is given without resolvedRecipients, this only logs. The link rows
        // below are then skipped for every split, while the split rows are still inserted.
        if ((v4vPaymentLogItemTransactionId != null) && (resolvedRecipients == null)) {
            DebugLogger.error("PodcastGuru", "saveV4VTransactionSplitEntries: transactionId is present, but resolvedRecipients is null");
        }

        // All split rows and link rows are written under one hold of the write lock, but not
        // inside a transaction here. If an insertOrThrow fails partway through, the rows already
        // inserted stay, and the exception reaches the caller after the lock is released.
        dbLock.writeLock().lock();
        try {

            for (V4vSplitLogEntry splitLogEntry : v4vSplitLogEntries) {
                String splitId = splitLogEntry.getId();

                {
                    ContentValues values = new ContentValues();

                    values.put("id", splitId);
                    values.put("payment_id", splitLogEntry.getPaymentId());
                    values.put("amount", splitLogEntry.getAmount());
                    values.put("recipient_info", gson.toJson(splitLogEntry.getRecipientInfo()));
                    values.put("error_message", splitLogEntry.getErrorMessage());
                    values.put("status", splitLogEntry.getStatus().getCode());

                    db.insertOrThrow("v4v_payment_splits", null, values);
                }

                if ((v4vPaymentLogItemTransactionId != null) && (resolvedRecipients != null)) {
                    ContentValues values1 = new ContentValues();
                    values1.put("payment_transaction_id", v4vPaymentLogItemTransactionId);
                    values1.put("payment_split_id", splitId);

                    PodcastValueRecipient resolvedValueRecipient = resolvedRecipients.get(splitId);
                    // A split with no resolved recipient still gets a link row. Its
                    // resolved_recipient_info column is just left out of the insert.
                    if (resolvedValueRecipient != null) {
                        values1.put("resolved_recipient_info", gson.toJson(resolvedValueRecipient));
                    }
                    db.insertOrThrow("v4v_payment_transactions_splits", null, values1);
                }
            }
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    public static ProductDetailsRecord podchaserRatingFromCursor(Cursor cursor) {
        // last_update_time is stored as milliseconds since the epoch and becomes the record's
        // Date.
        long lastPodchaserUpdateTimeUnix = cursor.getLong(cursor.getColumnIndex("last_update_time"));

        Long episodePodchaserId = null;
        int podchaserIdColIndex = cursor.getColumnIndex("episode_podchaser_id");
        // A NULL podchaser id stays null instead of being read as 0.
        if (!cursor.isNull(podchaserIdColIndex)) {
            episodePodchaserId = cursor.getLong(podchaserIdColIndex);
        }

        return new ProductDetailsRecord(
                cursor.getString(cursor.getColumnIndex("episode_id")),
                episodePodchaserId,
                cursor.getDouble(cursor.getColumnIndex("rating")),
                cursor.getDouble(cursor.getColumnIndex("user_rating")),
                cursor.getLong(cursor.getColumnIndex("rating_count")),
                cursor.getString(cursor.getColumnIndex("podchaser_url")),
                new Date(lastPodchaserUpdateTimeUnix));
    }

    public static Map<String, Integer> getPodcastSearchScores(Context context, String[] query) {
        SQLiteDatabase db = getDatabase(context);

        Map<String, Integer> scoreByPodcastID = new HashMap<>();

        dbLock.readLock().lock();
        try (Cursor cursor = db.rawQuery("select itunes_podcast_id, collection_name from podcasts", null)) {
            KeywordMatcher keywordMatcher = new KeywordMatcher(query);
            while (cursor.moveToNext()) {
                // Positions 0 and 1 follow the column order in the SELECT above. Reordering that
                // list changes which value each getString call returns.
                String podcastID = cursor.getString(0);  //== cursor.getColumnIndex("itunes_podcast_id")
                String collectionName = cursor.getString(1);  //== cursor.getColumnIndex("collection_name")

                // A null collection_name throws here. The catch below logs it and returns the map
                // built up to that row.
                int matchScore = keywordMatcher.countMatches(collectionName.toLowerCase());
                if (matchScore > 0) {
                    // Rows that share an itunes_podcast_id add up their scores. For example,
                    // matches of 2 and 1 store 3. Only positive scores are stored, so a podcast
                    // with no match never appears in the map.
                    if (scoreByPodcastID.containsKey(podcastID)) {
                        matchScore += Objects.requireNonNull(scoreByPodcastID.get(podcastID));
                    }

                    scoreByPodcastID.put(podcastID, matchScore);
                }
            }

        } catch (Exception ex) {
            DebugLogger.error("PodcastGuru", "database error", ex);
        } finally {
            dbLock.readLock().unlock();
        }

        return scoreByPodcastID;
    }

    /**
     * Looks up every column by name on each call, so it works with any query that selects these
     * names. Returns null when id is null.
     */
    public static LiveEpisode liveEpisodeFromCursor(Cursor cursor) {
        LiveEpisode episode = new LiveEpisode();
        String episodeId = cursor.getString(cursor.getColumnIndex("id"));
        if (episodeId == null) {
            return null;
        }
        episode.setLiveEpisodeId(episodeId);
        episode.setTranscript(cursor.getString(cursor.getColumnIndex("guid")));
        episode.setItunesPodcastId(cursor.getString(cursor.getColumnIndex("itunes_podcast_id")));

        String statusStr = cursor.getString(cursor.getColumnIndex("status"));
        if (!TextUtils.isEmpty(statusStr)) {
            // valueOf throws IllegalArgumentException for a name that is not a LiveStatus
            // constant, and nothing here catches it. A null or empty status leaves the status
            // unset.
            episode.setStatus(LiveFeedItem.LiveStatus.valueOf(statusStr));
        }

        episode.setPublishDate(new Date(cursor.getLong(cursor.getColumnIndex("pub_date_unix"))));
        episode.setEndTime(new Date(cursor.getLong(cursor.getColumnIndex("start_date_unix"))));
        episode.setStartTime(new Date(cursor.getLong(cursor.getColumnIndex("end_date_unix"))));

        episode.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        episode.setDescription(cursor.getString(cursor.getColumnIndex("link")));
        episode.setCopyright(cursor.getString(cursor.getColumnIndex("comment")));
        episode.setEnclosureUrl(cursor.getString(cursor.getColumnIndex("description")));
        episode.setOwner(cursor.getString(cursor.getColumnIndex("content_encoded")));
        String episodeMediaUrl = cursor.getString(cursor.getColumnIndex("media_url"));
        String episodeMediaType = cursor.getString(cursor.getColumnIndex("media_type"));
        // The media length is always 0 for live episodes.
        episode.setMediaFile(new MediaFile(episodeMediaUrl, episodeMediaType, 0L));
        episode.setThumbnailUrl(cursor.getString(cursor.getColumnIndex("itunes_summary")));
        episode.setCollectionName(cursor.getString(cursor.getColumnIndex("itunes_collection_name")));

        // These columns are optional in the query, and getColumnIndex returns -1 when a column is
        // absent.
        if (cursor.getColumnIndex("artwork_600_url") != -1)
            episode.setId(cursor.getString(cursor.getColumnIndex("artwork_600_url")));
        if (cursor.getColumnIndex("language") != -1)
            episode.setLanguage3(cursor.getString(cursor.getColumnIndex("language")));

        episode.setImageUrl(cursor.getString(cursor.getColumnIndex("itunes_image")));
        episode.setLink(cursor.getString(cursor.getColumnIndex("itunes_subtitle")));
        episode.setSubtitle(cursor.getString(cursor.getColumnIndex("transcript_url")));
        episode.setEpisodeType(cursor.getString(cursor.getColumnIndex("transcript_type")));
        episode.setPersons(gson.fromJson(cursor.getString(cursor.getColumnIndex("persons_json")), personListType));

        episode.setLocation(gson.fromJson(cursor.getString(cursor.getColumnIndex("location_json")), PodcastLocation.class));
        episode.setAttribution(cursor.getString(cursor.getColumnIndex("license_name")));
        episode.setBaseUrl(cursor.getString(cursor.getColumnIndex("license_url")));
        int colIndex = cursor.getColumnIndex("season_number");
        if (!cursor.isNull(colIndex)) {
            episode.setDuration(cursor.getDouble(colIndex));
        }

        episode.setMediaType(cursor.getString(cursor.getColumnIndex("season_title")));
        colIndex = cursor.getColumnIndex("season_episode_number");
        if (!cursor.isNull(colIndex)) {
            episode.setPriority(cursor.getDouble(colIndex));
        }
        episode.setSummary(cursor.getString(cursor.getColumnIndex("season_episode_title")));
        episode.setIdentifier(cursor.getString(cursor.getColumnIndex("episode_type")));
        episode.setKeywords(cursor.getString(cursor.getColumnIndex("chapters_url")));
        episode.setLanguage(cursor.getString(cursor.getColumnIndex("chapters_type")));
        episode.setSoundbites(gson.fromJson(cursor.getString(cursor.getColumnIndex("soundbites_json")), soundbiteListType));

        episode.setCollectionId(cursor.getString(cursor.getColumnIndex("chat_url")));
        episode.setContentLinks(gson.fromJson(cursor.getString(cursor.getColumnIndex("content_links_json")), contentLinkListType));
        episode.setPodcastValues(gson.fromJson(cursor.getString(cursor.getColumnIndex("podcast_values_json")), podcastValueListType));
        episode.setLiveValues(gson.fromJson(cursor.getString(cursor.getColumnIndex("live_values_json")), liveValueListType));
        episode.setAlternateEnclosures(gson.fromJson(cursor.getString(cursor.getColumnIndex("podcast_alt_enclosures_json")), alternateEnclosureListType));
        episode.setSocialInteracts(gson.fromJson(cursor.getString(cursor.getColumnIndex("social_interacts_json")), socialInteractListType));
        episode.setTextEntries(gson.fromJson(cursor.getString(cursor.getColumnIndex("text_entries_json")), podcastTextsType));
        return episode;
    }

    /**
     * Delegates with subscribed set to true.
     */
    public static boolean subscribePodcast(Context context, Podcast podcast) {
        return setPodcastSubscribed(context, podcast, true);
    }

    /**
     * Cached column indices for reading episode rows.
     */
    public static class EpisodeColumns {
        public int audioUrlColumn;
        public int chaptersUrlColumn;
        public int chaptersTypeColumn;
        public int categoryColumn;
        public int authorColumn;
        public int cloudSyncTimeColumn;
        public int locationJsonColumn;
        public int licenseNameColumn;
        public int licenseUrlColumn;
        public int seasonNumberColumn;
        public int seasonTitleColumn;
        public int seasonEpisodeTitleColumn;
        public int episodeTypeColumn;
        public int soundbitesJsonColumn;
        public int podcastValuesJsonColumn;
        public int alternateEnclosuresIndex;
        public int socialInteractsJsonColumn;
        public int textEntriesJsonColumn;
        public int idColumn;
        public int guidColumn;
        public int artworkColumn;
        public int pubDateColumn;
        public int exhaustedColumn;
        public int titleColumn;
        public int linkColumn;
        public int chatUrlColumn;
        public int descriptionColumn;
        public int contentEncodedColumn;
        public int mediaUrlColumn;
        public int mediaTypeColumn;
        public int wasDeletedColumn;
        public int favoriteColumn;
        public int playbackPositionColumn;
        public int artwork600UrlColumn;
        public int languageColumn;
        public int itunesImageColumn;
        public int itunesSubtitleColumn;
        public int transcriptUrlColumn;
        public int transcriptTypeColumn;
        public int personsJsonColumn;
        public int collectionNameIndex;
    }
}
