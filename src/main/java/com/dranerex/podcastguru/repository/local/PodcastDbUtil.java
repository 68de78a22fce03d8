package com.dranerex.podcastguru.repository.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranerex.kitchensink.audio.MediaFile;
import com.dranerex.kitchensink.syndication.AlternateEnclosure;
import com.dranerex.kitchensink.syndication.ContentLink;
import com.dranerex.kitchensink.syndication.PodcastLiveValue;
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
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import unnamed.DebugLogger;
import unnamed.PodcastTag;
import unnamed.PodcastTagKey;
import unnamed.V4VPaymentLog;
import unnamed.V4vPaymentLogSummary;
import unnamed.V4vSplitLogEntry;
import unnamed.V4vSplitStatus;

public abstract class PodcastDbUtil {
    /**
     * Shared lock for all access through this class. Reads take the read lock after getDatabase
     * and before the try, so finally unlocks only a lock that is actually held.
     */
    public static final ReadWriteLock dbLock = new ReentrantReadWriteLock();
    public static SQLiteDatabase database;
    public static final Gson gson = new Gson();
    /**
     * Type tokens keep the generic element type that erasure would drop, so Gson can write and
     * rebuild the list elements as these classes. They are built once and reused.
     */
    public static final Type soundbiteListType = new TypeToken<List<Soundbite>>() {
    }.getType();
    public static final Type podcastValueListType = new TypeToken<List<PodcastValue>>() {
    }.getType();
    public static final Type liveValueListType = new TypeToken<List<PodcastLiveValue>>() {
    }.getType();
    public static final Type personListType = new TypeToken<List<PodcastPerson>>() {
    }.getType();
    public static final Type contentLinkListType = new TypeToken<List<ContentLink>>() {
    }.getType();
    public static final Type alternateEnclosureListType = new TypeToken<List<AlternateEnclosure>>() {
    }.getType();
    public static final Type socialInteractListType = new TypeToken<List<PodcastSocialInteract>>() {
    }.getType();
    public static final Type podcastTextsType = new TypeToken<List<PodcastText>>() {
    }.getType();

