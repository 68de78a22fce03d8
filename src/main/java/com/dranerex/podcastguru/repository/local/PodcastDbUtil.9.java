package com.dranerex.podcastguru.repository.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import unnamed.DebugLogger;
import unnamed.PodcastTagKey;

public abstract class PodcastDbUtil {

    /**
     * Shared lock for database access. Every read here takes the read lock before querying and
     * holds it while the cursor is iterated. It is released in finally, so a failed query never
     * leaves it held.
     */
    public static final ReadWriteLock dbLock = new ReentrantReadWriteLock();

    // List-valued fields are stored as JSON in single columns.
    public static final Gson gson = new Gson();
    /**
     * The anonymous TypeToken subclasses capture the full generic type. This lets Gson read each
     * JSON column back as a list of the element class rather than a list of generic maps.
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

    /**
     * Plain holder of cursor column indexes, not filled in here. Every field starts at 0, which is
     * also a valid index, so a field left unset reads the first column.
     */
    public static class EpisodeColumns {
        public int column1;
        public int column2;
        public int column3;
        public int column4;
        public int column5;
        public int column7;
        public int column8;
        public int column11;
        public int column12;
        public int column14;
        public int column15;
        public int column16;
        public int column17;
        public int column19;
        public int column20;
        public int column21;
        public int column22;
        public int column24;
        public int column25;
        public int column26;
        public int column28;
        public int column31;
        public int column32;
        public int column34;
        public int column36;
        public int column37;
        public int column38;
        public int column39;
        public int column40;
        public int column41;
        public int audioUrlColumn;
        public int chaptersUrlColumn;
        public int chaptersTypeColumn;
        public int alternateEnclosuresIndex;
        public int artworkColumn;
        public int chatUrlColumn;
        public int cloudSyncTimeColumn;
        public int categoryColumn;
        public int authorColumn;
        public int collectionNameIndex;
        public int artwork600UrlColumn;
    }

