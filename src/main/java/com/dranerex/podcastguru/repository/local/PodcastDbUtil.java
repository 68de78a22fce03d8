package com.dranerex.podcastguru.repository.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranerex.kitchensink.audio.MediaFile;
import com.dranerex.kitchensink.syndication.AlternateEnclosure;
import com.dranerex.kitchensink.syndication.ContentLink;
import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.kitchensink.syndication.LiveFeedItem;
import com.dranerex.kitchensink.syndication.PodcastLiveValue;
import com.dranerex.kitchensink.syndication.PodcastLocation;
import com.dranerex.kitchensink.syndication.PodcastPerson;
import com.dranerex.kitchensink.syndication.PodcastSocialInteract;
import com.dranerex.kitchensink.syndication.PodcastText;
import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.kitchensink.syndication.PodcastValueRecipient;
import com.dranerex.kitchensink.syndication.Podroll;
import com.dranerex.kitchensink.syndication.RemoteItem;
import com.dranerex.kitchensink.syndication.Soundbite;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.LiveEpisode;
import com.dranerex.podcastguru.model.Podcast;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;
import unnamed.AppComponents;
import unnamed.CloudPodcastTag;
import unnamed.DebugLogger;
import unnamed.EpisodeState;
import unnamed.KeywordMatcher;
import unnamed.OfflineEpisodeRepository;
import unnamed.PendingDownload;
import unnamed.PodcastDatabaseHelper;
import unnamed.PodcastRating;
import unnamed.PodcastTag;
import unnamed.PodcastTagKey;
import unnamed.ProductDetailsRecord;
import unnamed.SortOrder;
import unnamed.V4VPaymentLog;
import unnamed.V4VPaymentLogItems;
import unnamed.V4VPendingStreamPayment;
import unnamed.V4vPaymentLogSummary;
import unnamed.V4vSplitLogEntry;
import unnamed.V4vSplitStatus;
import unnamed.V4vSubPaymentLogEntry;

/**
 * Database util class. Stores podcast info (downloads, subscriptions etc.)
 * Has only static members and is abstract, so it is not instantiated. Every method takes dbLock
 * itself, so callers must not already hold the read lock when calling a writer: a
 * ReentrantReadWriteLock cannot upgrade a read lock.
 */
public abstract class PodcastDbUtil {
    /**
     * The single lock that orders database access in this class: queries hold the read lock so
     * they can run side by side, changes hold the write lock so they run alone. A
     * ReentrantReadWriteLock lets the thread holding the write lock also take the read lock, which
     * is why writers such as updatePodcast, removeOutdatedEpisodes, upsertEpisodes and
     * saveLiveEpisodes can call reader methods while still holding the write lock.
     */
    public static final ReadWriteLock dbLock = new ReentrantReadWriteLock();
    /**
     * The shared connection, assigned in getDatabase; methods obtain it through getDatabase rather
     * than reading this field, so a connection that has been closed is replaced before it is used.
     */
    public static SQLiteDatabase database;
    /**
     * One Gson instance serves every JSON column in this class, both when the *_json columns are
     * written and when they are parsed back.
     */
    public static final Gson gson = new Gson();
    /**
     * Type tokens keep the element type of a generic list, which Java erases at runtime; without
     * one, gson.fromJson would build a list of generic maps instead of Soundbite objects. This
     * token covers soundbites_json on episodes and live episodes.
     */
    public static final Type soundbiteListType = new TypeToken<List<Soundbite>>() {
    }.getType();
    /**
     * Used for podcast_values_json on podcasts, episodes and live episodes, and by
     * updatePodcastValues.
     */
    public static final Type podcastValueListType = new TypeToken<List<PodcastValue>>() {
    }.getType();
    /**
     * Used only for live_values_json, which live episodes alone store.
     */
    public static final Type liveValueListType = new TypeToken<List<PodcastLiveValue>>() {
    }.getType();
    /**
     * Used for persons_json on podcasts, episodes and live episodes.
     */
    public static final Type personListType = new TypeToken<List<PodcastPerson>>() {
    }.getType();
    /**
     * Used for content_links_json, which live episodes alone store.
     */
    public static final Type contentLinkListType = new TypeToken<List<ContentLink>>() {
    }.getType();
    /**
     * Used for podcast_alt_enclosures_json on episodes and live episodes.
     */
    public static final Type alternateEnclosureListType = new TypeToken<List<AlternateEnclosure>>() {
    }.getType();
    /**
     * Used for social_interacts_json on podcasts, episodes and live episodes.
     */
    public static final Type socialInteractListType = new TypeToken<List<PodcastSocialInteract>>() {
    }.getType();
    /**
     * Used for text_entries_json on podcasts, episodes and live episodes.
     */
    public static final Type podcastTextsType = new TypeToken<List<PodcastText>>() {
    }.getType();

    // Column indexes of an episode cursor, resolved once per query
    public static class EpisodeColumns {
        /**
         * Each field holds a result of Cursor.getColumnIndex filled in by readColumnIndexes, so a
         * column the query did not select holds -1. episodeFromCursor tests for -1 only on
         * exhausted, playback_position, artwork_600_url and language; every other index is read
         * without that check.
         */
        public int locationJsonColumn, licenseNameColumn, licenseUrlColumn, seasonNumberColumn,
                seasonTitleColumn, seasonEpisodeNumberColumn, seasonEpisodeTitleColumn,
                episodeTypeColumn, chaptersUrlColumn, chaptersTypeColumn, soundbitesJsonColumn,
                podcastValuesJsonColumn, alternateEnclosuresIndex, socialInteractsJsonColumn,
                textEntriesJsonColumn, idColumn, guidColumn, podcastIdColumn, pubDateColumn,
                exhaustedColumn, titleColumn, linkColumn, commentColumn, descriptionColumn,
                contentEncodedColumn, mediaUrlColumn, mediaSizeColumn, mediaTypeColumn,
                summaryColumn, durationColumn, deletedColumn, favoritedColumn, collectionNameIndex,
                playbackPositionColumn, artwork600UrlColumn, languageColumn, itunesImageColumn,
                subtitleColumn, transcriptUrlColumn, transcriptTypeColumn, personsJsonColumn;
    }

    /**
     * Builds the values saveLiveEpisodes uses to update an existing live_episodes row. Unlike
     * liveEpisodeToValues it leaves out id, guid and itunes_podcast_id, so an update rewrites the
     * content of the row but not its identity. Dates are stored as epoch milliseconds, and a null
     * date becomes SQL NULL.
     */
    public static ContentValues toContentValues(LiveEpisode episode) {
        ContentValues contentValues = new ContentValues();
        // The status enum is stored by name, so liveEpisodeFromCursor can turn it back with
        // LiveStatus.valueOf and the literal 'LIVE' in getLiveNowPodcastIds and
        // getCurrentLiveEpisodes matches it.
        contentValues.put("status", episode.getStatus() != null ? episode.getStatus().name() : null);
        contentValues.put("pub_date_unix", episode.getPublishDate() == null ? null :
                episode.getPublishDate().getTime());
        contentValues.put("start_date_unix", episode.getStartTime() == null ? null :
                episode.getStartTime().getTime());
        contentValues.put("end_date_unix", episode.getEndTime() == null ? null :
                episode.getEndTime().getTime());
        contentValues.put("title", episode.getTitle());
        contentValues.put("link", episode.getLink());
        contentValues.put("comment", episode.getComments());
        contentValues.put("description", episode.getDescription());
        contentValues.put("content_encoded", episode.getContentEncoded());
        // The enclosure is dereferenced without a null check, so the episode passed in must have
        // one.
        MediaFile enclosure = episode.getEnclosure();
        contentValues.put("media_url", enclosure.getUrl());
        contentValues.put("media_type", enclosure.getMimeType());
        contentValues.put("itunes_summary", episode.getItunesSummary());
        contentValues.put("itunes_collection_name", episode.getCollectionName());
        contentValues.put("itunes_image", episode.getItunesImage());
        contentValues.put("itunes_subtitle", episode.getItunesSubTitle());
        contentValues.put("transcript_url", episode.getTranscriptUrl());
        contentValues.put("transcript_type", episode.getTranscriptType());
        // A null list is stored as SQL NULL rather than "[]" and reads back as null through
        // gson.fromJson, while an empty list is stored as "[]" and reads back as an empty list.
        contentValues.put("persons_json", episode.getContributors() == null ? null :
                gson.toJson(episode.getContributors(), personListType));
        // The location is a single object, so no Type token is needed and Gson serializes it by
        // its runtime class.
        contentValues.put("location_json", episode.getLocation() == null ? null :
                gson.toJson(episode.getLocation()));
        contentValues.put("license_name", episode.getLicenseName());
        contentValues.put("license_url", episode.getLicenseUrl());
        contentValues.put("season_number", episode.getSeasonNumber());
        contentValues.put("season_title", episode.getSeasonTitle());
        contentValues.put("season_episode_number", episode.getSeasonEpisodeNumber());
        contentValues.put("season_episode_title", episode.getSeasonEpisodeTitle());
        contentValues.put("episode_type", episode.getEpisodeType());
        contentValues.put("chapters_url", episode.getChaptersUrl());
        contentValues.put("chapters_type", episode.getChaptersType());
        contentValues.put("soundbites_json", episode.getSoundbites() == null ? null :
                gson.toJson(episode.getSoundbites(), soundbiteListType));
        contentValues.put("content_links_json", episode.getContentLinks() == null ? null :
                gson.toJson(episode.getContentLinks(), contentLinkListType));
        contentValues.put("chat_url", episode.getChatUrl());
        contentValues.put("podcast_values_json", episode.getPodcastValues() == null ? null :
                gson.toJson(episode.getPodcastValues(), podcastValueListType));
        contentValues.put("live_values_json", episode.getLiveValues() == null ? null :
                gson.toJson(episode.getLiveValues(), liveValueListType));
        contentValues.put("podcast_alt_enclosures_json", episode.getAlternateEnclosures() == null ?
                null : gson.toJson(episode.getAlternateEnclosures(), alternateEnclosureListType));
        contentValues.put("social_interacts_json", episode.getSocialInteracts() == null ? null :
                gson.toJson(episode.getSocialInteracts(), socialInteractListType));
        contentValues.put("text_entries_json", episode.getTextEntries() == null ? null :
                gson.toJson(episode.getTextEntries(), podcastTextsType));
        return contentValues;
    }