    // Column indexes of an episode cursor, resolved once per query
    public static class EpisodeColumns {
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
     * Builds the row for a live episode. getEnclosure() must not be null, since its URL and MIME
     * type are read directly. Dates are stored as epoch milliseconds and the status as its enum
     * name. Null values and null lists become SQL NULL rather than the JSON text "null". The map
     * carries no id or podcast id column.
     */
    public static ContentValues toContentValues(LiveEpisode episode) {
        ContentValues contentValues = new ContentValues();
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
        MediaFile enclosure = episode.getEnclosure();
        contentValues.put("media_url", enclosure.getUrl());
        contentValues.put("media_type", enclosure.getMimeType());
        contentValues.put("itunes_summary", episode.getItunesSummary());
        contentValues.put("itunes_collection_name", episode.getCollectionName());
        contentValues.put("itunes_image", episode.getItunesImage());
        contentValues.put("itunes_subtitle", episode.getItunesSubTitle());
        contentValues.put("transcript_url", episode.getTranscriptUrl());
        contentValues.put("transcript_type", episode.getTranscriptType());
        contentValues.put("persons_json", episode.getContributors() == null ? null :
                gson.toJson(episode.getContributors(), personListType));
        // Location is serialized by its runtime class, unlike the lists, which use the fixed
        // element types below.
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

    public static Podcast findPodcastByEpisodeId(Context context, String episodeId) {
        SQLiteDatabase db = getDatabase(context);
        dbLock.readLock().lock();

        // The same episode id is bound twice: once for regular episodes and once for live
        // episodes. LIMIT 1 applies to the whole UNION, so at most one podcast row comes back even
        // if the id matches in both tables.
        try (Cursor cursor = db.rawQuery("select podcasts.* FROM podcasts INNER JOIN episodes ON podcasts.itunes_podcast_id = episodes.itunes_podcast_id WHERE episodes.id = ? " +
                "UNION select podcasts.* FROM podcasts INNER JOIN live_episodes ON podcasts.itunes_podcast_id = live_episodes.itunes_podcast_id WHERE live_episodes.id = ? " +
                " LIMIT 1", new String[]{episodeId, episodeId})) {
            if (cursor.moveToFirst()) {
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
     * Counts, per subscribed podcast, episodes published at or after unixDate that are neither
     * exhausted nor started. The LEFT JOIN makes an episode with no state row count as unplayed.
     * Podcasts with no such episodes are absent from the map instead of mapped to 0. On a database
     * error the map is returned as filled so far.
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
            // Each key uses two bind arguments, so 499 keys make 998, which stays under SQLite's
            // common default limit of 999 host parameters. For example, 1200 keys run as batches
            // of 499, 499 and 202, binding 998, 998 and 404 arguments. An empty key list yields no
            // batches, so no query runs and an empty list is returned.
            List<List<PodcastTagKey>> sublists = Lists.partition(podcastTagKeys, 499);
            for (List<PodcastTagKey> sublist : sublists) {
                List<String> keys = new ArrayList<>(sublist.size() * 2);
                for (PodcastTagKey k : sublist) {
                    keys.add(k.getTagNameLower());
                    keys.add(k.getPodcastId());
                }

                // The row value (tag_name_lower, itunes_podcast_id) is matched against a UNION of
                // one-row SELECTs. The bind order in keys must match that tuple order: lower-cased
                // tag name first, then podcast id. UNION drops duplicate key pairs.
                try (Cursor cursor = db.query("podcast_tags",
                        new String[]{"itunes_podcast_id", "tag_name", "is_deleted",
                                "last_update_time", "cloud_sync_time"}, "(tag_name_lower, " +
                                "itunes_podcast_id) IN (" + TextUtils.join(" UNION ",
                                Collections.nCopies(sublist.size(), "SELECT ?, ?")) + ")",
                        keys.toArray(new String[0]), null, null, null)) {
                    while (cursor.moveToNext()) {
                        String podcastId = cursor.getString(0);
                        String name = cursor.getString(1);
                        boolean deleted = cursor.getInt(2) != 0;
                        long lastUpdate = cursor.getLong(3);
                        long cloudSync = cursor.getLong(4);
                        podcastTags.add(new PodcastTag(podcastId, name, lastUpdate, cloudSync,
                                deleted));
                    }
                } catch (Exception e) {
                    DebugLogger.error("PodcastGuru", "database error", e);
                }
            }
        } finally {
            dbLock.readLock().unlock();
        }

        return podcastTags;
    }

    /**
     * Returns null when no episode has this guid or when the query fails.
     */
    public static Episode loadEpisodeByGuid(Context context, String guid) {
        SQLiteDatabase db = getDatabase(context);
        dbLock.readLock().lock();

        try (Cursor cursor = db.rawQuery("SELECT episodes.*, podcasts.artwork_600_url, " +
                "playback_position, exhausted FROM episodes INNER JOIN podcasts ON episodes." +
                "itunes_podcast_id = podcasts.itunes_podcast_id LEFT JOIN episode_states ON " +
                "episodes.id = episode_states.episode_id WHERE episodes.guid = ?",
                new String[]{guid})) {
            // Only the first matching row is returned; with this filter, a guid shared by several
            // podcasts yields whichever row SQLite returns first.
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

    public static List<V4vPaymentLogSummary> loadRecentV4vLogs(Context context, int limit) {
        SQLiteDatabase db = getDatabase(context);
        List<V4vPaymentLogSummary> paymentSummaries = new ArrayList<>();
        // Cursor reads below are by position, so this column order must stay in step with the
        // indexes 0 to 18. LEFT JOINs keep payments whose podcast, episode or splits are gone;
        // their joined columns read as NULL.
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
        int successCode = V4vSplitStatus.SUCCESS.getCode();

        dbLock.readLock().lock();
        try (Cursor cursor = db.rawQuery(query, new String[]{ String.valueOf(successCode)})) {
            while (cursor.moveToNext()) {
                // Podcast 600px artwork is preferred; the feed artwork is the fallback when it is
                // NULL.
                String artwork = cursor.getString(10);
                if (artwork == null) {
                    artwork = cursor.getString(11);
                }
                // Column 15 may be NULL and maps to a null position rather than 0. Any positive
                // legacy flag counts as success.
                V4VPaymentLog paymentLog = new V4VPaymentLog(cursor.getString(0), new Date(cursor
                        .getLong(1)), cursor.getInt(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6),
                        cursor.getInt(7) != 0, cursor.getInt(8) != 0, cursor.getLong(9),
                        artwork, cursor.getString(12), cursor.getString(13),
                        cursor.getString(14), cursor.isNull(15) ? null : cursor.getLong(15),
                        cursor.getInt(16) > 0);
                // COUNT over the split id is 0 for a payment with no splits, because the LEFT JOIN
                // leaves it NULL. The CASE count includes only splits whose status equals the
                // bound success code.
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
     * Narrowing by podcast id as well as guid picks one podcast's episode even when the guid
     * appears in more than one feed.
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

    public static List<V4vSplitLogEntry> loadV4vSplitLogEntries(Context context, String paymentLogId) {
        SQLiteDatabase db = getDatabase(context);
        List<V4vSplitLogEntry> logList = new ArrayList<>();
        dbLock.readLock().lock();

        try (Cursor cursor = db.query("v4v_payment_splits", new String[]{"id", "amount", "recipient_info", "error_message", "status"},
                "payment_id = ?", new String[]{paymentLogId}, null, null, null)) {
            while (cursor.moveToNext()) {
                String splitId = cursor.getString(0);
                int amount = cursor.getInt(1);
                // A row whose recipient JSON fails to parse stops the loop; the entries read
                // before it are still returned.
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
     * Resolves every episode column by name once, so the per-row reads need no lookups.
     * getColumnIndex gives -1 for a column the query did not select. For example,
     * playback_position and exhausted exist only when episode_states is joined.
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

}