    /**
     * @return a list of episode IDs whose state was never synced with the cloud, or whose position or
     * exhausted state changed after the last cloud sync.
     */
    public static List getUnsyncedEpisodeIds(Context context) {
        SQLiteDatabase db = getDatabase(context);
        List episodeIds = new ArrayList<>();
        dbLock.readLock().lock();
        try {
            // The IS NULL test is needed because in SQL a comparison with NULL is never true, so a
            // row that was never synced would not match either > test. A NULL position_update_time
            // or exhausted_update_time on a synced row also counts as unchanged.
            try (Cursor cursor = db.query("episode_states", new String[]{"episode_id"}, "cloud_sync_time IS NULL OR position_update_time > cloud_sync_time OR exhausted_update_time > cloud_sync_time ", null, null, null, null)) {
                while (cursor.moveToNext()) {
                    // Index 0 is episode_id because it is the only column in the projection.
                    episodeIds.add(cursor.getString(0));
                }
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.readLock().unlock();
        }
        // On a database error the exception is logged and the IDs read so far are returned. The
        // list may be partial or empty, but it is never null.
        return episodeIds;
    }

    public static List getItunesPodcastIds(Context context) {
        List podcastIds = new ArrayList<>();
        SQLiteDatabase db = getDatabase(context);
        dbLock.readLock().lock();
        try {
            try (Cursor cursor = db.rawQuery("SELECT itunes_podcast_id FROM podcasts", null)) {
                // The column index is looked up once, before the loop, instead of for every row.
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
        List unsyncedTags = new ArrayList<>();
        SQLiteDatabase db = getDatabase(context);
        dbLock.readLock().lock();
        try {
            // As with episode states, rows with a NULL cloud_sync_time are listed explicitly
            // because last_update_time > NULL never matches.
            try (Cursor cursor = db.query("podcast_tags", new String[]{"tag_name_lower", "itunes_podcast_id"}, "cloud_sync_time IS NULL OR last_update_time > cloud_sync_time", null, null, null, null)) {
                while (cursor.moveToNext()) {
                    // The indexes follow the projection order: 0 is tag_name_lower and 1 is
                    // itunes_podcast_id.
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
        // On error the tags gathered before the failure are returned; the result is never null.
        return unsyncedTags;
    }

    /**
     * Get a map of podcast tags that are not deleted for all subscribed podcasts.
     * <p>
     * A map of itunes podcast IDs to a list of tags associated with that podcast.
     */
    public static Map getSubscribedTagsByPodcastId(Context context) {
        Map tagsByPodcastId = new HashMap();
        SQLiteDatabase db = getDatabase(context);
        dbLock.readLock().lock();
        try {
            // A NULL is_deleted counts as not deleted. The inner join drops tags whose podcast has
            // no row in podcasts, as well as tags of unsubscribed podcasts.
            try (Cursor cursor = db.rawQuery("SELECT podcast_tags.tag_name, podcast_tags.itunes_podcast_id FROM podcast_tags INNER JOIN podcasts ON podcast_tags.itunes_podcast_id = podcasts.itunes_podcast_id WHERE podcasts.is_subscribed = 1 AND (podcast_tags.is_deleted IS NULL OR podcast_tags.is_deleted = 0)", null)) {
                while (cursor.moveToNext()) {
                    String tagName = cursor.getString(0);
                    String itunesPodcastId = cursor.getString(1);
                    // Tags are grouped per podcast in cursor order. A podcast with no live tags
                    // gets no key at all, not an empty list.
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
        List unsyncedTags = new ArrayList<>();
        SQLiteDatabase db = getDatabase(context);
        dbLock.readLock().lock();
        try {
            try (Cursor cursor = db.query("podcast_tags", new String[]{"tag_name_lower"}, "itunes_podcast_id = ? AND (cloud_sync_time IS NULL OR last_update_time > cloud_sync_time)", new String[]{itunesPodcastId}, null, null, null)) {
                while (cursor.moveToNext()) {
                    String tagNameLower = cursor.getString(0);
                    // The podcast ID in each key is the argument, not a value read back from the
                    // row.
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
        ContentValues values = new ContentValues();
        values.put("id", episode.getEpisodeId());
        values.put("guid", episode.getGuid());
        values.put("itunes_podcast_id", episode.getPodcastId());
        Date episodeDate = episode.getPubDate();
        // A missing pub date is stored as NULL rather than 0.
        values.put("pub_date_unix", (episodeDate == null) ? null : episode.getPubDate().getTime());
        values.put("title", episode.getTitle());
        values.put("link", episode.getLink());
        values.put("comment", episode.getComment());
        values.put("description", episode.getDescription());
        values.put("content_encoded", episode.getContentEncoded());
        MediaFile mediaFile = episode.getMediaFile();
        // The episode must have a media file, or this throws.
        values.put("media_url", mediaFile.getUrl());
        values.put("media_size", mediaFile.getSize());
        values.put("media_type", mediaFile.getType());
        values.put("itunes_summary", episode.getItunesSummary());
        values.put("itunes_duration", episode.getDuration());
        values.put("deleted", episode.isWasDeleted() ? 1 : 0);
        values.put("favorited", episode.isFavorite() ? 1 : 0);
        values.put("itunes_collection_name", episode.getCollectionName());
        values.put("itunes_image", episode.getImageUrl());
        values.put("itunes_subtitle", episode.getItunesSubtitle());
        values.put("transcript_url", episode.getTranscriptUrl());
        values.put("transcript_type", episode.getTranscriptType());
        List persons = episode.getPeople();
        // A null list is stored as NULL, while an empty list is stored as "[]", so readers can
        // tell the two apart.
        values.put("persons_json", (persons == null) ? null : gson.toJson(episode.getPeople(), personListType));
        // The location has no TypeToken, so Gson serializes it by its runtime class.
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
        List podcastValues = episode.getValueSplits();
        values.put("podcast_values_json", (podcastValues == null) ? null : gson.toJson(episode.getValueSplits(), podcastValueListType));
        List alternateEnclosures = episode.getAlternateEnclosures();
        values.put("podcast_alt_enclosures_json", (alternateEnclosures == null) ? null : gson.toJson(episode.getAlternateEnclosures(), alternateEnclosureListType));
        List socialInteracts = episode.getSocialInteracts();
        values.put("social_interacts_json", (socialInteracts == null) ? null : gson.toJson(episode.getSocialInteracts(), socialInteractListType));
        List texts = episode.getTexts();
        values.put("text_entries_json", (texts == null) ? null : gson.toJson(episode.getTexts(), podcastTextsType));
        return values;
    }

    /**
     * @return the podcast with the given iTunes ID, or null if not found
     */
    public static Podcast getPodcastByItunesId(Context context, String itunesId) {
        SQLiteDatabase db = getDatabase(context);
        dbLock.readLock().lock();
        try {
            try (Cursor cursor = db.rawQuery("select * from podcasts where itunes_podcast_id = ?", new String[]{itunesId})) {
                // Only the first row is used if several podcasts share this ID.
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
        ContentValues values = new ContentValues();
        values.put("id", episode.getEpisodeId());
        values.put("guid", episode.getGuid());
        values.put("itunes_podcast_id", episode.getPodcastId());
        // The status is stored by enum constant name, so renaming a constant stops older rows from
        // mapping back to it.
        values.put("status", episode.getStatus() != null ? episode.getStatus().name() : null);
        Date episodeDate = episode.getPubDate();
        values.put("pub_date_unix", (episodeDate == null) ? null : episode.getPubDate().getTime());
        // Start and end times are stored as epoch milliseconds, with NULL when absent.
        values.put("start_date_unix", (episode.getStartTime() != null) ? episode.getStartTime().getTime() : null);
        values.put("end_date_unix", (episode.getEndTime() != null) ? episode.getEndTime().getTime() : null);
        values.put("title", episode.getTitle());
        values.put("link", episode.getLink());
        values.put("comment", episode.getComment());
        values.put("description", episode.getDescription());
        values.put("content_encoded", episode.getContentEncoded());
        MediaFile mediaFile = episode.getMediaFile();
        // Live episodes store no media size, duration, or deleted or favorited flags. They do
        // store content links, chat URL and live values, which regular episodes do not.
        values.put("media_url", mediaFile.getUrl());
        values.put("media_type", mediaFile.getType());
        values.put("itunes_summary", episode.getItunesSummary());
        values.put("itunes_collection_name", episode.getCollectionName());
        values.put("itunes_image", episode.getImageUrl());
        values.put("itunes_subtitle", episode.getItunesSubtitle());
        values.put("transcript_url", episode.getTranscriptUrl());
        values.put("transcript_type", episode.getTranscriptType());
        List persons = episode.getPeople();
        values.put("persons_json", (persons == null) ? null : gson.toJson(episode.getPeople(), personListType));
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
        List podcastValues = episode.getValueSplits();
        values.put("podcast_values_json", (podcastValues == null) ? null : gson.toJson(episode.getValueSplits(), podcastValueListType));
        List liveValues = episode.getLiveValues();
        values.put("live_values_json", (liveValues == null) ? null : gson.toJson(episode.getLiveValues(), liveValueListType));
        List alternateEnclosures = episode.getAlternateEnclosures();
        values.put("podcast_alt_enclosures_json", (alternateEnclosures == null) ? null : gson.toJson(episode.getAlternateEnclosures(), alternateEnclosureListType));
        List socialInteracts = episode.getSocialInteracts();
        values.put("social_interacts_json", (socialInteracts == null) ? null : gson.toJson(episode.getSocialInteracts(), socialInteractListType));
        List texts = episode.getTexts();
        values.put("text_entries_json", (texts == null) ? null : gson.toJson(episode.getTexts(), podcastTextsType));
        return values;
    }

    /**
     * @param feedId the feed id to search for
     * @return the first matching podcast, subscribed podcasts first
     */
    public static Podcast findPodcastByFeedId(Context context, String feedId) {
        SQLiteDatabase db = getDatabase(context);
        dbLock.readLock().lock();
        try {
            Podcast podcast;
            // Every podcast row is read and converted, and feed IDs are compared in Java. Ordering
            // by is_subscribed desc makes a subscribed match win over an unsubscribed one with the
            // same feed ID.
            try (Cursor cursor = db.rawQuery("select * from podcasts order by is_subscribed desc", null)) {
                while (cursor.moveToNext()) {
                    podcast = cursorToPodcast(cursor);
                    // feedId must not be null, or this throws. Unlike the other lookups here there
                    // is no catch, so database errors reach the caller. The read lock is still
                    // released in finally.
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
        ContentValues values = new ContentValues();
        // The podcast key is stored as the iTunes podcast ID that the other lookups query by.
        values.put("itunes_podcast_id", podcast.getKey());
        values.put("artist_name", podcast.getArtistName());
        values.put("collection_name", podcast.getCollectionName());
        values.put("feed_url", podcast.getFeedUrl());
        values.put("artwork_30_url", podcast.getArtwork30Url());
        values.put("artwork_60_url", podcast.getArtwork60Url());
        values.put("artwork_100_url", podcast.getArtwork100Url());
        values.put("artwork_600_url", podcast.getArtwork600Url());
        values.put("release_date", podcast.getReleaseDate());
        values.put("country", podcast.getCountry());
        values.put("genre", podcast.getGenre());
        values.put("content_rating", podcast.getContentRating());
        values.put("summary", podcast.getSummary());
        values.put("funding_url", podcast.getFundingUrl());
        values.put("funding_cta", podcast.getFundingCta());
        values.put("language", podcast.getLanguage());
        values.put("feed_artwork_url", podcast.getFeedArtworkUrl());
        // With no pub date the key is left out rather than set to NULL. An update then keeps the
        // stored last_episode_time instead of clearing it.
        if (podcast.getPubDate() != null) {
            values.put("last_episode_time", podcast.getPubDate().getTime());
        }
        // The subscription flag comes from the argument, not from the podcast object.
        values.put("is_subscribed", subscribed ? 1 : 0);
        List persons = podcast.getPeople();
        values.put("persons_json", (persons == null) ? null : gson.toJson(podcast.getPeople(), personListType));
        values.put("location_json", (podcast.getLocation() == null) ? null : gson.toJson(podcast.getLocation()));
        values.put("license_name", podcast.getLicenseName());
        values.put("license_url", podcast.getLicenseUrl());
        List podcastValues = podcast.getValueSplits();
        values.put("podcast_values_json", (podcastValues == null) ? null : gson.toJson(podcast.getValueSplits(), podcastValueListType));
        // Falls back to the normalized feed URL when the podcast has no guid
        String guid = podcast.getGuid();
        // Because of this fallback, getPodcastByPc20Guid can find a podcast without a guid by
        // passing its normalized feed URL.
        values.put("pc20_guid", guid == null ? podcast.getNormalizedFeedUrl() : guid);
        values.put("podroll_json", (podcast.getPodroll() == null) ? null : gson.toJson(podcast.getPodroll()));
        values.put("publisher_json", (podcast.getPublisher() == null) ? null : gson.toJson(podcast.getPublisher()));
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
        SQLiteDatabase db = getDatabase(context);
        dbLock.readLock().lock();
        try {
            try (Cursor cursor = db.rawQuery("select * from podcasts where pc20_guid = ?", new String[]{guid})) {
                // If more than one podcast shares the guid, the first row returned wins.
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
        // An update only writes the keys present. Leaving out ids, duration, deleted and favorited
        // keeps those stored values when the row is refreshed from a feed.
        ContentValues values = new ContentValues();
        // Unlike episodeToValues, this requires a non-null pub date and throws otherwise.
        values.put("pub_date_unix", episode.getPubDate().getTime());
        values.put("title", episode.getTitle());
        values.put("link", episode.getLink());
        values.put("comment", episode.getComment());
        values.put("description", episode.getDescription());
        values.put("content_encoded", episode.getContentEncoded());
        MediaFile mediaFile = episode.getMediaFile();
        values.put("media_url", mediaFile.getUrl());
        values.put("media_size", mediaFile.getSize());
        values.put("media_type", mediaFile.getType());
        values.put("itunes_summary", episode.getItunesSummary());
        values.put("itunes_collection_name", episode.getCollectionName());
        values.put("itunes_image", episode.getImageUrl());
        values.put("itunes_subtitle", episode.getItunesSubtitle());
        values.put("transcript_url", episode.getTranscriptUrl());
        values.put("transcript_type", episode.getTranscriptType());
        List persons = episode.getPeople();
        values.put("persons_json", (persons == null) ? null : gson.toJson(episode.getPeople(), personListType));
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
        List podcastValues = episode.getValueSplits();
        values.put("podcast_values_json", (podcastValues == null) ? null : gson.toJson(episode.getValueSplits(), podcastValueListType));
        List alternateEnclosures = episode.getAlternateEnclosures();
        values.put("podcast_alt_enclosures_json", (alternateEnclosures == null) ? null : gson.toJson(episode.getAlternateEnclosures(), alternateEnclosureListType));
        List socialInteracts = episode.getSocialInteracts();
        values.put("social_interacts_json", (socialInteracts == null) ? null : gson.toJson(episode.getSocialInteracts(), socialInteractListType));
        List texts = episode.getTexts();
        values.put("text_entries_json", (texts == null) ? null : gson.toJson(episode.getTexts(), podcastTextsType));
        return values;
    }

    /**
     * @return the podcast with the given feed URL, or null if not found
     */
    public static Podcast getPodcastByFeedUrl(Context context, String feedUrl, boolean subscribedOnly) {
        SQLiteDatabase db = getDatabase(context);
        String query;
        if (subscribedOnly) {
            // With subscribedOnly, an unsubscribed podcast with the same feed URL is treated as
            // not found.
            query = "select * from podcasts where feed_url = ? and is_subscribed = 1";
        } else {
            query = "select * from podcasts where feed_url = ?";
        }
        dbLock.readLock().lock();
        try {
            try (Cursor cursor = db.rawQuery(query, new String[]{feedUrl})) {
                // Only the first matching row is converted; any others are ignored.
                if (cursor.moveToFirst()) {
                    return cursorToPodcast(cursor);
                }
            }
        } catch (Exception e) {
            // Errors are logged and reported as not found, so null means either no match or a
            // failed query.
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.readLock().unlock();
        }
        return null;
    }
}