    /**
     * Finds the podcast that owns an id from either the episodes or the live_episodes table. UNION
     * merges the two lookups and drops duplicate podcast rows, and the trailing LIMIT 1 applies to
     * the whole compound query. Returns null when neither table holds the id or when the query
     * fails.
     */
    public static Podcast findPodcastByEpisodeId(Context context, String episodeId) {
        SQLiteDatabase db = getDatabase(context);
        dbLock.readLock().lock();

        try (Cursor cursor = db.rawQuery("select podcasts.* FROM podcasts INNER JOIN episodes ON podcasts.itunes_podcast_id = episodes.itunes_podcast_id WHERE episodes.id = ? " +
                "UNION select podcasts.* FROM podcasts INNER JOIN live_episodes ON podcasts.itunes_podcast_id = live_episodes.itunes_podcast_id WHERE live_episodes.id = ? " +
                " LIMIT 1", new String[]{episodeId, episodeId})) {
            if (cursor.moveToFirst()) {
                // cursorToPodcast looks columns up by name, which works here because the query
                // selects podcasts.* and nothing else.
                return cursorToPodcast(cursor);
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.readLock().unlock();
        }

        return null;
    }

    /**
     * Counts, per subscribed podcast, the episodes published at or after unixDate that are neither
     * finished nor started. The LEFT JOIN keeps episodes with no episode_states row; their
     * exhausted and playback_position are then NULL and pass both filters. Example: a podcast with
     * three such episodes, one exhausted and one at position 1200, maps to 1, and a podcast with
     * none of them is absent from the map.
     */
    public static Map<String, Integer> countRecentEpisodesByPodcast(Context context, long unixDate) {
        Map<String, Integer> episodeCountMap = new HashMap<>();
        SQLiteDatabase db = getDatabase(context);
        dbLock.readLock().lock();

        try (Cursor cursor = db.rawQuery(
                "SELECT episodes.itunes_podcast_id, count(*) as count FROM episodes " +
                        "INNER JOIN podcasts ON episodes.itunes_podcast_id = podcasts.itunes_podcast_id " +
                        "LEFT JOIN episode_states ON episodes.id = episode_states.episode_id " +
                        "WHERE podcasts.is_subscribed = 1 AND pub_date_unix >= ? " +
                        "AND ( exhausted IS NULL OR exhausted = 0 ) " +
                        "AND ( playback_position IS NULL OR playback_position = 0 ) " +
                        "GROUP BY episodes.itunes_podcast_id",
                new String[]{Long.toString(unixDate)})) {
            while (cursor.moveToNext()) {
                // Column 0 is the podcast id and column 1 the per-podcast count produced by the
                // GROUP BY.
                episodeCountMap.put(cursor.getString(0), cursor.getInt(1));
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.readLock().unlock();
        }

        return episodeCountMap;
    }

    public static List<PodcastTag> loadPodcastTags(Context context,
                                                   List<PodcastTagKey> podcastTagKeys) {
        List<PodcastTag> podcastTags = new ArrayList<>();
        SQLiteDatabase db = getDatabase(context);
        dbLock.readLock().lock();

        try {
            // Each key binds two parameters, so 499 keys per chunk keep a statement at 998
            // parameters, just under 999. Example: 1000 keys become chunks of 499, 499 and 2, each
            // run as its own query.
            List<List<PodcastTagKey>> sublists = Lists.partition(podcastTagKeys, 499);
            for (List<PodcastTagKey> sublist : sublists) {
                // Values alternate lower-case tag name then podcast id, matching the order of the
                // (tag_name_lower, itunes_podcast_id) row value and of the two placeholders in
                // each "SELECT ?, ?".
                List<String> keys = new ArrayList<>(sublist.size() * 2);
                for (PodcastTagKey k : sublist) {
                    keys.add(k.getTagNameLower());
                    keys.add(k.getItunesPodcastId());
                }

                // The IN list is a UNION of one-row SELECTs, one per key; for two keys the clause
                // reads "(tag_name_lower, itunes_podcast_id) IN (SELECT ?, ? UNION SELECT ?, ?)".
                // Soft-deleted tags are returned too, flagged through is_deleted.
                try (Cursor cursor = db.query("podcast_tags",
                        new String[]{"itunes_podcast_id", "tag_name", "is_deleted",
                                "last_update_time", "cloud_sync_time"}, "(tag_name_lower, " +
                                "itunes_podcast_id) IN (" + TextUtils.join(" UNION ",
                                Collections.nCopies(sublist.size(), "SELECT ?, ?")) + ")",
                        keys.toArray(new String[0]), null, null, null)) {
                    while (cursor.moveToNext()) {
                        String podcastId = cursor.getString(0);
                        String name = cursor.getString(1);
                        // A NULL is_deleted reads as 0 and so counts as not deleted.
                        boolean deleted = cursor.getInt(2) != 0;
                        long lastUpdate = cursor.getLong(3);
                        long cloudSync = cursor.getLong(4);
                        podcastTags.add(new PodcastTag(podcastId, name, lastUpdate, cloudSync,
                                deleted));
                    }
                } catch (Exception e) {
                    // A failed chunk is only logged; tags already read from other chunks are still
                    // returned, so the list can be partial.
                    DebugLogger.error("PodcastGuru", "database error", e);
                }
            }
        } finally {
            dbLock.readLock().unlock();
        }

        return podcastTags;
    }

    /**
     * Returns the first episode whose guid matches, with its podcast's artwork_600_url and its
     * playback state, or null. The INNER JOIN drops episodes whose podcast row is gone and the
     * LEFT JOIN keeps episodes that have no state row. When several podcasts hold the same guid,
     * which one comes back depends on SQLite's row order; loadEpisodeByPodcastAndGuid narrows the
     * match by podcast.
     */
    public static Episode loadEpisodeByGuid(Context context, String guid) {
        SQLiteDatabase db = getDatabase(context);
        dbLock.readLock().lock();

        try (Cursor cursor = db.rawQuery("SELECT episodes.*, podcasts.artwork_600_url, " +
                "playback_position, exhausted FROM episodes INNER JOIN podcasts ON episodes." +
                "itunes_podcast_id = podcasts.itunes_podcast_id LEFT JOIN episode_states ON " +
                "episodes.id = episode_states.episode_id WHERE episodes.guid = ?",
                new String[]{guid})) {
            if (cursor.moveToNext()) {
                // Column indexes are resolved right here because only one row is read.
                return episodeFromCursor(cursor, readColumnIndexes(cursor));
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.readLock().unlock();
        }

        return null;
    }

    /**
     * Builds summaries of the newest payments, at most limit of them, each with the number of its
     * split rows and how many of those succeeded. The LEFT JOIN on splits yields one row per
     * split, so GROUP BY folds them back into one row per payment; COUNT(v4v_payment_splits.id)
     * skips the NULL of a payment without splits and gives 0, and the CASE counts only rows whose
     * status equals the bound success code. Example: a payment with three splits, two of them
     * successful, yields split count 3 and success count 2.
     */
    public static List<V4vPaymentLogSummary> loadRecentV4vLogs(Context context, int limit) {
        SQLiteDatabase db = getDatabase(context);
        List<V4vPaymentLogSummary> paymentSummaries = new ArrayList<>();
        String query = "SELECT v4v_payments.id, payment_time, v4v_payments.amount, podcast_id, podcast_title, " +
                "episode_id, episode_title, is_stream_payment, is_time_split, payment_last_update_time, " +
                "podcasts.artwork_600_url, podcasts.feed_artwork_url, episodes.itunes_image, " +
                "podcasts.artist_name, v4v_payments.message, v4v_payments.playback_position, " +
                "is_successful_legacy, COUNT(v4v_payment_splits.id), COUNT(CASE WHEN v4v_payment_" +
                "splits.status = ? THEN 1 END) FROM v4v_payments LEFT JOIN podcasts ON " +
                "v4v_payments.podcast_id = podcasts.itunes_podcast_id LEFT JOIN episodes ON v4v_" +
                "payments.episode_id = episodes.id LEFT JOIN v4v_payment_splits ON v4v_payments." +
                "id = v4v_payment_splits.payment_id GROUP BY v4v_payments.id ORDER BY payment_" +
                "time DESC LIMIT " + limit;
        // The success code fills the single ? in the query, while limit, an int, is concatenated
        // into the LIMIT clause.
        int successCode = V4vSplitStatus.SUCCESS.getCode();

        dbLock.readLock().lock();
        try (Cursor cursor = db.rawQuery(query, new String[]{ String.valueOf(successCode)})) {
            while (cursor.moveToNext()) {
                // Artwork falls back from the podcast's artwork_600_url to its feed_artwork_url;
                // with the LEFT JOIN both are NULL when the podcast row no longer exists.
                String artwork = cursor.getString(10);
                if (artwork == null) {
                    artwork = cursor.getString(11);
                }
                // Columns are read by position, so this argument order and the SELECT list must
                // stay aligned; a NULL playback_position becomes null, and is_successful_legacy
                // counts as true only above 0.
                V4VPaymentLog paymentLog = new V4VPaymentLog(cursor.getString(0), new Date(cursor
                        .getLong(1)), cursor.getInt(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6),
                        cursor.getInt(7) != 0, cursor.getInt(8) != 0, cursor.getLong(9),
                        artwork, cursor.getString(12), cursor.getString(13),
                        cursor.getString(14), cursor.isNull(15) ? null : cursor.getLong(15),
                        cursor.getInt(16) > 0);
                int splitCount = cursor.getInt(17);
                int successCount = cursor.getInt(18);
                paymentSummaries.add(new V4vPaymentLogSummary(paymentLog, splitCount, successCount));
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "loadRecentV4VLogs database error", e);
        } finally {
            dbLock.readLock().unlock();
        }

        return paymentSummaries;
    }

    /**
     * Same columns and joins as loadEpisodeByGuid, but the podcast id narrows the match to one
     * feed, so a guid shared by several podcasts resolves to this podcast's episode. Returns null
     * when nothing matches or the query fails.
     */
    public static Episode loadEpisodeByPodcastAndGuid(Context context, String itunesPodcastId, String guid) {
        SQLiteDatabase db = getDatabase(context);
        dbLock.readLock().lock();

        try (Cursor cursor = db.rawQuery("SELECT episodes.*, podcasts.artwork_600_url, " +
                        "playback_position, exhausted FROM episodes INNER JOIN podcasts ON episodes." +
                        "itunes_podcast_id = podcasts.itunes_podcast_id " +
                        "LEFT JOIN episode_states ON episodes.id = episode_states.episode_id " +
                        "WHERE episodes.itunes_podcast_id = ? AND episodes.guid = ?",
                new String[]{itunesPodcastId, guid})) {
            if (cursor.moveToNext()) {
                return episodeFromCursor(cursor, readColumnIndexes(cursor));
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.readLock().unlock();
        }
        return null;
    }

    /**
     * Loads every split row of one payment in SQLite's row order. recipient_info holds the JSON
     * written by saveV4VSplitLogEntry and saveV4VTransactionSplitEntries, and status holds the
     * code that V4vSplitStatus.fromCode maps back to the enum.
     */
    public static List<V4vSplitLogEntry> loadV4vSplitLogEntries(Context context, String paymentLogId) {
        SQLiteDatabase db = getDatabase(context);
        List<V4vSplitLogEntry> logList = new ArrayList<>();
        dbLock.readLock().lock();

        try (Cursor cursor = db.query("v4v_payment_splits", new String[]{"id", "amount", "recipient_info", "error_message", "status"},
                "payment_id = ?", new String[]{paymentLogId}, null, null, null)) {
            while (cursor.moveToNext()) {
                String splitId = cursor.getString(0);
                int amount = cursor.getInt(1);
                PodcastValueRecipient recipient = gson.fromJson(cursor.getString(2), PodcastValueRecipient.class);
                String errorMsg = cursor.getString(3);
                V4vSplitStatus status = V4vSplitStatus.fromCode(cursor.getInt(4));
                logList.add(new V4vSplitLogEntry(splitId, paymentLogId, amount, recipient, errorMsg, status));
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "loadV4VSplitLogEntries database error", e);
        } finally {
            dbLock.readLock().unlock();
        }
        return logList;
    }

    /**
     * Resolves each episode column name to its index once per cursor, so the row loops avoid a
     * name lookup for every column of every row. Names are matched without a table prefix, so a
     * joined column such as artwork_600_url or language is found whichever table supplied it.
     */
    public static EpisodeColumns readColumnIndexes(Cursor cursor) {
        EpisodeColumns episodeColumns = new EpisodeColumns();
        episodeColumns.idColumn = cursor.getColumnIndex("id");
        episodeColumns.guidColumn = cursor.getColumnIndex("guid");
        episodeColumns.podcastIdColumn = cursor.getColumnIndex("itunes_podcast_id");
        episodeColumns.pubDateColumn = cursor.getColumnIndex("pub_date_unix");
        episodeColumns.exhaustedColumn = cursor.getColumnIndex("exhausted");
        episodeColumns.titleColumn = cursor.getColumnIndex("title");
        episodeColumns.linkColumn = cursor.getColumnIndex("link");
        episodeColumns.commentColumn = cursor.getColumnIndex("comment");
        episodeColumns.descriptionColumn = cursor.getColumnIndex("description");
        episodeColumns.contentEncodedColumn = cursor.getColumnIndex("content_encoded");
        episodeColumns.mediaUrlColumn = cursor.getColumnIndex("media_url");
        episodeColumns.mediaSizeColumn = cursor.getColumnIndex("media_size");
        episodeColumns.mediaTypeColumn = cursor.getColumnIndex("media_type");
        episodeColumns.summaryColumn = cursor.getColumnIndex("itunes_summary");
        episodeColumns.durationColumn = cursor.getColumnIndex("itunes_duration");
        episodeColumns.deletedColumn = cursor.getColumnIndex("deleted");
        episodeColumns.favoritedColumn = cursor.getColumnIndex("favorited");
        episodeColumns.collectionNameIndex = cursor.getColumnIndex("itunes_collection_name");
        episodeColumns.playbackPositionColumn = cursor.getColumnIndex("playback_position");
        episodeColumns.artwork600UrlColumn = cursor.getColumnIndex("artwork_600_url");
        episodeColumns.languageColumn = cursor.getColumnIndex("language");
        episodeColumns.itunesImageColumn = cursor.getColumnIndex("itunes_image");
        episodeColumns.subtitleColumn = cursor.getColumnIndex("itunes_subtitle");
        episodeColumns.transcriptUrlColumn = cursor.getColumnIndex("transcript_url");
        episodeColumns.transcriptTypeColumn = cursor.getColumnIndex("transcript_type");
        episodeColumns.personsJsonColumn = cursor.getColumnIndex("persons_json");
        episodeColumns.locationJsonColumn = cursor.getColumnIndex("location_json");
        episodeColumns.licenseNameColumn = cursor.getColumnIndex("license_name");
        episodeColumns.licenseUrlColumn = cursor.getColumnIndex("license_url");
        episodeColumns.seasonNumberColumn = cursor.getColumnIndex("season_number");
        episodeColumns.seasonTitleColumn = cursor.getColumnIndex("season_title");
        episodeColumns.seasonEpisodeNumberColumn = cursor.getColumnIndex("season_episode_number");
        episodeColumns.seasonEpisodeTitleColumn = cursor.getColumnIndex("season_episode_title");
        episodeColumns.episodeTypeColumn = cursor.getColumnIndex("episode_type");
        episodeColumns.chaptersUrlColumn = cursor.getColumnIndex("chapters_url");
        episodeColumns.chaptersTypeColumn = cursor.getColumnIndex("chapters_type");
        episodeColumns.soundbitesJsonColumn = cursor.getColumnIndex("soundbites_json");
        episodeColumns.podcastValuesJsonColumn = cursor.getColumnIndex("podcast_values_json");
        episodeColumns.alternateEnclosuresIndex = cursor.getColumnIndex("podcast_alt_enclosures_json");
        episodeColumns.socialInteractsJsonColumn = cursor.getColumnIndex("social_interacts_json");
        episodeColumns.textEntriesJsonColumn = cursor.getColumnIndex("text_entries_json");
        return episodeColumns;
    }

    /**
     * Reads the sub-payment rows that share one main payment guid; is_successful counts as true
     * above 0, and a guid with no rows gives an empty list.
     */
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
        return result;
    }

    /**
     * Selects every column so podchaserRatingFromCursor can look them up by name; only the first
     * row is used, and null means no stored rating or a failed query.
     */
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

    /**
     * Marks every stored episode of a podcast as finished in two steps under the write lock. The
     * INSERT OR IGNORE adds state rows for episodes that have none, and the UPDATE then sets
     * exhausted and its time on each state row of the podcast's episodes. Both steps use the same
     * now but run without a transaction, so a failure in the first step is logged and the second
     * still runs.
     */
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
                // OR IGNORE skips any row whose insert would break a constraint instead of failing
                // the whole statement; the update below reaches the rows that were skipped.
                String insertStatement = "INSERT OR IGNORE INTO episode_states ( episode_id, exhausted, exhausted_update_time )" +
                        "SELECT id, 1, ? from episodes where itunes_podcast_id = ? ";
                try (Cursor cursor = db.rawQuery(insertStatement,
                        new String[]{
                                String.valueOf(now),
                                podcastId
                        })) {
                    // rawQuery only prepares the statement and SQLite runs it when the cursor is
                    // first moved, so without this moveToFirst the INSERT would not execute.
                    cursor.moveToFirst();
                }
            } catch (Exception e) {
                DebugLogger.error("PodcastGuru", "database error", e);
            }
            try {
                // The EXISTS subquery reaches the state rows through the episodes table, limiting
                // the update to states whose episode belongs to podcastId.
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

    /**
     * Loads a podcast's episodes with artwork and playback state. NEWEST_FIRST and OLDEST_FIRST
     * sort by pub_date_unix, any other order adds no ORDER BY, and a limit of 0 or less adds no
     * LIMIT. Example: NEWEST_FIRST with limit 20 appends "ORDER BY pub_date_unix DESC LIMIT 20" to
     * the WHERE clause.
     */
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
        if (limit > 0) {
            orderBy += new StringBuilder().append(" LIMIT ").append(limit).toString();
        }
        String query = sql + orderBy;
        dbLock.readLock().lock();
        try {
            try (Cursor cursor = db.rawQuery(query, new String[]{podcastId})) {
                // Indexes are resolved once before the loop and reused for every row.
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
                // enlargeCursorWindow returns true only when it raised the window size, and once
                // the size is 10 MB it returns false, so the retries stop there. The recursive
                // call takes the read lock again, which the reentrant lock allows, and releases it
                // in its own finally; rows read before the failure are dropped.
                if (enlargeCursorWindow()) {
                    return getEpisodes(context, podcastId, sortOrder, limit); // retry recursively
                }
            }
        } finally {
            dbLock.readLock().unlock();
        }
        return list;
    }

    /**
     * Queues episodes for download in a single transaction: either every id is written or, after
     * any failure, none is. priority is stored in the download_attempts column and isAutomatic in
     * is_auto_download as 1 or 0. replace inserts a row, or removes a row that conflicts on a
     * unique key and inserts the new one in its place.
     */
    public static void markEpisodesForDownload(Context context, List<String> ids, boolean isAutomatic, int priority) {
        SQLiteDatabase db = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            db.beginTransaction();
            ContentValues dbValues = new ContentValues();
            dbValues.put("is_auto_download", isAutomatic ? 1 : 0);
            dbValues.put("download_attempts", priority);
            for (String id : ids) {
                // One ContentValues is reused; only episode_id changes per loop, while the other
                // two columns are the same for every id.
                dbValues.put("episode_id", id);
                db.replace("downloading", null, dbValues);
            }
            // Without this call endTransaction rolls back, which is how a failure part-way through
            // undoes the rows already written.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "markEpisodesForDownload failed", e);
        } finally {
            try {
                // endTransaction sits in its own try so the write lock is still released by the
                // inner finally even if ending the transaction throws.
                db.endTransaction();
            } catch (Exception e) {
                DebugLogger.error("PodcastGuru", "markEpisodesForDownload: endTransaction failed", e);
            } finally {
                dbLock.writeLock().unlock();
            }
        }
    }

    /**
     * Returns ids of a podcast's episodes published strictly after lastEpisodeTime that are not in
     * knownIds; lastEpisodeTime must not be null, and the exclusion happens in Java after the
     * query. Example: knownIds {a} with stored episodes a and b both newer than the time yields
     * [b]. removeOutdatedEpisodes calls this while holding the write lock.
     */
    public static List<String> getNewEpisodeIds(Context context, String podcastId, Set<String> knownIds, java.util.Date lastEpisodeTime) {
        SQLiteDatabase db = getDatabase(context);
        List<String> result = new ArrayList<>();
        dbLock.readLock().lock();
        try {
            String query = "SELECT id FROM episodes WHERE itunes_podcast_id = ? AND pub_date_unix > ?";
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
                // Same single-retry pattern as getEpisodes: the window is enlarged and the whole
                // query runs again.
                if (enlargeCursorWindow()) {
                    return getNewEpisodeIds(context, podcastId, knownIds, lastEpisodeTime); // retry recursively
                }
            }
        } finally {
            dbLock.readLock().unlock();
        }
        return result;
    }

    /**
     * Deletes episode rows by id and returns how many were deleted. A null or empty list returns 0
     * without touching the database, which also avoids building an empty IN list. State and
     * download rows of those episodes are left as they are.
     */
    public static int removeEpisodes(Context context, List<String> episodeIds) {
        if (episodeIds == null || episodeIds.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            // Example: three ids build "id IN (?,?,?)" with the ids bound in order.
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

    /**
     * Loads episodes of subscribed podcasts published at or after timestamp, sorted by
     * pub_date_unix. The order keyword comes from a boolean, so only DESC or ASC reaches the SQL
     * text.
     */
    public static List<Episode> getSubscribedEpisodesSince(Context context,
                                                           long timestamp,
                                                           boolean descending) {
        List<Episode> list = new ArrayList<>();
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

    /**
     * Deletes stored episodes that have dropped out of their feed. For each podcast in
     * validEpisodes it finds the oldest valid publish date, then removes that podcast's stored
     * episodes published after it that are not in the valid set, together with their state and
     * download rows; episodes at or before that date are kept. Example: valid publish times 500
     * and 900 with stored episodes at 300, 700 and 900 remove only 700. Returns the number of
     * episode rows deleted.
     */
    public static int removeOutdatedEpisodes(Context context, List<Episode> validEpisodes) {
        if (validEpisodes == null || validEpisodes.isEmpty()) {
            return 0;
        }

        SQLiteDatabase db = getDatabase(context);
        Set<String> validEpisodesSet = new HashSet<>(validEpisodes.size());
        HashMap<String, Date> podcastOldestEpisodeDateMap = new HashMap<>();
        int totalRemoved = 0;

        for (Episode episode : validEpisodes) {
            validEpisodesSet.add(episode.getEpisodeId());

            Date oldestEpisodeDate = podcastOldestEpisodeDateMap.get(episode.getPodcastId());
            // Keeps the earliest publish date per podcast; the first episode seen for a podcast
            // sets it, and getPublishDate must not be null because before() is called on it.
            if (oldestEpisodeDate == null || episode.getPublishDate().before(oldestEpisodeDate)) {
                podcastOldestEpisodeDateMap.put(episode.getPodcastId(), episode.getPublishDate());
            }
        }

        dbLock.writeLock().lock();
        try {
            for (String podcastId : podcastOldestEpisodeDateMap.keySet()) {
                // getNewEpisodeIds takes the read lock while this thread holds the write lock,
                // which a ReentrantReadWriteLock allows.
                List<String> outdatedEpisodes = getNewEpisodeIds(context, podcastId,
                        validEpisodesSet,
                        podcastOldestEpisodeDateMap.get(podcastId));
                for (String episodeToRemove : outdatedEpisodes) {
                    // Each id is deleted in its own try without a transaction, so one failure is
                    // logged, the rest continue, and rows already deleted stay deleted.
                    try {
                        int numRemoved = db.delete("episodes", "id = ?", new String[]{episodeToRemove});
                        if (numRemoved > 0) {
                            totalRemoved++;
                        }
                        // State and download rows are removed even when the episodes delete found
                        // no row, and these deletes do not count toward the total.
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

    /**
     * Loads a podcast's live episodes with its artwork, sorted by start time for NEWEST_FIRST or
     * OLDEST_FIRST and unordered otherwise. Rows are mapped by liveEpisodeFromCursor, which looks
     * each column up by name.
     */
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
                // Same single-retry pattern as getEpisodes.
                if (enlargeCursorWindow()) {
                    return getLiveEpisodes(context, podcastId, sortOrder); // retry recursively
                }
            }
        } finally {
            dbLock.readLock().unlock();
        }
        return list;
    }

    /**
     * For every id in allPodcastIds, deletes that podcast's live episodes that are not in
     * liveEpisodes. A podcast in allPodcastIds with no live episode in the list gets an empty NOT
     * IN list, which SQLite accepts, so all of its live episodes are deleted. Podcasts that appear
     * only in liveEpisodes are not touched. A null liveEpisodes returns 0 and deletes nothing,
     * while an empty list clears every listed podcast.
     */
    public static int removeOutdatedLiveEpisodes(Context context,
                                                 List<LiveEpisode> liveEpisodes,
                                                 List<String> allPodcastIds) {

        if (liveEpisodes == null) {
            return 0;
        }

        SQLiteDatabase db = getDatabase(context);
        HashMap<String, List<String>> validEpisodesForPodcastMap = new HashMap<>();
        int numRemovedEpisodes = 0;

        // Groups the valid episode ids by podcast; computeIfAbsent creates a podcast's list the
        // first time that podcast is seen.
        for (LiveEpisode liveEpisode : liveEpisodes) {
            List<String> podcastEpisodes = validEpisodesForPodcastMap.computeIfAbsent(
                    liveEpisode.getPodcastId(),
                    podcastId -> new ArrayList<>());
            podcastEpisodes.add(liveEpisode.getEpisodeId());
        }

        dbLock.writeLock().lock();
        try {
            for (String podcastId : allPodcastIds) {
                try {
                    // For a podcast with no valid episodes this creates an empty list, which
                    // builds "id NOT IN ()".
                    List<String> podcastEpisodes = validEpisodesForPodcastMap.computeIfAbsent(
                            podcastId,
                            id -> new ArrayList<>());
                    // Execute a query like:
                    // 'DELETE from live_episodes where id NOT IN (..) AND itunes_podcast_id = ?'
                    // in order to delete all episodes from the podcast that aren't in the
                    // 'valid episodes' list.
                    String sql = "id NOT IN (" + TextUtils.join(",", Collections.nCopies(podcastEpisodes.size(), "?"))
                            + ") AND itunes_podcast_id = ?";
                    // Example: valid ids x and y for podcast P build "id NOT IN (?,?) AND
                    // itunes_podcast_id = ?" with arguments [x, y, P].
                    String[] args = new String[podcastEpisodes.size() + 1]; // add 1 for podcastId argument
                    // toArray fills the given array when it is large enough, so the ids land in
                    // the first slots and the last slot stays free for the podcast id.
                    podcastEpisodes.toArray(args);
                    args[podcastEpisodes.size()] = podcastId;

                    // Each podcast's delete runs in its own try, so a failure for one podcast is
                    // logged and the others still run.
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

    /**
     * Returns the podcasts that have a live episode with status LIVE whose start time is at or
     * before now and whose end time is at or after now. One timestamp string is bound to both
     * placeholders, so both bounds use the same instant, and rows with a NULL start or end time
     * never match.
     */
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

    /**
     * Deletes pending stream payments whose last update is older than timeoutMillis. Example:
     * timeoutMillis 3,600,000 at now = 10,000,000 deletes rows with last_update_time below
     * 6,400,000. The inner try logs a failure and the outer finally still releases the lock.
     */
    public static void removeOutdatedPendingV4VPayments(Context context, long timeoutMillis) {

        SQLiteDatabase db = getDatabase(context);

        dbLock.writeLock().lock();
        try {
            try {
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

    /**
     * Returns a podcast's newest episode by pub_date_unix together with its playback state, or
     * null. Both queries inner-join podcasts, so nothing comes back when the podcast row is gone.
     * On older releases the self-join keeps every episode tied for the newest time and LIMIT 1
     * picks one of them.
     */
    public static Episode getLatestEpisode(Context context,
                                           String podcastId) {

        String query;
        SQLiteDatabase db = getDatabase(context);
        // ROW_NUMBER() OVER is a window function, which the SQLite bundled with API 30 and later
        // supports; numbering each podcast's episodes newest first and keeping ranked_order 1
        // selects exactly one row even when publish times tie.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // use the 'ranked_order' column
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
            try (Cursor cursor = db.rawQuery(query, new String[]{podcastId})) {
                while (cursor.moveToNext()) {
                    // The index lookup sits inside the loop, but the loop returns on its first
                    // row, so it runs once.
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

    /**
     * Sets cloud_sync_time to 0 on every state row. getUnsyncedEpisodeIds treats a row as unsynced
     * when its position or exhausted update time exceeds cloud_sync_time, so afterwards each state
     * with such a time above 0 is reported again.
     */
    public static void resetEpisodeStatesCloudSyncTime(Context context) {
        SQLiteDatabase db = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            ContentValues dbValues = new ContentValues();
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
            // MAX is NULL for a podcast whose episodes all lack pub_date_unix, which Android's
            // SQLite cursor reads as 0 through getLong; the check below then skips that podcast.
            String query = "SELECT itunes_podcast_id, MAX(pub_date_unix), pub_date_unix FROM episodes GROUP BY itunes_podcast_id";
            try (Cursor cursor = db.rawQuery(query, new String[]{})) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    long maxDate = cursor.getLong(1);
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
     * Rewrites the download_time of the downloaded episodes in the "offline" playlist so they keep
     * their relative order but carry fresh times: the newest gets now, the next now - 1, and so
     * on. Example: stored times 90, 70 and 50 become now, now - 1 and now - 2. All updates run in
     * one transaction and roll back together on failure.
     */
    public static void resetEpisodesDownloadTimeToRecent(Context context) {
        SQLiteDatabase database = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            database.beginTransaction();
            // Downloaded episodes of the offline playlist, newest first
            String selection = "select episodes.id from episodes" +
                    " INNER JOIN playlist_episodes ON episodes.id = playlist_episodes.episode_id" +
                    " WHERE download_time > 0" +
                    " AND playlist_id = ?" +
                    " ORDER BY download_time DESC";

            // The playlist id is bound as the single query parameter.
            String[] selectionArgs = new String[]{"offline"};

            List<String> epids = new ArrayList<>();
            // ORDER BY download_time DESC decides which id receives the largest new time.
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
                // The offset grows by one millisecond per episode, which keeps the new times
                // distinct and in the original order.
                offset++;
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "resetEpisodesDownloadTimeToRecent database error", e);
        } finally {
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
     * The LEFT JOIN also counts episodes whose podcast row is gone, since is_subscribed is then
     * NULL. Returns 0 on failure.
     */
    public static int countUnsubscribedEpisodes(Context context ) {
        int count = 0;
        SQLiteDatabase database = getDatabase(context);
        dbLock.readLock().lock();
        try (Cursor cursor = database.rawQuery("select count(*) as count" +
                " from episodes LEFT JOIN podcasts ON episodes.itunes_podcast_id = podcasts.itunes_podcast_id" +
                " WHERE is_subscribed = 0 OR is_subscribed IS NULL", null)) {
            if(cursor.moveToFirst()) {
                // The count is read through the alias given in the SQL.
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
     * Sets cloud_sync_time to 0 on every tag, so any tag with last_update_time above 0 is reported
     * by getUnsyncedTags and getUnsyncedTagsForPodcast afterwards.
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
     * Returns the pending stream payment of an episode, or null. queryPendingV4VStreamPayment logs
     * and rethrows its errors, and this wrapper swallows them, so a failure here also looks like
     * null.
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
     * Upserts an episode rating: the insert ignores a conflict and returns -1, and then the same
     * values update the existing row. getLastUpdateTime must not be null. Both steps run under one
     * hold of the write lock, so no other dbLock user writes between them.
     */
    public static void saveEpisodeRating(Context context, String episodeId, ProductDetailsRecord ratingSummary) {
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
            // insertWithOnConflict with CONFLICT_IGNORE returns -1 when the row was not inserted,
            // which is the signal to update the stored row instead.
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
     * Reads one pending stream payment through the connection passed in, so
     * updatePendingV4VStreamPayment can call it inside its own transaction while holding the write
     * lock. A NULL playback_position stays null. Errors are logged and rethrown, which aborts that
     * caller's transaction.
     */
    public static V4VPendingStreamPayment queryPendingV4VStreamPayment(SQLiteDatabase database, String episodeId) {
        String[] columns = new String[]{"amount_to_send", "playback_position", "last_update_time"};
        dbLock.readLock().lock();
        try (Cursor cursor = database.query("v4v_pending_stream_payments", columns, "episode_id = ?", new String[]{episodeId}, null, null, null)) {
            if (cursor.moveToNext()) {
                long amountToSend = cursor.getLong(0);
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
     * Saves the podcast's metadata through updatePodcast, which inserts it when absent, then sets
     * is_subscribed. updatePodcast removes is_subscribed from its update and inserts new rows with
     * 0, so this update is what sets the flag. SQLiteDatabase.update returns a row count, so rc is
     * true whenever the update runs without throwing, even when no row matched.
     */
    public static boolean setPodcastSubscribed(Context context, Podcast podcast, boolean isSubscribed) {
        SQLiteDatabase database = getDatabase(context);
        boolean rc = false;
        dbLock.writeLock().lock();
        try {
            // updatePodcast takes the write lock again, which the reentrant lock allows, and
            // catches its own errors, so a failure there does not stop the subscription update.
            PodcastDbUtil.updatePodcast(context, podcast);
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_subscribed", isSubscribed ? 1 : 0);
            String whereClause = "itunes_podcast_id = ?";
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
     * Returns the stored rating of a podcast or null. Columns are found by name; a NULL
     * podchaser_podcast_id stays null and last_update_time becomes a Date.
     */
    public static PodcastRating getPodcastRating(Context context, String podcastId) {
        SQLiteDatabase database = getDatabase(context);
        dbLock.readLock().lock();
        try (Cursor cursor = database.query("podcast_ratings", null, "itunes_podcast_id = ?", new String[]{podcastId}, null, null, null)) {
            if (cursor.moveToNext()) {
                long timeInMillis = cursor.getLong(cursor.getColumnIndex("last_update_time"));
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

    /**
     * Upserts a podcast rating with the same insert-ignore-then-update steps as saveEpisodeRating,
     * keyed by itunes_podcast_id; getLastUpdateTime must not be null.
     */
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
     * Returns the display names of a podcast's tags, skipping soft-deleted ones; a NULL is_deleted
     * counts as not deleted.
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

    /**
     * Overwrites a podcast's score; incrementPodcastScore adds one instead, and
     * getSubscribedPodcasts sorts by this column.
     */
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
     * synchronized so two threads cannot open connections at the same moment. A connection that is
     * missing or closed is replaced by a new one from the helper, built from the application
     * context so no shorter-lived context is kept. Write-ahead logging lets reads proceed while a
     * write is in progress. dbLock is not taken here.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        if (database == null || !database.isOpen()) {
            PodcastDatabaseHelper helper = new PodcastDatabaseHelper(context.getApplicationContext(), "podcasts", null, 39);
            database = helper.getWritableDatabase();
            database.enableWriteAheadLogging();
        }
        return database;
    }

    public static void savePodcastRemoteItems(Context context, String podcastId, List<RemoteItem> remoteItems) {
        SQLiteDatabase database = getDatabase(context);
        // A null list is stored as "[]", so getRemoteItems reads it back as an empty list; only an
        // existing podcast row is updated.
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

    /**
     * Returns the stored remote items, or an empty list when the podcast is absent, its JSON is
     * NULL or empty, or the read fails. A too-large row triggers a window enlargement and one
     * reread, as in getEpisodes.
     */
    public static List<RemoteItem> getRemoteItems(Context context, String podcastId) {
        SQLiteDatabase database = getDatabase(context);
        dbLock.readLock().lock();
        try (Cursor cursor = database.query("podcasts", new String[]{"remote_items_json"}, "itunes_podcast_id = ?", new String[]{podcastId}, null, null, null)) {
            if (cursor.moveToNext()) {
                Type remoteItemListType = new TypeToken<List<RemoteItem>>() { }.getType();
                String json = cursor.getString(0);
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
     * Writes a payment, its transaction item and its split entries in one transaction, so a
     * failure in any part rolls all of them back. Each part is optional: a null payment or item,
     * or a null or empty split list, is skipped. The helpers take the write lock again and let
     * exceptions escape, which this method catches and logs.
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
                // The raw List and Map are handed to parameters typed List<V4vSplitLogEntry> and
                // Map<String, PodcastValueRecipient>, so callers must pass those element types.
                // episodeId fills the transaction-id parameter, and link rows are written only
                // when it and recipients are both non-null.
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
     * Returns the ids of podcasts whose is_subscribed is 1, in SQLite's row order.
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
     * Writes a single payment row outside any transaction; saveV4VPayment takes the write lock
     * itself, and a conflicting key leaves the stored row as it was.
     */
    public static void saveV4VPaymentLogEntry(Context context, V4VPaymentLog payment) {
        SQLiteDatabase database = getDatabase(context);
        try {
            saveV4VPayment(database, payment);
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "saveV4VPaymentLogEntry database error", e);
        }
    }

    /**
     * Returns subscribed podcasts with the highest score first.
     */
    public static List<Podcast> getSubscribedPodcasts(Context context) {
        List<Podcast> podcasts = new ArrayList<>();
        SQLiteDatabase db = getDatabase(context);
        dbLock.readLock().lock();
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
     * Inserts a payment row and, because conflicts are ignored, leaves an existing row with the
     * same key unchanged. playback_position is not written when null. No exceptions are caught
     * here; saveV4VPaymentLog and saveV4VPaymentLogEntry handle them.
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
        if (v4vPayment.getPlaybackPosition() != null) {
            values.put("playback_position", v4vPayment.getPlaybackPosition());
        }

        dbLock.writeLock().lock();
        try {
            db.insertWithOnConflict("v4v_payments", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    /**
     * Adds one to download_attempts inside SQL, so no separate read is needed; an episode without
     * a downloading row changes nothing. deleteStaleDownloadRecords later removes rows whose count
     * reaches its limit.
     */
    public static void incrementDownloadAttempts(Context context, String episodeId) {
        SQLiteDatabase db = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            db.execSQL("UPDATE downloading SET download_attempts = download_attempts + 1 WHERE episode_id = ?", new String[]{episodeId});
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "incrementDownloadAttemptsCount database error", e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    /**
     * Inserts one split row; insertOrThrow turns a duplicate id or other constraint failure into
     * an exception, which is logged here. recipient_info is the Gson JSON that
     * loadV4vSplitLogEntries parses back.
     */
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
            db.insertOrThrow("v4v_payment_splits", null, values);
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "saveV4VSplitLogEntry database error", e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    /**
     * Read-modify-write of score under the write lock, so no other dbLock user can change it
     * between the read and the update. A podcast that is not found is logged and the method
     * returns, with the finally still releasing the lock. Example: a stored score of 41 is written
     * back as 42.
     */
    public static void incrementPodcastScore(Context context, String itunesPodcastId) {
        SQLiteDatabase db = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            Cursor cursor = db.query("podcasts",
                    new String[]{"score"},
                    "itunes_podcast_id = ?",
                    new String[]{itunesPodcastId}, null, null, null);
            // Try-with-resources on an effectively final variable closes the cursor on every path,
            // including the early return.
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
     * Inserts one payment transaction row with its status stored as a code. Exceptions escape so
     * that saveV4VPaymentLog's transaction rolls back.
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
            db.insertOrThrow("v4v_payment_transactions", null, values);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    /**
     * Maps the current cursor row to an Episode using indexes from readColumnIndexes. Returns null
     * when the id column is NULL, which findChangedEpisodes rejects with requireNonNull. JSON
     * columns are parsed with the shared Type tokens, and gson.fromJson returns null for a NULL
     * column, so absent lists stay null.
     */
    public static Episode episodeFromCursor(Cursor cursor, EpisodeColumns cols) {
        Episode episode = new Episode();

        String episodeId = cursor.getString(cols.idColumn);
        if (episodeId == null) {
            return null;
        }

        episode.setEpisodeId(episodeId);

        episode.setGuid(cursor.getString(cols.guidColumn));
        episode.setEpisodeGuid(cursor.getString(cols.podcastIdColumn));
        // A NULL pub_date_unix reads as 0, so the date becomes the epoch start rather than null.
        episode.setPublishDate(new Date(cursor.getLong(cols.pubDateColumn)));

        // Optional columns are -1 when absent from the query
        if (cols.exhaustedColumn != -1)
            episode.setExhausted(cursor.getInt(cols.exhaustedColumn) == 1);

        episode.setTitle(cursor.getString(cols.titleColumn));
        episode.setLink(cursor.getString(cols.linkColumn));
        episode.setComments(cursor.getString(cols.commentColumn));
        episode.setDescription(cursor.getString(cols.descriptionColumn));
        episode.setContentEncoded(cursor.getString(cols.contentEncodedColumn));
        String episodeMediaUrl = cursor.getString(cols.mediaUrlColumn);
        long episodeMediaLength = cursor.getLong(cols.mediaSizeColumn);
        String episodeMediaType = cursor.getString(cols.mediaTypeColumn);
        // The size comes from media_size, which live episodes do not store; liveEpisodeFromCursor
        // passes 0 instead.
        episode.setMediaFile(new MediaFile(episodeMediaUrl, episodeMediaType, episodeMediaLength));
        episode.setItunesSummary(cursor.getString(cols.summaryColumn));
        episode.setItunesDurationMillis(cursor.getLong(cols.durationColumn));

        // Only the value 1 counts as true for both deleted and favorited.
        episode.setWasDeleted(cursor.getInt(cols.deletedColumn) == 1);
        episode.setFavorite(cursor.getInt(cols.favoritedColumn) == 1);
        episode.setCollectionName(cursor.getString(cols.collectionNameIndex));

        // When the query has no playback_position column the Episode keeps its own default; when
        // the column exists but is NULL, 0 is stored.
        if (cols.playbackPositionColumn != -1)
            episode.setPlaybackPosition(cursor.getLong(cols.playbackPositionColumn));
        if (cols.artwork600UrlColumn != -1)
            episode.setAlbumArtUrl(cursor.getString(cols.artwork600UrlColumn));
        if (cols.languageColumn != -1)
            episode.setLanguage(cursor.getString(cols.languageColumn));

        episode.setItunesImage(cursor.getString(cols.itunesImageColumn));
        episode.setItunesSubTitle(cursor.getString(cols.subtitleColumn));
        episode.setTranscriptUrl(cursor.getString(cols.transcriptUrlColumn));
        episode.setTranscriptType(cursor.getString(cols.transcriptTypeColumn));
        episode.setPersons(gson.fromJson(cursor.getString(cols.personsJsonColumn), personListType));

        episode.setLocation(gson.fromJson(cursor.getString(cols.locationJsonColumn), PodcastLocation.class));
        episode.setLicenseName(cursor.getString(cols.licenseNameColumn));
        episode.setLicenseUrl(cursor.getString(cols.licenseUrlColumn));
        // Season numbers are set only when the column is not NULL, so a missing season keeps the
        // Episode's default instead of becoming 0.0.
        if (!cursor.isNull(cols.seasonNumberColumn)) {
            episode.setSeasonNumber(cursor.getDouble(cols.seasonNumberColumn));
        }
        episode.setSeasonTitle(cursor.getString(cols.seasonTitleColumn));
        if (!cursor.isNull(cols.seasonEpisodeNumberColumn)) {
            episode.setSeasonEpisodeNumber(cursor.getDouble(cols.seasonEpisodeNumberColumn));
        }
        episode.setSeasonEpisodeTitle(cursor.getString(cols.seasonEpisodeTitleColumn));
        episode.setEpisodeType(cursor.getString(cols.episodeTypeColumn));
        episode.setChaptersUrl(cursor.getString(cols.chaptersUrlColumn));
        episode.setChaptersType(cursor.getString(cols.chaptersTypeColumn));
        episode.setSoundbites(gson.fromJson(cursor.getString(cols.soundbitesJsonColumn), soundbiteListType));
        episode.setPodcastValues(gson.fromJson(cursor.getString(cols.podcastValuesJsonColumn), podcastValueListType));
        episode.setAlternateEnclosures(gson.fromJson(cursor.getString(cols.alternateEnclosuresIndex), alternateEnclosureListType));
        episode.setSocialInteracts(gson.fromJson(cursor.getString(cols.socialInteractsJsonColumn), socialInteractListType));
        episode.setTextEntries(gson.fromJson(cursor.getString(cols.textEntriesJsonColumn), podcastTextsType));
        return episode;
    }

    /**
     * Inserts each split row and, when both a transaction id and a recipients map are given, a
     * link row tying that split to the transaction. The link also stores the resolved recipient
     * for the split id as JSON when the map has one. A transaction id without a map is logged, and
     * then the splits are saved without links. insertOrThrow lets any failure escape and abort the
     * caller's transaction.
     */
    public static void saveV4VTransactionSplitEntries(SQLiteDatabase db,
                                                      List<V4vSplitLogEntry> v4vSplitLogEntries,
                                                      String v4vPaymentLogItemTransactionId,
                                                      Map<String, PodcastValueRecipient> resolvedRecipients) {
        if ((v4vPaymentLogItemTransactionId != null) && (resolvedRecipients == null)) {
            DebugLogger.error("PodcastGuru", "saveV4VTransactionSplitEntries: transactionId is present, but resolvedRecipients is null");
        }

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
                    ContentValues linkValues = new ContentValues();
                    linkValues.put("payment_transaction_id", v4vPaymentLogItemTransactionId);
                    linkValues.put("payment_split_id", splitId);

                    PodcastValueRecipient resolvedValueRecipient = resolvedRecipients.get(splitId);
                    if (resolvedValueRecipient != null) {
                        linkValues.put("resolved_recipient_info", gson.toJson(resolvedValueRecipient));
                    }
                    db.insertOrThrow("v4v_payment_transactions_splits", null, linkValues);
                }
            }
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    /**
     * Builds a rating record from an episode_ratings row by column name; a NULL
     * episode_podchaser_id stays null and last_update_time becomes a Date.
     */
    public static ProductDetailsRecord podchaserRatingFromCursor(Cursor cursor) {
        long lastPodchaserUpdateTimeUnix = cursor.getLong(cursor.getColumnIndex("last_update_time"));

        Long episodePodchaserId = null;
        int podchaserIdColIndex = cursor.getColumnIndex("episode_podchaser_id");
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

    /**
     * Scores each podcast by how many query keywords its collection name matches, as counted by
     * KeywordMatcher on the lower-cased name. Podcasts with no match are left out, and an id that
     * appears on more than one row gets the sum of its scores. A NULL collection_name throws
     * inside the loop, which ends the scan; the scores gathered so far are still returned.
     */
    public static Map<String, Integer> getPodcastSearchScores(Context context, String[] query) {
        SQLiteDatabase db = getDatabase(context);

        Map<String, Integer> scoreByPodcastID = new HashMap<>();

        dbLock.readLock().lock();
        try (Cursor cursor = db.rawQuery("select itunes_podcast_id, collection_name from podcasts", null)) {
            KeywordMatcher keywordMatcher = new KeywordMatcher(query);
            while (cursor.moveToNext()) {
                String podcastID = cursor.getString(0);  //== cursor.getColumnIndex("itunes_podcast_id")
                String collectionName = cursor.getString(1);  //== cursor.getColumnIndex("collection_name")

                int matchScore = keywordMatcher.countMatches(collectionName.toLowerCase());
                if (matchScore > 0) {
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
     * Maps a live_episodes row to a LiveEpisode, looking each column up by name on every row
     * rather than through an index holder. Returns null when id is NULL. An unknown status name
     * makes valueOf throw, which the calling query's catch handles.
     */
    public static LiveEpisode liveEpisodeFromCursor(Cursor cursor) {
        LiveEpisode episode = new LiveEpisode();
        String episodeId = cursor.getString(cursor.getColumnIndex("id"));
        if (episodeId == null) {
            return null;
        }
        episode.setEpisodeId(episodeId);
        episode.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
        episode.setPodcastId(cursor.getString(cursor.getColumnIndex("itunes_podcast_id")));

        String statusStr = cursor.getString(cursor.getColumnIndex("status"));
        if (!TextUtils.isEmpty(statusStr)) {
            // Only a non-empty status is converted; otherwise the episode keeps its default
            // status.
            episode.setStatus(LiveFeedItem.LiveStatus.valueOf(statusStr));
        }

        // NULL times read as 0 and become the epoch start rather than null.
        episode.setPublishDate(new Date(cursor.getLong(cursor.getColumnIndex("pub_date_unix"))));
        episode.setStartTime(new Date(cursor.getLong(cursor.getColumnIndex("start_date_unix"))));
        episode.setEndTime(new Date(cursor.getLong(cursor.getColumnIndex("end_date_unix"))));

        episode.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        episode.setLink(cursor.getString(cursor.getColumnIndex("link")));
        episode.setComments(cursor.getString(cursor.getColumnIndex("comment")));
        episode.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        episode.setContentEncoded(cursor.getString(cursor.getColumnIndex("content_encoded")));
        String episodeMediaUrl = cursor.getString(cursor.getColumnIndex("media_url"));
        String episodeMediaType = cursor.getString(cursor.getColumnIndex("media_type"));
        // live_episodes rows are written without media_size, so the size passed here is always 0.
        episode.setMediaFile(new MediaFile(episodeMediaUrl, episodeMediaType, 0L));
        episode.setItunesSummary(cursor.getString(cursor.getColumnIndex("itunes_summary")));
        episode.setCollectionName(cursor.getString(cursor.getColumnIndex("itunes_collection_name")));

        // artwork_600_url and language are read only when the query selected them, as
        // getLiveEpisodes with a list of ids does for both.
        if (cursor.getColumnIndex("artwork_600_url") != -1)
            episode.setAlbumArtUrl(cursor.getString(cursor.getColumnIndex("artwork_600_url")));
        if (cursor.getColumnIndex("language") != -1)
            episode.setLanguage(cursor.getString(cursor.getColumnIndex("language")));

        episode.setItunesImage(cursor.getString(cursor.getColumnIndex("itunes_image")));
        episode.setItunesSubTitle(cursor.getString(cursor.getColumnIndex("itunes_subtitle")));
        episode.setTranscriptUrl(cursor.getString(cursor.getColumnIndex("transcript_url")));
        episode.setTranscriptType(cursor.getString(cursor.getColumnIndex("transcript_type")));
        episode.setPersons(gson.fromJson(cursor.getString(cursor.getColumnIndex("persons_json")), personListType));

        episode.setLocation(gson.fromJson(cursor.getString(cursor.getColumnIndex("location_json")), PodcastLocation.class));
        episode.setLicenseName(cursor.getString(cursor.getColumnIndex("license_name")));
        episode.setLicenseUrl(cursor.getString(cursor.getColumnIndex("license_url")));
        int colIndex = cursor.getColumnIndex("season_number");
        if (!cursor.isNull(colIndex)) {
            episode.setSeasonNumber(cursor.getDouble(colIndex));
        }

        episode.setSeasonTitle(cursor.getString(cursor.getColumnIndex("season_title")));
        colIndex = cursor.getColumnIndex("season_episode_number");
        if (!cursor.isNull(colIndex)) {
            episode.setSeasonEpisodeNumber(cursor.getDouble(colIndex));
        }
        episode.setSeasonEpisodeTitle(cursor.getString(cursor.getColumnIndex("season_episode_title")));
        episode.setEpisodeType(cursor.getString(cursor.getColumnIndex("episode_type")));
        episode.setChaptersUrl(cursor.getString(cursor.getColumnIndex("chapters_url")));
        episode.setChaptersType(cursor.getString(cursor.getColumnIndex("chapters_type")));
        episode.setSoundbites(gson.fromJson(cursor.getString(cursor.getColumnIndex("soundbites_json")), soundbiteListType));

        episode.setChatUrl(cursor.getString(cursor.getColumnIndex("chat_url")));
        episode.setContentLinks(gson.fromJson(cursor.getString(cursor.getColumnIndex("content_links_json")), contentLinkListType));
        episode.setPodcastValues(gson.fromJson(cursor.getString(cursor.getColumnIndex("podcast_values_json")), podcastValueListType));
        episode.setLiveValues(gson.fromJson(cursor.getString(cursor.getColumnIndex("live_values_json")), liveValueListType));
        episode.setAlternateEnclosures(gson.fromJson(cursor.getString(cursor.getColumnIndex("podcast_alt_enclosures_json")), alternateEnclosureListType));
        episode.setSocialInteracts(gson.fromJson(cursor.getString(cursor.getColumnIndex("social_interacts_json")), socialInteractListType));
        episode.setTextEntries(gson.fromJson(cursor.getString(cursor.getColumnIndex("text_entries_json")), podcastTextsType));
        return episode;
    }

    /**
     * Subscribes through setPodcastSubscribed, which also saves the podcast's metadata.
     */
    public static boolean subscribePodcast(Context context, Podcast podcast) {
        return setPodcastSubscribed(context, podcast, true);
    }

    /**
     * Removes download queue rows for the given episodes in one transaction, in chunks of 999 ids,
     * so a failure in any chunk undoes every chunk.
     */
    public static void unmarkEpisodesForDownload(Context ctx, List<String> episodeIds) {
        SQLiteDatabase db = getDatabase(ctx);
        // avoid exceeding 999 bound parameter limit
        List<List<String>> listOfEpisodeIdLists = Lists.partition(episodeIds, 999);
        dbLock.writeLock().lock();
        try {
            db.beginTransaction();
            for(List<String> thisListOfEpisodeIds : listOfEpisodeIdLists) {
                // Example: a chunk of three ids deletes with "episode_id IN (?,?,?)".
                db.delete("downloading", "episode_id IN (" + TextUtils.join(",", Collections.nCopies(thisListOfEpisodeIds.size(), "?")) + ")", thisListOfEpisodeIds.toArray(new String[] {}));
            }
            db.setTransactionSuccessful();
        } catch(Exception e) {
            DebugLogger.error("PodcastGuru", "unmarkEpisodesForDownload failed", e);
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                DebugLogger.error("PodcastGuru", "unmarkEpisodesForDownload: endTransaction failed", e);
            } finally {
                dbLock.writeLock().unlock();
            }
        }
    }

    /**
     * Clears the download queue rows of every episode of a podcast; the subquery resolves the
     * podcast's episode ids inside SQLite.
     */
    public static void removeDownloadRecordsForPodcast(Context ctx, String itunesPodcastId) {
        SQLiteDatabase db = getDatabase(ctx);

        dbLock.writeLock().lock();
        try {
            db.delete("downloading", "episode_id IN ( SELECT id FROM episodes WHERE itunes_podcast_id = ? )", new String[] { itunesPodcastId });

        } catch(Exception e) {
            DebugLogger.error("PodcastGuru", "removeDownloadRecordsForPodcast() failed for podcastId " + itunesPodcastId, e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    /**
     * Inserts the podcast when no row has its key, otherwise updates only the columns that carry
     * new data. The existence check and the write happen under one hold of the write lock;
     * getPodcastByItunesId takes the read lock inside it, which the reentrant lock allows.
     */
    public static void updatePodcast(Context ctx, Podcast podcast) {
        SQLiteDatabase db = getDatabase(ctx);
        dbLock.writeLock().lock();
        try {
            if (getPodcastByItunesId(ctx, podcast.getKey()) == null) {
                insertPodcast(ctx, podcast);
            }
            else {
                // podcastToValues is called with subscribed false, but is_subscribed is removed
                // below, so an update never changes the subscription.
                ContentValues values = podcastToValues(podcast, false);

                // last_episode_time keeps its stored value on updates.
                values.remove("last_episode_time");
                values.remove("is_subscribed");

                // Each has* check decides whether its JSON column is written at all; a podcast
                // without that data leaves the stored JSON in place.
                if (!podcast.hasPeople()) {
                    // Don't nuke existing data when podcast is updated.
                    values.remove("persons_json");
                }
                if (!podcast.hasValueSplits()) {
                    values.remove("podcast_values_json");
                }
                if (!podcast.hasSocialInteracts()) {
                    values.remove("social_interacts_json");
                }
                if(!podcast.hasTexts()) {
                    values.remove("text_entries_json");
                }

                // If the value changed to null, leave the existing DB value.
                List<String> fieldsWithNullValue = values.keySet().stream().filter(field -> values.get(field) == null).collect(Collectors.toList());
                fieldsWithNullValue.forEach(values::remove);

                db.update("podcasts", values, "itunes_podcast_id = ?", new String[] { podcast.getKey() });
            }
        } catch(Exception e) {
            DebugLogger.error("PodcastGuru", "exception updating subscribed podcast", e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }
    /**
     * Inserts the podcast with is_subscribed 0 when no row has its key; an existing row is left
     * untouched. insertOrThrow turns a failed insert into an exception, which is logged.
     */
    public static void insertPodcast(Context ctx, Podcast podcast) {
        SQLiteDatabase db = getDatabase(ctx);
        dbLock.writeLock().lock();
        try {
            String podcastId = podcast.getKey();
            if (getPodcastByItunesId(ctx, podcastId) == null) {
                ContentValues values = podcastToValues(podcast, false);
                db.insertOrThrow("podcasts", "itunes_podcast_id", values);
            }
        } catch(Exception e) {
            DebugLogger.error("PodcastGuru", "exception updating subscribed podcast", e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }
    /**
     * Unsubscribes and clears the podcast's download queue under one hold of the write lock, so no
     * other dbLock user sees the state between the two steps. The podcast row and its episodes
     * remain.
     */
    public static void removePodcast(Context ctx, Podcast podcast) {
        dbLock.writeLock().lock();
        try {
            setPodcastSubscribed(ctx, podcast, false);
            removeDownloadRecordsForPodcast(ctx, podcast.getKey());
        } finally {
            dbLock.writeLock().unlock();
        }
    }


    /**
     * Inserts the episode unless a row conflicts, in which case the stored row is kept unchanged.
     * The episode is flagged saved in both cases, but not when the insert throws.
     */
    public static void addEpisodeIfMissing(Context ctx, Episode episode) {
        SQLiteDatabase db = getDatabase(ctx);
        dbLock.writeLock().lock();
        try {
            ContentValues values = episodeToValues(episode);
            db.insertWithOnConflict("episodes", "title", values, SQLiteDatabase.CONFLICT_IGNORE);
            episode.setSaved(true);
        } catch(Exception e) {
            DebugLogger.error("PodcastGuru", "exception adding episode (if missing)", e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    /**
     * Reports whether any compared field differs between two live episodes; saveLiveEpisodes
     * writes an update only when it does. Objects.equals treats two nulls as equal, and list
     * fields compare element by element in order.
     */
    public static boolean liveEpisodesDiffer(LiveEpisode live1, LiveEpisode live2) {
        return !Objects.equals(live1.getStartTime(), live2.getStartTime()) ||
                !Objects.equals(live1.getEndTime(), live2.getEndTime()) ||
                !Objects.equals(live1.getStatus(), live2.getStatus()) ||
                !Objects.equals(live1.getGuid(), live2.getGuid()) ||
                !Objects.equals(live1.getPublishDate(), live2.getPublishDate()) ||
                !Objects.equals(live1.getTitle(), live2.getTitle()) ||
                !Objects.equals(live1.getLink(), live2.getLink()) ||
                !Objects.equals(live1.getComments(), live2.getComments()) ||
                !Objects.equals(live1.getDescription(), live2.getDescription()) ||
                !Objects.equals(live1.getContentEncoded(), live2.getContentEncoded()) ||
                !Objects.equals(live1.getEnclosure(), live2.getEnclosure()) ||
                !Objects.equals(live1.getItunesSummary(), live2.getItunesSummary()) ||
                !Objects.equals(live1.getCollectionName(), live2.getCollectionName()) ||
                !Objects.equals(live1.getTranscriptType(), live2.getTranscriptType()) ||
                !Objects.equals(live1.getTranscriptUrl(), live2.getTranscriptUrl()) ||
                !Objects.equals(live1.getContributors(), live2.getContributors()) ||
                !Objects.equals(live1.getLocation(), live2.getLocation()) ||
                !Objects.equals(live1.getLicenseName(), live2.getLicenseName()) ||
                !Objects.equals(live1.getLicenseUrl(), live2.getLicenseUrl()) ||
                !Objects.equals(live1.getSeasonNumber(), live2.getSeasonNumber()) ||
                !Objects.equals(live1.getSeasonTitle(), live2.getSeasonTitle()) ||
                !Objects.equals(live1.getSeasonEpisodeNumber(), live2.getSeasonEpisodeNumber()) ||
                !Objects.equals(live1.getSeasonEpisodeTitle(), live2.getSeasonEpisodeTitle()) ||
                !Objects.equals(live1.getSeasonNumber(), live2.getSeasonNumber()) ||
                !Objects.equals(live1.getContributors(), live2.getContributors()) ||
                !Objects.equals(live1.getTranscriptUrl(), live2.getTranscriptUrl()) ||
                !Objects.equals(live1.getChaptersUrl(), live2.getChaptersUrl()) ||
                !Objects.equals(live1.getPodcastValues(), live2.getPodcastValues()) ||
                !Objects.equals(live1.getLiveValues(), live2.getLiveValues()) ||
                !Objects.equals(live1.getSocialInteracts(), live2.getSocialInteracts()) ||
                !Objects.equals(live1.getContentLinks(), live2.getContentLinks())
                ;
    }

    /**
     * Sets an episode's download_time, which getDownloadTimes and
     * resetEpisodesDownloadTimeToRecent read.
     */
    public static void setEpisodeDownloadTime(Context context, String episodeId, long downloadTime) {
        SQLiteDatabase db = getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("download_time", downloadTime);
        dbLock.writeLock().lock();
        try {
            db.update("episodes", values, "id = ?", new String[] { episodeId });
        } catch(Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    /**
     * Inserts the podcast unsubscribed, or leaves an existing row as it is when the insert
     * conflicts.
     */
    public static void addPodcastIfMissing(Context ctx, Podcast podcast) {
        SQLiteDatabase db = getDatabase(ctx);
        dbLock.writeLock().lock();
        try {
            ContentValues values = podcastToValues(podcast, false);
            db.insertWithOnConflict("podcasts", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } catch(Exception e) {
            DebugLogger.error("PodcastGuru", "exception adding podcast (if missing)", e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    /**
     * Builds the pending download queue from downloading rows joined to their episode and podcast;
     * rows whose episode or podcast is gone are dropped by the inner joins.
     * OfflineEpisodeRepository's awaitInit is called before the read lock is taken, so any wait
     * there happens without holding dbLock.
     */
    public static List<PendingDownload> loadDownloadQueue(Context context) {
        List<PendingDownload> downloadQueue = new ArrayList<>();

        SQLiteDatabase db = getDatabase(context);
        OfflineEpisodeRepository.getInstance(context).awaitInit();

        dbLock.readLock().lock();
        try (Cursor cursor = db.rawQuery(
                "SELECT d.episode_id, d.is_auto_download, d.download_attempts, e.itunes_podcast_id, e.media_url, p.artwork_600_url, e.itunes_image, e.title " +
                    "FROM downloading AS d " +
                    "INNER JOIN episodes AS e ON e.id = d.episode_id " +
                    "INNER JOIN podcasts AS p ON e.itunes_podcast_id = p.itunes_podcast_id",
                null)) {
            while (cursor.moveToNext()) {
                PendingDownload pendingDownload;

                String imageUrl = cursor.getString(5);

                // TextUtils.isEmpty covers both NULL and "", so either one falls back to the
                // episode's itunes_image.
                if (TextUtils.isEmpty(imageUrl)) {
                    // Fallback to episode image.
                    imageUrl = cursor.getString(6);
                }

                pendingDownload = new PendingDownload(
                        cursor.getString(0 /* episode_id */),
                        cursor.getString(3 /* itunes_podcast_id */),
                        imageUrl,
                        cursor.getString(7 /* title */),
                        cursor.getString(4 /* media_url */),
                        cursor.getInt(2 /* download_attempts */),
                        cursor.getInt(1 /* is_auto_download */) != 0);

                downloadQueue.add(pendingDownload);
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.readLock().unlock();
        }

        return downloadQueue;
    }

    /**
     * Stores a new duration and then the playback state through saveEpisodePlaybackState, which
     * takes the write lock again under the reentrant lock. The two writes are not in one
     * transaction.
     */
    public static void setEpisodeDuration(Context ctx, String episodeId, long playbackPosition, long duration, boolean finished) {
        SQLiteDatabase db = getDatabase(ctx);
        dbLock.writeLock().lock();
        try {
            ContentValues values = new ContentValues();
            values.put("itunes_duration", duration);
            db.update("episodes", values, "id = ?", new String[]{episodeId});
            saveEpisodePlaybackState(ctx, episodeId, playbackPosition, finished);
        } catch(Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    /**
     * Creates a minimal podcast row from an episode's podcast id and collection name, using the
     * episode's track art when imageUrl is null. A conflicting existing row is kept, and the
     * episode is flagged saved either way.
     */
    public static void addPodcastFromEpisode(Context context, String feedUrl, Episode episode, String imageUrl) {
        SQLiteDatabase db = getDatabase(context);

        dbLock.writeLock().lock();
        try {
            if (imageUrl == null) {
                imageUrl = episode.getTrackArtUri();
            }

            ContentValues podcastValues = new ContentValues();
            podcastValues.put("feed_url", feedUrl);
            podcastValues.put("itunes_podcast_id", episode.getPodcastId());
            podcastValues.put("artwork_600_url", imageUrl);
            podcastValues.put("collection_name", episode.getCollectionName());
            db.insertWithOnConflict("podcasts", "collection_name", podcastValues, SQLiteDatabase.CONFLICT_IGNORE);
            episode.setSaved(true);
        } catch(Exception e) {
            DebugLogger.error("PodcastGuru", "exception adding podcast (if missing)", e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    /**
     * Returns the episodes whose pending stream amount has reached minAmountMilliSats, compared as
     * amount_to_send >= the bound value.
     */
    public static List<String> loadEpisodeIdsWithPendingV4VPayments(Context context, long minAmountMilliSats) {
        SQLiteDatabase db = getDatabase(context);
        List<String> episodeIds = new ArrayList<>();

        dbLock.readLock().lock();
        try (Cursor cursor = db.query("v4v_pending_stream_payments",
                new String[] { "episode_id" },
                "amount_to_send >= ?",
                 new String[] { String.valueOf(minAmountMilliSats) },
                null, null, null)) {
            while(cursor.moveToNext()) {
                episodeIds.add(cursor.getString(0));
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "loadEpisodeIdsWithPendingV4VPayments database error", e);
        } finally {
            dbLock.readLock().unlock();
        }

        return episodeIds;
    }

    /**
     * Upserts an episode's playback position with its update time: an update first, then an insert
     * when no row matched. When forceFinished is false the exhausted columns are not written, so
     * an earlier finished flag stays as it was. Example: forceFinished true stores exhausted 1
     * with the same timestamp as the position.
     */
    public static void saveEpisodePlaybackState(Context context, String episodeId, long playbackPosition, boolean forceFinished) {
        SQLiteDatabase db = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            long now = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("playback_position", playbackPosition);
            values.put("position_update_time", now);

            if (forceFinished) {
                // Inside this branch forceFinished is true, so 1 is stored.
                values.put("exhausted", forceFinished ? 1 : 0);
                values.put("exhausted_update_time", now);
            }

            // Database upsert
            int rowCount = db.update("episode_states", values, "episode_id = ?", new String[]{episodeId});
            // episode_id is added only for the insert, since the update already selects the row by
            // it.
            if (rowCount == 0) {
                values.put("episode_id", episodeId);
                db.insertOrThrow("episode_states", null, values);
            }
        } catch(Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    /**
     * Adds a tag to each podcast, all with one timestamp. CONFLICT_REPLACE deletes a conflicting
     * row and inserts the new one, so a soft-deleted tag comes back with the columns not set here,
     * such as is_deleted and cloud_sync_time, at their defaults. Each insert has its own try, so
     * one failure is logged and the rest go on.
     */
    public static void addTagToPodcasts(Context context, String tagName, List<String> itunesPodcastIds) {
        SQLiteDatabase db = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            long now = System.currentTimeMillis();
            for(String itunesPodcastId : itunesPodcastIds) {
                ContentValues values = new ContentValues();
                // Locale.ROOT makes the lower-case key the same under every device locale,
                // matching the lookups in markTagDeleted and updatePodcastTag.
                values.put("tag_name_lower", tagName.toLowerCase(Locale.ROOT));
                values.put("tag_name", tagName);
                values.put("itunes_podcast_id", itunesPodcastId);
                values.put("last_update_time", now);
                try {
                    db.insertWithOnConflict("podcast_tags", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                } catch(Exception e) {
                    DebugLogger.error("PodcastGuru", "Can't add tag " + tagName + " to podcast " + itunesPodcastId, e);
                }
            }
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    /**
     * Loads one episode through loadEpisodes with a single id; null when it is absent or its
     * podcast row is gone.
     */
    public static Episode loadEpisode(Context context, String episodeId) {
        return (Episode) loadEpisodes(context, Collections.singletonList(episodeId), SortOrder.NOT_SPECIFIED).stream().findFirst().orElse(null);
    }

    /**
     * Maps a podcasts row to a Podcast by column name. Each column is read into the same property
     * that podcastToValues writes it from, so the two methods must change together for a podcast
     * to round-trip. score is read into setLastFetch.
     */
    public static Podcast cursorToPodcast(Cursor c) {
        Podcast p = new Podcast();

        p.setKey(c.getString(c.getColumnIndex("itunes_podcast_id")));
        p.setTitle(c.getString(c.getColumnIndex("artist_name")));
        p.setOwner(c.getString(c.getColumnIndex("collection_name")));
        p.setFeedUrl(c.getString(c.getColumnIndex("feed_url")));
        p.setImageUrl(c.getString(c.getColumnIndex("artwork_30_url")));
        p.setWebsiteUrl(c.getString(c.getColumnIndex("artwork_60_url")));
        p.setArtworkUrl(c.getString(c.getColumnIndex("artwork_100_url")));
        p.setKeywords(c.getString(c.getColumnIndex("artwork_600_url")));
        p.setGenre(c.getString(c.getColumnIndex("release_date")));
        p.setLanguage(c.getString(c.getColumnIndex("country")));
        p.setCategory(c.getString(c.getColumnIndex("genre")));
        p.setLicense(c.getString(c.getColumnIndex("content_rating")));
        p.setPublisher(c.getString(c.getColumnIndex("summary")));
        p.setName(c.getString(c.getColumnIndex("funding_url")));
        p.setAuthor(c.getString(c.getColumnIndex("funding_cta")));
        p.setCopyright(c.getString(c.getColumnIndex("language")));
        p.setDescription(c.getString(c.getColumnIndex("feed_artwork_url")));

        // A last_episode_time of 0 or NULL leaves the publish date unset.
        long t = c.getLong(c.getColumnIndex("last_episode_time"));
        if (t > 0) {
            p.setPubDate(new Date(c.getLong(c.getColumnIndex("last_episode_time"))));
        }
        p.setLastFetch(c.getLong(c.getColumnIndex("score")));

        // A NULL JSON column reads back as null through gson.fromJson.
        p.setPeople(gson.fromJson(c.getString(c.getColumnIndex("persons_json")), personListType));
        p.setLocation(gson.fromJson(c.getString(c.getColumnIndex("location_json")), PodcastLocation.class));
        p.setGuid(c.getString(c.getColumnIndex("license_name")));
        p.setFunding(c.getString(c.getColumnIndex("license_url")));
        p.setValueSplits(gson.fromJson(c.getString(c.getColumnIndex("podcast_values_json")), podcastValueListType));
        p.setChaptersUrl(c.getString(c.getColumnIndex("pc20_guid")));
        p.setPodroll(gson.fromJson(c.getString(c.getColumnIndex("podroll_json")), Podroll.class));
        p.setRemoteItem(gson.fromJson(c.getString(c.getColumnIndex("publisher_json")), RemoteItem.class));
        p.setSocialInteracts(gson.fromJson(c.getString(c.getColumnIndex("social_interacts_json")), socialInteractListType));
        p.setTexts(gson.fromJson(c.getString(c.getColumnIndex("text_entries_json")), podcastTextsType));

        return p;
    }

    /**
     * Merges an incoming state into episode_states field by field, keeping for position and for
     * exhausted whichever side has the newer timestamp. Returns false when nothing was newer or
     * the write failed, and true once the change is committed. The read, the write and the commit
     * run in one transaction under the write lock.
     */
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
                    // With no stored row all previous times are 0, so any incoming time above 0
                    // counts as newer.
                    if (cursor.moveToFirst()) {
                        prevPosUpdateTime = cursor.getLong(0);
                        prevExhaustedUpdateTime = cursor.getLong(1);
                        prevCloudSyncTime = cursor.getLong(2);
                    } else {
                        prevPosUpdateTime = 0;
                        prevExhaustedUpdateTime = 0;
                        prevCloudSyncTime = 0;
                    }

                    // A time above 0 means that field was set locally at some point.
                    boolean hasPriorPlaybackPosition = prevPosUpdateTime > 0;
                    boolean hasPriorExhaustedState = prevExhaustedUpdateTime > 0;

                    boolean positionChanged = false;
                    boolean exhaustedChanged = false;
                    ContentValues values = new ContentValues();
                    // Only a strictly newer time wins; an equal time keeps the stored value.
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

                    if (values.size() == 0) {
                        // Returning here skips setTransactionSuccessful, so endTransaction in the
                        // finally ends a transaction that changed nothing.
                        return false;
                    }

                    // Mark that cloud-sync completed IFF this update is newer than any previous cloud sync
                    // and the properties it updated weren't also updated locally in the past.
                    if (episodeState.getLastUpdated() != null && prevCloudSyncTime < episodeState.getLastUpdated() &&
                        (positionChanged || !hasPriorPlaybackPosition) && (exhaustedChanged || !hasPriorExhaustedState)) {
                            // Example: stored position time 100, exhausted time 0 and cloud sync
                            // 50, with an update carrying position time 200, no exhausted time and
                            // lastUpdated 200, writes the position and sets cloud_sync_time 200;
                            // had the stored exhausted time been 150, cloud_sync_time would stay
                            // 50 and the state would still count as unsynced.
                            values.put("cloud_sync_time", episodeState.getLastUpdated());
                    }
                    // Upsert: update first, and insert with episode_id when no row existed.
                    int rowsAffected = database.update("episode_states", values,"episode_id = ?", new String[]{episodeState.getEpisodeId()});
                    if (rowsAffected == 0) {
                        // Episode state not in db.  Add it.
                        values.put("episode_id", episodeState.getEpisodeId());
                        database.insertOrThrow("episode_states", null, values);
                    }
                    // The commit is requested only after both write steps succeeded.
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

    /**
     * Keeps the ids whose episode row exists and whose podcast row exists too, in chunks of 999.
     * The result follows SQLite's row order, not the input order, and a failed chunk is logged
     * with its ids absent from the result.
     */
    public static List<String> filterEpisodeIdsInPodcasts(Context context, List<String> episodeIds) {
        List<String> ret = new ArrayList<>();
        SQLiteDatabase database = getDatabase(context);
        dbLock.readLock().lock();
        try {
            for (List<String> partition : Lists.partition(episodeIds, 999)) {
                try {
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

        // Example: 1500 ids run as two queries with 999 and 501 placeholders.
        List<List<String>> idPartitions = Lists.partition(episodeIds, 999);

        dbLock.readLock().lock();
        try {
            for (List<String> idPartition : idPartitions) {
                try {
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

    /**
     * Writes the same cloud_sync_time to each listed episode's state; ids without a state row are
     * skipped, since update inserts nothing. Each update has its own try.
     */
    public static void updateEpisodeStatesCloudSyncTime(Context context, List<String> episodeIds, long cloudSyncTime) {
        SQLiteDatabase database = getDatabase(context);

        ContentValues values = new ContentValues();
        values.put("cloud_sync_time",  cloudSyncTime);

        // Only the cloud sync timestamp of these episode states is changed.
        dbLock.writeLock().lock();
        try {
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

    /**
     * SELECT EXISTS yields one row holding 1 or 0, so moveToFirst succeeds whenever the query
     * runs; false on error.
     */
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

    /**
     * Returns every stored episode id of a podcast, whether or not the podcast row exists.
     */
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

    /**
     * Inserts new episodes and updates changed ones, returning how many were written. Input is
     * keyed by id first, so for duplicate ids the last episode in the list wins.
     * findChangedEpisodes sorts the ids into changed and missing under a read lock taken inside
     * this write lock hold. Example: five episodes, two changed and one new, return 3; unchanged
     * ones are neither written nor counted.
     */
    public static int upsertEpisodes(Context context, List<Episode> episodes) {
        SQLiteDatabase database = getDatabase(context);
        Map<String, Episode> episodeMap = new HashMap<>();
        for (Episode episode : episodes) {
            episodeMap.put(episode.getEpisodeId(), episode);
        }
        dbLock.writeLock().lock();
        try {
            int ret = 0;
            Pair<List<String>, List<String>> changedEpisodes = findChangedEpisodes(context, episodeMap);
            List<String> episodesToUpdate = changedEpisodes.first;
            List<String> episodesToInsert = changedEpisodes.second;
            for (String episodeId : episodesToUpdate) {
                Episode episode = episodeMap.get(episodeId);
                try {
                    // episodeToUpdateValues leaves out the identity columns, duration and the
                    // deleted and favorited flags, so those keep their stored values.
                    database.update("episodes", episodeToUpdateValues(episode), "id = ?", new String[]{episode.getEpisodeId()});
                    ret++;
                } catch (Exception e) {
                    DebugLogger.error("PodcastGuru", "exception updating episodes, episode=" + episode.getTitle(), e);
                }
            }
            for (String episodeId : episodesToInsert) {
                Episode episode = episodeMap.get(episodeId);
                try {
                    // Inserted episodes are flagged saved only after insertOrThrow succeeds.
                    database.insertOrThrow("episodes", "title", episodeToValues(episode));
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

    /**
     * Deletes payments older than cutoffTime and then the rows that pointed to them. The order
     * matters: payments first, then transactions and splits whose payment is gone, then links
     * whose transaction is gone; another order would leave rows whose parent is deleted later.
     * There is no transaction, so a failure stops the remaining deletes and keeps those already
     * done.
     */
    public static void deleteOldV4VPaymentLogs(Context context, long cutoffTime) {
        SQLiteDatabase database = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            database.delete("v4v_payments", "payment_time < ?", new String[]{String.valueOf(cutoffTime)});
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

    /**
     * Maps each found id to its pub_date_unix in chunks of 999; ids not found are absent, and a
     * NULL time reads as 0.
     */
    public static Map<String, Long> getEpisodePubDates(Context context, List<String> episodeIds) {
        SQLiteDatabase database = getDatabase(context);
        Map<String, Long> ret = new HashMap<>();

        List<List<String>> idPartitions = Lists.partition(episodeIds, 999);

        dbLock.readLock().lock();
        try {
            for (List<String> idPartition : idPartitions) {
                try {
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

    /**
     * Sets the exhausted flag on many episodes with one timestamp, updating existing states and
     * inserting missing ones. There is no transaction; the first failure ends the loop and leaves
     * the earlier episodes changed.
     */
    public static void setEpisodesExhausted(Context context, List<String> episodeIds, boolean isExhausted) {
        SQLiteDatabase database = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            // Marking an episode exhausted sets the flag; unmarking it also resets the playback
            // position and its timestamp. The exhausted timestamp is updated either way.
            ContentValues values = new ContentValues();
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
            // The insert adds episode_id to this copy rather than to values, so later updates
            // never write an episode_id column onto other rows.
            ContentValues originalValues = new ContentValues(values);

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

    /**
     * Deletes queue rows that reached their attempt limit, with separate limits for manual and
     * automatic downloads. Example: manualAttemptMax 3 and autoAttemptMax 5 delete a manual row at
     * 3 attempts but keep an automatic row at 4.
     */
    public static void deleteStaleDownloadRecords(Context context, int manualAttemptMax, int autoAttemptMax) {
        SQLiteDatabase database = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            database.delete("downloading", "(is_auto_download = 0 AND download_attempts >= ?) OR (is_auto_download != 0 AND download_attempts >= ?)", new String[]{String.valueOf(manualAttemptMax), String.valueOf(autoAttemptMax)});
        }
        catch (Exception e) {
            DebugLogger.error("PodcastGuru", "deleteStaleDownloadRecords() failed", e);
        }
        finally {
            dbLock.writeLock().unlock();
        }
    }

    /**
     * Loads the stored states of the given episodes in chunks of 999; episodes without a state row
     * are absent. A NULL playback_position reads as 0, while NULL update and sync times stay null.
     */
    public static List<EpisodeState> loadEpisodeStates(Context context, List<String> episodeIds) {
        SQLiteDatabase database = getDatabase(context);
        List<EpisodeState> episodeStates = new ArrayList<>();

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
                    DebugLogger.error("PodcastGuru", "database error", e);
                }
            }
        } finally {
            dbLock.readLock().unlock();
        }

        return episodeStates;
    }

    /**
     * Inserts new live episodes and updates stored ones whose fields changed, returning the number
     * written. The stored versions come from getLiveEpisodes under a nested read lock, and
     * liveEpisodesDiffer decides whether an update is needed. Each episode has its own try, so one
     * failure is logged and the rest continue.
     */
    public static int saveLiveEpisodes(Context context, List<LiveEpisode> liveEpisodes) {
        SQLiteDatabase database = getDatabase(context);
        int updateCount = 0;

        List<String> episodeIds = new ArrayList<>(liveEpisodes.size());
        for (LiveEpisode liveEpisode : liveEpisodes) {
            episodeIds.add(liveEpisode.getEpisodeId());
        }

        dbLock.writeLock().lock();
        try {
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
                            // toContentValues leaves out the identity columns, so the row keeps
                            // its id, guid and podcast.
                            database.update("live_episodes",
                                    toContentValues(episode),
                                    "id = ?",
                                    new String[]{String.valueOf(oldEpisode.getEpisodeId())}
                            );
                            updateCount++;
                        }
                    } else {
                        // New rows use liveEpisodeToValues, which adds id, guid and
                        // itunes_podcast_id.
                        database.insertOrThrow("live_episodes", "title", liveEpisodeToValues(episode));
                        episode.setSaved(true);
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

    /**
     * Soft-deletes one tag: is_deleted becomes 1 and last_update_time moves to now, which makes
     * the tag count as unsynced in getUnsyncedTags when its cloud_sync_time is older. The tag is
     * matched by its Locale.ROOT lower-case name.
     */
    public static void markTagDeleted(Context context,
                                      String tag,
                                      String podcastId) {
        SQLiteDatabase database = getDatabase(context);

        dbLock.writeLock().lock();
        try {
            ContentValues values = new ContentValues();
            values.put("last_update_time", System.currentTimeMillis());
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

    /**
     * Full-text search: fts_episodes rows matching searchQuery give docids, which are compared
     * with episodes.rowid. The query text is bound as the MATCH argument, so FTS query syntax
     * inside it applies. Results are newest first, at most 1000, and optionally only from
     * subscribed podcasts.
     */
    public static List<Episode> searchEpisodes(Context context,
                                               String searchQuery,
                                               boolean subscribedOnly) {
        SQLiteDatabase database = getDatabase(context);
        List<Episode> episodes = new ArrayList<>();

        String[] mSelectionArgs = {searchQuery};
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

    /**
     * Adds amountSats to an episode's pending stream amount, creating the row when absent, and
     * returns the new total, or -1 when the write failed. The read and the write share one
     * transaction under the write lock. Example: a pending 300 plus 50 stores and returns 350. A
     * null playbackPosition is not written, so an existing row keeps its position.
     */
    public static long updatePendingV4VStreamPayment(Context context,
                                                     long amountSats,
                                                     String episodeId,
                                                     Long playbackPosition) {
        SQLiteDatabase database = getDatabase(context);
        long result = -1L;
        dbLock.writeLock().lock();
        try {
            database.beginTransaction();
            V4VPendingStreamPayment pendingPayment = queryPendingV4VStreamPayment(database, episodeId);
            if (pendingPayment != null) {
                amountSats += pendingPayment.getAmountToSend();
            }

            ContentValues values = new ContentValues();
            values.put("amount_to_send", amountSats);
            values.put("last_update_time", System.currentTimeMillis());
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
                // endTransaction commits only when setTransactionSuccessful ran; after a failure
                // the result stays -1 and the row is unchanged.
                database.endTransaction();
            } catch (Exception e) {
                DebugLogger.error("PodcastGuru", "updatePendingV4VStreamPayment: endTransaction failed", e);
            }

            // The unlock follows the inner try/catch, so it runs even when endTransaction throws.
            dbLock.writeLock().unlock();
        }

        return result;
    }

    /**
     * Soft-deletes every active tag of a podcast with one timestamp; tags already deleted keep
     * their old last_update_time.
     */
    public static void deleteTagsForPodcast(Context context, String podcastId) {
        SQLiteDatabase database = getDatabase(context);

        dbLock.writeLock().lock();
        try {
            long updateTime = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("last_update_time", updateTime);
            values.put("is_deleted", 1);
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

    /**
     * Loads episodes by id in chunks of 999, with artwork, podcast language and playback state.
     * The sort clause is applied within each chunk's query, so a list longer than 999 is ordered
     * chunk by chunk rather than as a whole. Ids not found, or whose podcast row is gone, are left
     * out.
     */
    public static List<Episode> loadEpisodes(Context context,
                                             List<String> episodeIds,
                                             SortOrder sortOrder) {
        SQLiteDatabase database = getDatabase(context);
        List<Episode> episodes = new ArrayList<>();
        String sortClause = sortOrder == SortOrder.NEWEST_FIRST ? "ORDER BY pub_date_unix DESC" :
                (sortOrder == SortOrder.OLDEST_FIRST ? "ORDER BY pub_date_unix ASC" : "");

        dbLock.readLock().lock();
        try {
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
                        // The retry reloads every chunk from the start and this call's partial
                        // list is dropped; a failed chunk that does not trigger a retry is only
                        // logged and the loop goes on.
                        return loadEpisodes(context, episodeIds, sortOrder);
                    }
                }
            }
        } finally {
            dbLock.readLock().unlock();
        }

        return episodes;
    }

    /**
     * Applies a tag from the cloud when it is newer than the local row or no local row exists,
     * writing is_deleted, last_update_time and a cloud_sync_time equal to it so the tag reads as
     * synced. Returns true only when it wrote, and false when the local row is as new or newer, or
     * on error. Example: local time 100 with cloud time 90 returns false.
     */
    public static boolean updatePodcastTag(Context context, CloudPodcastTag cloudTag) {
        SQLiteDatabase database = getDatabase(context);

        dbLock.writeLock().lock();
        try {
            database.beginTransaction();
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
                    if (cursor.moveToFirst()) {
                        updateTime = cursor.getLong(0);
                        inDatabase = true;
                    }

                    // only write when the cloud tag is newer than the local one
                    if (!inDatabase || updateTime < cloudTag.getLastUpdateTime()) {
                        ContentValues values = new ContentValues();
                        values.put("is_deleted", cloudTag.isDeleted() ? 1 : 0);
                        values.put("last_update_time", cloudTag.getLastUpdateTime());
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
                        // The commit is requested only on the write path; leaving without it makes
                        // endTransaction end a transaction that changed nothing.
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
     * Raises Android's static cursor window size through reflection on the private field
     * sCursorWindowSize, so windows created afterwards can hold rows up to 10 MB. Returns true
     * only when it changed the size; it returns false when the size is already 10 MB or more, or
     * when reading or setting the field fails. The change applies to every cursor window the
     * process creates afterwards.
     */
    public static boolean enlargeCursorWindow() {
        try {
            Field cursorWindowSize = CursorWindow.class.getDeclaredField("sCursorWindowSize");
            cursorWindowSize.setAccessible(true);

            Object value = cursorWindowSize.get(null);
            DebugLogger.debug("PodcastGuru", "fetched sCursorWindowSize=" + value);
            if (value instanceof Integer) {
                int intValue = (int)value;
                // 10 * 1024 * 1024 = 10,485,760 bytes.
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

    /**
     * Looks for a regular episode first and falls back to a live episode with the same id; null
     * when neither exists.
     */
    public static FeedItem loadFeedItem(Context context, String itemId) {
        FeedItem item = loadEpisode(context, itemId);
        if (item != null) {
            return item;
        }

        item = getLiveEpisode(context, itemId);
        return item;
    }

    private static final String TAG = "PodcastGuru";


    /**
     * Reports whether any compared field differs; findChangedEpisodes calls it to decide which
     * stored episodes need an update. Objects.equals treats two nulls as equal.
     */
    public static boolean episodesDiffer(Episode episode1, Episode episode2) {
        return !Objects.equals(episode1.getPublishDate(), episode2.getPublishDate())
                || !Objects.equals(episode1.getTitle(), episode2.getTitle())
                || !Objects.equals(episode1.getLink(), episode2.getLink())
                || !Objects.equals(episode1.getComments(), episode2.getComments())
                || !Objects.equals(episode1.getDescription(), episode2.getDescription())
                || !Objects.equals(episode1.getContentEncoded(), episode2.getContentEncoded())
                || !Objects.equals(episode1.getEnclosure(), episode2.getEnclosure())
                || !Objects.equals(episode1.getItunesSummary(), episode2.getItunesSummary())
                || !Objects.equals(episode1.getCollectionName(), episode2.getCollectionName())
                || !Objects.equals(episode1.getTranscriptType(), episode2.getTranscriptType())
                || !Objects.equals(episode1.getTranscriptUrl(), episode2.getTranscriptUrl())
                || !Objects.equals(episode1.getContributors(), episode2.getContributors())
                || !Objects.equals(episode1.getLocation(), episode2.getLocation())
                || !Objects.equals(episode1.getLicenseName(), episode2.getLicenseName())
                || !Objects.equals(episode1.getLicenseUrl(), episode2.getLicenseUrl())
                || !Objects.equals(episode1.getSeasonNumber(), episode2.getSeasonNumber())
                || !Objects.equals(episode1.getSeasonTitle(), episode2.getSeasonTitle())
                || !Objects.equals(episode1.getSeasonEpisodeNumber(), episode2.getSeasonEpisodeNumber())
                || !Objects.equals(episode1.getSeasonEpisodeTitle(), episode2.getSeasonEpisodeTitle())
                || !Objects.equals(episode1.getEpisodeType(), episode2.getEpisodeType())
                || !Objects.equals(episode1.getChaptersUrl(), episode2.getChaptersUrl())
                || !Objects.equals(episode1.getChaptersType(), episode2.getChaptersType())
                || !Objects.equals(episode1.getSoundbites(), episode2.getSoundbites())
                || !Objects.equals(episode1.getPodcastValues(), episode2.getPodcastValues())
                || !Objects.equals(episode1.getSocialInteracts(), episode2.getSocialInteracts())
                || !Objects.equals(episode1.getTextEntries(), episode2.getTextEntries());
    }


    /**
     * Writes one cloud_sync_time to each listed tag, matched by lower-case name and podcast id;
     * each update has its own try, so a failure only skips that tag.
     */
    public static void updatePodcastTagsCloudSyncTime(final Context context, final List<PodcastTagKey> tagKeys, final long cloudSyncTime) {
        SQLiteDatabase db = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            ContentValues values = new ContentValues();
            values.put("cloud_sync_time", cloudSyncTime);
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

    /**
     * Reads the request and response details of a payment from v4v_payment_log, matched by guid
     * and, when guid is all digits, by id as well. Returns null when nothing matches or the query
     * fails. Example: guid "123" runs "... WHERE guid = ? OR id = 123".
     */
    public static Pair<String, String> getV4VPaymentDetails(Context context, String guid) {
        SQLiteDatabase db = getDatabase(context);
        // Only a digits-only string is concatenated into the SQL; any other value reaches the
        // query as a bound parameter alone.
        boolean hasId = guid.chars().allMatch(Character::isDigit);

        // A purely numeric value may also be a row id
        String query = "SELECT payment_request_details, payment_response_details FROM v4v_payment_log WHERE guid = ?";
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

    /**
     * Replaces a podcast's value splits; a null list writes NULL and clears the column, whereas
     * updatePodcast skips null values.
     */
    public static void updatePodcastValues(Context context, List<PodcastValue> podcastValues, String itunesPodcastId) {
        SQLiteDatabase db = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            ContentValues values = new ContentValues();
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
        // Runs one query per chunk of 999 ids, filling %s with that many placeholders; ids whose
        // episode or podcast row is gone are absent from the map.
        Map<String, String> ret = new HashMap<>();
        SQLiteDatabase db = getDatabase(context);
        String query = "SELECT episodes.id, episodes.itunes_podcast_id FROM episodes INNER JOIN podcasts ON episodes.itunes_podcast_id = podcasts.itunes_podcast_id WHERE id IN (%s)";
        dbLock.readLock().lock();
        try {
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
     * Loads one live episode through the list variant; null when absent or when its podcast row is
     * gone.
     */
    public static LiveEpisode getLiveEpisode(Context context, String liveEpisodeId) {
        List<LiveEpisode> episodes = getLiveEpisodes(context, Collections.singletonList(liveEpisodeId), SortOrder.NOT_SPECIFIED);
        return episodes.stream().findFirst().orElse(null);
    }

    /**
     * Copies the stored playback position and exhausted flag onto the given Episode objects in
     * place, in chunks of 999. Episodes without a state row keep their values, and a null or empty
     * list returns at once.
     */
    public static void fillEpisodeStates(Context context, List<Episode> episodes) {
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
                        // Columns are read in select order through a running index: episode_id,
                        // then playback_position, then exhausted.
                        String episodeId = cursor.getString(i++);
                        Episode episode = episodeMap.get(episodeId);
                        if (episode == null) {
                            DebugLogger.error(TAG, "fillEpisodeStates query failed - wrong episode");
                            continue;
                        }
                        episode.setPlaybackPosition(cursor.getLong(i++));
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
        // Returns ids in batches: batchSize is concatenated into LIMIT, so each call yields at
        // most that many. Episodes still referenced by a playlist or a pending stream payment are
        // kept out by the NOT IN subqueries.
        SQLiteDatabase db = getDatabase(context);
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

    /**
     * Returns live episodes of subscribed podcasts that are LIVE at this moment, sorted by start
     * time when an order is given. Like getLiveNowPodcastIds it binds one timestamp to both
     * bounds.
     */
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
        // Runs one query per chunk of 999 ids and compares each stored row with the given episode
        // through episodesDiffer. The query selects only episodes.*, so playback state and podcast
        // artwork are not loaded into the stored copies; episodesDiffer does not compare them.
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
                        // requireNonNull throws for a stored row that cannot be matched to an
                        // input episode or mapped; the chunk's catch logs it and the loop moves to
                        // the next chunk.
                        Episode episodeFromPublisher = Objects.requireNonNull(episodes.get(episodeId));
                        Episode episodeFromDb = Objects.requireNonNull(episodeFromCursor(cursor, episodeColumns));
                        if (episodesDiffer(episodeFromPublisher, episodeFromDb)) {
                            updatedEpidodeIds.add(episodeId);
                        }
                    }
                    // Fewer rows than ids means some ids are not stored, and only then are the
                    // requested ids scanned. Example: a chunk of four ids that returns three rows
                    // adds the one id left over.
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
                    // The retry recomputes both lists from the start, dropping what this call had
                    // gathered.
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

    /**
     * Loads live episodes by id in chunks of 999 with podcast artwork and language; each chunk is
     * sorted on its own, as in loadEpisodes, and a too-large row triggers one reload of
     * everything.
     */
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

    /**
     * @return a list of episode IDs whose state was never synced with the cloud, or whose position or
     * exhausted state changed after the last cloud sync.
     */
    public static List getUnsyncedEpisodeIds(Context context) {
        // A NULL cloud_sync_time marks a state that was never synced; otherwise either update time
        // later than the sync time marks it. Example: position time 200 with sync time 150 is
        // unsynced, while both update times at 100 with sync time 150 is not.
        SQLiteDatabase db = getDatabase(context);
        List episodeIds = new ArrayList<>();
        dbLock.readLock().lock();
        try {
            try (Cursor cursor = db.query("episode_states", new String[]{"episode_id"}, "cloud_sync_time IS NULL OR position_update_time > cloud_sync_time OR exhausted_update_time > cloud_sync_time ", null, null, null, null)) {
                while (cursor.moveToNext()) {
                    episodeIds.add(cursor.getString(0));
                }
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.readLock().unlock();
        }
        return episodeIds;
    }

    /**
     * Returns the id of every stored podcast, subscribed or not.
     */
    public static List getItunesPodcastIds(Context context) {
        List podcastIds = new ArrayList<>();
        SQLiteDatabase db = getDatabase(context);
        dbLock.readLock().lock();
        try {
            try (Cursor cursor = db.rawQuery("SELECT itunes_podcast_id FROM podcasts", null)) {
                int cursorColumn = cursor.getColumnIndex("itunes_podcast_id");
                while (cursor.moveToNext()) {
                    podcastIds.add(cursor.getString(cursorColumn));
                }
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.readLock().unlock();
        }
        return podcastIds;
    }

    /**
     * Get a list of podcast tags (across all podcasts) that are out of date or were never synced.
     */
    public static List getUnsyncedTags(Context context) {
        // Uses the same NULL-or-older rule as getUnsyncedEpisodeIds on last_update_time and
        // includes soft-deleted tags, so deletions are reported as well.
        List unsyncedTags = new ArrayList<>();
        SQLiteDatabase db = getDatabase(context);
        dbLock.readLock().lock();
        try {
            try (Cursor cursor = db.query("podcast_tags", new String[]{"tag_name_lower", "itunes_podcast_id"}, "cloud_sync_time IS NULL OR last_update_time > cloud_sync_time", null, null, null, null)) {
                while (cursor.moveToNext()) {
                    String tagNameLower = cursor.getString(0);
                    String itunesPodcastId = cursor.getString(1);
                    unsyncedTags.add(new PodcastTagKey(tagNameLower, itunesPodcastId));
                }
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.readLock().unlock();
        }
        return unsyncedTags;
    }

    /**
     * Get a map of podcast tags that are not deleted for all subscribed podcasts.
     * <p>
     * A map of itunes podcast IDs to a list of tags associated with that podcast.
     */
    public static Map getSubscribedTagsByPodcastId(Context context) {
        // computeIfAbsent creates each podcast's list on first use, so podcasts without an active
        // tag do not appear in the map.
        Map tagsByPodcastId = new HashMap();
        SQLiteDatabase db = getDatabase(context);
        dbLock.readLock().lock();
        try {
            try (Cursor cursor = db.rawQuery("SELECT podcast_tags.tag_name, podcast_tags.itunes_podcast_id FROM podcast_tags INNER JOIN podcasts ON podcast_tags.itunes_podcast_id = podcasts.itunes_podcast_id WHERE podcasts.is_subscribed = 1 AND (podcast_tags.is_deleted IS NULL OR podcast_tags.is_deleted = 0)", null)) {
                while (cursor.moveToNext()) {
                    String tagName = cursor.getString(0);
                    String itunesPodcastId = cursor.getString(1);
                    List tags = (List) tagsByPodcastId.computeIfAbsent(itunesPodcastId, (podcastId) -> new ArrayList());
                    tags.add(tagName);
                }
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.readLock().unlock();
        }
        return tagsByPodcastId;
    }

    /**
     * Get a list of podcast tags for a specific podcast that are out of date or were never synced.
     */
    public static List getUnsyncedTagsForPodcast(Context context, String itunesPodcastId) {
        // Same filter as getUnsyncedTags limited to one podcast; the given id fills the podcast
        // part of each key.
        List unsyncedTags = new ArrayList<>();
        SQLiteDatabase db = getDatabase(context);
        dbLock.readLock().lock();
        try {
            try (Cursor cursor = db.query("podcast_tags", new String[]{"tag_name_lower"}, "itunes_podcast_id = ? AND (cloud_sync_time IS NULL OR last_update_time > cloud_sync_time)", new String[]{itunesPodcastId}, null, null, null)) {
                while (cursor.moveToNext()) {
                    String tagNameLower = cursor.getString(0);
                    unsyncedTags.add(new PodcastTagKey(tagNameLower, itunesPodcastId));
                }
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.readLock().unlock();
        }
        return unsyncedTags;
    }

    /**
     * @return a content values object populated with the fields from the given episode
     */
    public static ContentValues episodeToValues(Episode episode) {
        // Builds the full episodes row used for inserts, including id and the deleted and
        // favorited flags as 1 or 0. A null publish date is stored as NULL, and getEnclosure must
        // not return null.
        ContentValues values = new ContentValues();
        values.put("id", episode.getEpisodeId());
        values.put("guid", episode.getTranscript());
        values.put("itunes_podcast_id", episode.getPodcastId());
        Date episodeDate = episode.getPublishDate();
        values.put("pub_date_unix", (episodeDate == null) ? null : episode.getPublishDate().getTime());
        values.put("title", episode.getTitle());
        values.put("link", episode.getLink());
        values.put("comment", episode.getComments());
        values.put("description", episode.getDescription());
        values.put("content_encoded", episode.getContentEncoded());
        MediaFile mediaFile = episode.getEnclosure();
        values.put("media_url", mediaFile.getUrl());
        values.put("media_size", mediaFile.getSize());
        values.put("media_type", mediaFile.getMimeType());
        values.put("itunes_summary", episode.getItunesSummary());
        values.put("itunes_duration", episode.getItunesDurationMillis());
        values.put("deleted", episode.isWasDeleted() ? 1 : 0);
        values.put("favorited", episode.isFavorite() ? 1 : 0);
        values.put("itunes_collection_name", episode.getCollectionName());
        values.put("itunes_image", episode.getItunesImage());
        values.put("itunes_subtitle", episode.getItunesSubTitle());
        values.put("transcript_url", episode.getTranscriptUrl());
        values.put("transcript_type", episode.getTranscriptType());
        List persons = episode.getContributors();
        values.put("persons_json", (persons == null) ? null : gson.toJson(episode.getContributors(), personListType));
        values.put("location_json", (episode.getLocation() == null) ? null : gson.toJson(episode.getLocation()));
        values.put("license_name", episode.getLicenseName());
        values.put("license_url", episode.getLicenseUrl());
        values.put("season_number", episode.getSeasonNumber());
        values.put("season_title", episode.getSeasonTitle());
        values.put("season_episode_number", episode.getSeasonEpisodeNumber());
        values.put("season_episode_title", episode.getSeasonEpisodeTitle());
        values.put("episode_type", episode.getEpisodeType());
        values.put("chapters_url", episode.getChaptersUrl());
        values.put("chapters_type", episode.getChaptersType());
        List soundbites = episode.getSoundbites();
        values.put("soundbites_json", (soundbites == null) ? null : gson.toJson(episode.getSoundbites(), soundbiteListType));
        List podcastValues = episode.getPodcastValues();
        values.put("podcast_values_json", (podcastValues == null) ? null : gson.toJson(episode.getPodcastValues(), podcastValueListType));
        List alternateEnclosures = episode.getAlternateEnclosures();
        values.put("podcast_alt_enclosures_json", (alternateEnclosures == null) ? null : gson.toJson(episode.getAlternateEnclosures(), alternateEnclosureListType));
        List socialInteracts = episode.getSocialInteracts();
        values.put("social_interacts_json", (socialInteracts == null) ? null : gson.toJson(episode.getSocialInteracts(), socialInteractListType));
        List texts = episode.getTextEntries();
        values.put("text_entries_json", (texts == null) ? null : gson.toJson(episode.getTextEntries(), podcastTextsType));
        return values;
    }

    /**
     * @return the podcast with the given iTunes ID, or null if not found
     */
    public static Podcast getPodcastByItunesId(Context context, String itunesId) {
        // Returns the first matching row; updatePodcast and insertPodcast call it while holding
        // the write lock, which lets this read lock be taken.
        SQLiteDatabase db = getDatabase(context);
        dbLock.readLock().lock();
        try {
            try (Cursor cursor = db.rawQuery("select * from podcasts where itunes_podcast_id = ?", new String[]{itunesId})) {
                if (cursor.moveToFirst()) {
                    return cursorToPodcast(cursor);
                }
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.readLock().unlock();
        }
        return null;
    }

    /**
     * @return a content values object populated with the fields from the given episode
     */
    public static ContentValues liveEpisodeToValues(LiveEpisode episode) {
        // Builds the full live_episodes row used for inserts; toContentValues writes the same
        // columns without id, guid and itunes_podcast_id and serves updates. No media_size is
        // written.
        ContentValues values = new ContentValues();
        values.put("id", episode.getEpisodeId());
        values.put("guid", episode.getTranscript());
        values.put("itunes_podcast_id", episode.getPodcastId());
        values.put("status", episode.getStatus() != null ? episode.getStatus().name() : null);
        Date episodeDate = episode.getPublishDate();
        values.put("pub_date_unix", (episodeDate == null) ? null : episode.getPublishDate().getTime());
        values.put("start_date_unix", (episode.getStartTime() != null) ? episode.getStartTime().getTime() : null);
        values.put("end_date_unix", (episode.getEndTime() != null) ? episode.getEndTime().getTime() : null);
        values.put("title", episode.getTitle());
        values.put("link", episode.getLink());
        values.put("comment", episode.getComments());
        values.put("description", episode.getDescription());
        values.put("content_encoded", episode.getContentEncoded());
        MediaFile mediaFile = episode.getEnclosure();
        values.put("media_url", mediaFile.getUrl());
        values.put("media_type", mediaFile.getMimeType());
        values.put("itunes_summary", episode.getItunesSummary());
        values.put("itunes_collection_name", episode.getCollectionName());
        values.put("itunes_image", episode.getItunesImage());
        values.put("itunes_subtitle", episode.getItunesSubTitle());
        values.put("transcript_url", episode.getTranscriptUrl());
        values.put("transcript_type", episode.getTranscriptType());
        List persons = episode.getContributors();
        values.put("persons_json", (persons == null) ? null : gson.toJson(episode.getContributors(), personListType));
        values.put("location_json", (episode.getLocation() == null) ? null : gson.toJson(episode.getLocation()));
        values.put("license_name", episode.getLicenseName());
        values.put("license_url", episode.getLicenseUrl());
        values.put("season_number", episode.getSeasonNumber());
        values.put("season_title", episode.getSeasonTitle());
        values.put("season_episode_number", episode.getSeasonEpisodeNumber());
        values.put("season_episode_title", episode.getSeasonEpisodeTitle());
        values.put("episode_type", episode.getEpisodeType());
        values.put("chapters_url", episode.getChaptersUrl());
        values.put("chapters_type", episode.getChaptersType());
        List soundbites = episode.getSoundbites();
        values.put("soundbites_json", (soundbites == null) ? null : gson.toJson(episode.getSoundbites(), soundbiteListType));
        List contentLinks = episode.getContentLinks();
        values.put("content_links_json", (contentLinks == null) ? null : gson.toJson(episode.getContentLinks(), contentLinkListType));
        values.put("chat_url", episode.getChatUrl());
        List podcastValues = episode.getPodcastValues();
        values.put("podcast_values_json", (podcastValues == null) ? null : gson.toJson(episode.getPodcastValues(), podcastValueListType));
        List liveValues = episode.getLiveValues();
        values.put("live_values_json", (liveValues == null) ? null : gson.toJson(episode.getLiveValues(), liveValueListType));
        List alternateEnclosures = episode.getAlternateEnclosures();
        values.put("podcast_alt_enclosures_json", (alternateEnclosures == null) ? null : gson.toJson(episode.getAlternateEnclosures(), alternateEnclosureListType));
        List socialInteracts = episode.getSocialInteracts();
        values.put("social_interacts_json", (socialInteracts == null) ? null : gson.toJson(episode.getSocialInteracts(), socialInteractListType));
        List texts = episode.getTextEntries();
        values.put("text_entries_json", (texts == null) ? null : gson.toJson(episode.getTextEntries(), podcastTextsType));
        return values;
    }

    /**
     * @param feedId the feed id to search for
     * @return the first matching podcast, subscribed podcasts first
     */
    public static Podcast findPodcastByFeedId(Context context, String feedId) {
        // Scans every podcast row and compares feedId with each mapped Podcast's getFeedId in Java
        // rather than in SQL. ORDER BY is_subscribed DESC makes a subscribed podcast win over an
        // unsubscribed one with the same feed id. feedId must not be null, and exceptions are not
        // caught here, though the finally still releases the lock.
        SQLiteDatabase db = getDatabase(context);
        dbLock.readLock().lock();
        try {
            Podcast podcast;
            try (Cursor cursor = db.rawQuery("select * from podcasts order by is_subscribed desc", null)) {
                while (cursor.moveToNext()) {
                    podcast = cursorToPodcast(cursor);
                    if (feedId.equals(podcast.getFeedId())) {
                        return podcast;
                    }
                }
            }
        } finally {
            dbLock.readLock().unlock();
        }
        return null;
    }

    /**
     * @return a content values object populated with the fields from the given podcast
     */
    public static ContentValues podcastToValues(Podcast podcast, boolean subscribed) {
        // Builds a podcasts row from a Podcast; cursorToPodcast reads each column back into the
        // property it came from. last_episode_time is written only when a publish date is set,
        // subscribed becomes is_subscribed as 1 or 0, and null lists and objects become SQL NULL.
        ContentValues values = new ContentValues();
        values.put("itunes_podcast_id", podcast.getKey());
        values.put("artist_name", podcast.getTitle());
        values.put("collection_name", podcast.getOwner());
        values.put("feed_url", podcast.getFeedUrl());
        values.put("artwork_30_url", podcast.getImageUrl());
        values.put("artwork_60_url", podcast.getWebsiteUrl());
        values.put("artwork_100_url", podcast.getArtworkUrl());
        values.put("artwork_600_url", podcast.getKeywords());
        values.put("release_date", podcast.getGenre());
        values.put("country", podcast.getLanguage());
        values.put("genre", podcast.getCategory());
        values.put("content_rating", podcast.getLicense());
        values.put("summary", podcast.getPublisher());
        values.put("funding_url", podcast.getName());
        values.put("funding_cta", podcast.getAuthor());
        values.put("language", podcast.getCopyright());
        values.put("feed_artwork_url", podcast.getDescription());
        if (podcast.getPubDate() != null) {
            values.put("last_episode_time", podcast.getPubDate().getTime());
        }
        values.put("is_subscribed", subscribed ? 1 : 0);
        List persons = podcast.getPeople();
        values.put("persons_json", (persons == null) ? null : gson.toJson(podcast.getPeople(), personListType));
        values.put("location_json", (podcast.getLocation() == null) ? null : gson.toJson(podcast.getLocation()));
        values.put("license_name", podcast.getGuid());
        values.put("license_url", podcast.getFunding());
        List podcastValues = podcast.getValueSplits();
        values.put("podcast_values_json", (podcastValues == null) ? null : gson.toJson(podcast.getValueSplits(), podcastValueListType));
        // Falls back to the normalized feed URL when the podcast has no guid
        String guid = podcast.getChaptersUrl();
        values.put("pc20_guid", guid == null ? podcast.getNormalizedFeedUrl() : guid);
        values.put("podroll_json", (podcast.getPodroll() == null) ? null : gson.toJson(podcast.getPodroll()));
        values.put("publisher_json", (podcast.getRemoteItem() == null) ? null : gson.toJson(podcast.getRemoteItem()));
        List socialInteracts = podcast.getSocialInteracts();
        values.put("social_interacts_json", (socialInteracts == null) ? null : gson.toJson(podcast.getSocialInteracts(), socialInteractListType));
        List texts = podcast.getTexts();
        values.put("text_entries_json", (texts == null) ? null : gson.toJson(podcast.getTexts(), podcastTextsType));
        return values;
    }

    /**
     * @return the podcast with the given PC20 guid, or null if not found
     */
    public static Podcast getPodcastByPc20Guid(Context context, String guid) {
        // Returns the first podcast whose pc20_guid matches; podcastToValues stores the normalized
        // feed URL in that column when the podcast has no guid, so such a URL can match here too.
        SQLiteDatabase db = getDatabase(context);
        dbLock.readLock().lock();
        try {
            try (Cursor cursor = db.rawQuery("select * from podcasts where pc20_guid = ?", new String[]{guid})) {
                if (cursor.moveToFirst()) {
                    return cursorToPodcast(cursor);
                }
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.readLock().unlock();
        }
        return null;
    }

    /**
     * @return a content values object populated with the episode's fields, leaving out its ids, duration
     * and its deleted and favorited state
     */
    public static ContentValues episodeToUpdateValues(Episode episode) {
        // Unlike episodeToValues, the publish date is read without a null check, so the episode
        // must have one.
        ContentValues values = new ContentValues();
        values.put("pub_date_unix", episode.getPublishDate().getTime());
        values.put("title", episode.getTitle());
        values.put("link", episode.getLink());
        values.put("comment", episode.getComments());
        values.put("description", episode.getDescription());
        values.put("content_encoded", episode.getContentEncoded());
        MediaFile mediaFile = episode.getEnclosure();
        values.put("media_url", mediaFile.getUrl());
        values.put("media_size", mediaFile.getSize());
        values.put("media_type", mediaFile.getMimeType());
        values.put("itunes_summary", episode.getItunesSummary());
        values.put("itunes_collection_name", episode.getCollectionName());
        values.put("itunes_image", episode.getItunesImage());
        values.put("itunes_subtitle", episode.getItunesSubTitle());
        values.put("transcript_url", episode.getTranscriptUrl());
        values.put("transcript_type", episode.getTranscriptType());
        List persons = episode.getContributors();
        values.put("persons_json", (persons == null) ? null : gson.toJson(episode.getContributors(), personListType));
        values.put("location_json", (episode.getLocation() == null) ? null : gson.toJson(episode.getLocation()));
        values.put("license_name", episode.getLicenseName());
        values.put("license_url", episode.getLicenseUrl());
        values.put("season_number", episode.getSeasonNumber());
        values.put("season_title", episode.getSeasonTitle());
        values.put("season_episode_number", episode.getSeasonEpisodeNumber());
        values.put("season_episode_title", episode.getSeasonEpisodeTitle());
        values.put("episode_type", episode.getEpisodeType());
        values.put("chapters_url", episode.getChaptersUrl());
        values.put("chapters_type", episode.getChaptersType());
        List soundbites = episode.getSoundbites();
        values.put("soundbites_json", (soundbites == null) ? null : gson.toJson(episode.getSoundbites(), soundbiteListType));
        List podcastValues = episode.getPodcastValues();
        values.put("podcast_values_json", (podcastValues == null) ? null : gson.toJson(episode.getPodcastValues(), podcastValueListType));
        List alternateEnclosures = episode.getAlternateEnclosures();
        values.put("podcast_alt_enclosures_json", (alternateEnclosures == null) ? null : gson.toJson(episode.getAlternateEnclosures(), alternateEnclosureListType));
        List socialInteracts = episode.getSocialInteracts();
        values.put("social_interacts_json", (socialInteracts == null) ? null : gson.toJson(episode.getSocialInteracts(), socialInteractListType));
        List texts = episode.getTextEntries();
        values.put("text_entries_json", (texts == null) ? null : gson.toJson(episode.getTextEntries(), podcastTextsType));
        return values;
    }

    /**
     * @return the podcast with the given feed URL, or null if not found
     */
    public static Podcast getPodcastByFeedUrl(Context context, String feedUrl, boolean subscribedOnly) {
        // Returns the first podcast whose feed_url equals feedUrl exactly; with subscribedOnly,
        // unsubscribed rows are ignored.
        SQLiteDatabase db = getDatabase(context);
        String query;
        if (subscribedOnly) {
            query = "select * from podcasts where feed_url = ? and is_subscribed = 1";
        } else {
            query = "select * from podcasts where feed_url = ?";
        }
        dbLock.readLock().lock();
        try {
            try (Cursor cursor = db.rawQuery(query, new String[]{feedUrl})) {
                if (cursor.moveToFirst()) {
                    return cursorToPodcast(cursor);
                }
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.readLock().unlock();
        }
        return null;
    }
}
