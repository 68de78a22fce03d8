package com.dranerex.podcastguru.repository.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranerex.kitchensink.syndication.ContentLink;
import com.dranerex.kitchensink.syndication.PodcastLiveValue;
import com.dranerex.kitchensink.syndication.PodcastLocation;
import com.dranerex.kitchensink.syndication.PodcastPerson;
import com.dranerex.kitchensink.syndication.PodcastSocialInteract;
import com.dranerex.kitchensink.syndication.PodcastText;
import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.kitchensink.syndication.Podroll;
import com.dranerex.kitchensink.syndication.RemoteItem;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.LiveEpisode;
import com.dranerex.podcastguru.model.Podcast;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;
import unnamed.AppComponents;
import unnamed.DebugLogger;
import unnamed.PendingDownload;
import unnamed.SortOrder;

public abstract class PodcastDbUtil {

    public static final Gson gson;
    public static final Type podcastValueListType;
    public static final Type liveValueListType;
    public static final Type personListType;
    public static final Type contentLinkListType;
    public static final Type socialInteractListType;
    public static final Type podcastTextsType;

    // Guards all database access.
    public static final ReadWriteLock dbLock = new ReentrantReadWriteLock();

    public static void unmarkEpisodesForDownload(Context ctx, List<String> episodeIds) {
        SQLiteDatabase db = getDatabase(ctx);
        // avoid exceeding 999 bound parameter limit
        List<List<String>> listOfEpisodeIdLists = Lists.partition(episodeIds, 999);
        // The write lock is taken before beginTransaction and released only after endTransaction,
        // so other dbLock users never see a half-deleted set. If any chunk throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every chunk, not just
        // the failing one. An empty list gives no partitions, so nothing is deleted.
        dbLock.writeLock().lock();
        try {
            db.beginTransaction();
            for(List<String> thisListOfEpisodeIds : listOfEpisodeIdLists) {
                // One "?" per id in this chunk. For example, 2500 ids become chunks of 999, 999
                // and 502, and each delete binds exactly that many parameters.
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

    public static void removeDownloadRecordsForPodcast2(Context ctx, String itunesPodcastId) {
        SQLiteDatabase db = getDatabase(ctx);

        dbLock.writeLock().lock();
        try {
            // This deletes the download rows of every episode of the podcast through a subquery.
            // Failures are logged, not thrown.
            db.delete("downloading", "episode_id IN ( SELECT id FROM episodes WHERE itunes_podcast_id = ? )", new String[] { itunesPodcastId });

        } catch(Exception e) {
            DebugLogger.error("PodcastGuru", "removeDownloadRecordsForPodcast() failed for podcastId " + itunesPodcastId, e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    public static void updatePodcast(Context ctx, Podcast podcast) {
        SQLiteDatabase db = getDatabase(ctx);
        dbLock.writeLock().lock();
        // The write lock is held across the existence check and the insert or update. This keeps
        // other dbLock users from adding the same podcast in between. insertPodcast takes the same
        // lock again, which works because the lock is reentrant.
        try {
            if (getPodcastByItunesId(ctx, podcast.getKey()) == null) {
                insertPodcast(ctx, podcast);
            }
            else {
                ContentValues values = podcastToValues(podcast, false);

                // The stored last_episode_time and subscription flag are kept, because an update
                // from feed data must not overwrite them.
                values.remove("last_episode_time");
                values.remove("is_subscribed");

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
    public static void insertPodcast(Context ctx, Podcast podcast) {
        SQLiteDatabase db = getDatabase(ctx);
        dbLock.writeLock().lock();
        try {
            String podcastId = podcast.getKey();
            if (getPodcastByItunesId(ctx, podcastId) == null) {
                ContentValues values = podcastToValues(podcast, false);
                // The null-column hack is used only if values is empty. insertOrThrow errors are
                // logged here, not passed to the caller.
                db.insertOrThrow("podcasts", "itunes_podcast_id", values);
            }
        } catch(Exception e) {
            DebugLogger.error("PodcastGuru", "exception updating subscribed podcast", e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }
    public static void removePodcast(Context ctx, Podcast podcast) {
        // Both calls take the write lock again; reentrancy allows this. Holding it here keeps the
        // unsubscribe and the download cleanup together for other dbLock users, but they are not
        // one SQL transaction.
        dbLock.writeLock().lock();
        try {
            setPodcastSubscribed(ctx, podcast, false);
            removeDownloadRecordsForPodcast2(ctx, podcast.getKey());
        } finally {
            dbLock.writeLock().unlock();
        }
    }


    public static void addEpisodeIfMissing(Context ctx, Episode episode) {
        SQLiteDatabase db = getDatabase(ctx);
        dbLock.writeLock().lock();
        try {
            ContentValues values = episodeToValues(episode);
            db.insertWithOnConflict("episodes", "title", values, SQLiteDatabase.CONFLICT_IGNORE);
            // The flag is set even when the insert was ignored because the row already existed. If
            // an exception is thrown, it stays unset.
            episode.setSavedToDb(true);
        } catch(Exception e) {
            DebugLogger.error("PodcastGuru", "exception adding episode (if missing)", e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    /**
     * This is a null-safe, field-by-field comparison that returns true as soon as any listed field
     * differs. Both arguments must be non-null.
     */
    public static boolean liveEpisodesDiffer(LiveEpisode live1, LiveEpisode live2) {
        return !Objects.equals(live1.getStartTime(), live2.getStartTime()) ||
                !Objects.equals(live1.getEndTime(), live2.getEndTime()) ||
                !Objects.equals(live1.getStatus(), live2.getStatus()) ||
                !Objects.equals(live1.getGuid(), live2.getGuid()) ||
                !Objects.equals(live1.getPubDate(), live2.getPubDate()) ||
                !Objects.equals(live1.getTitle(), live2.getTitle()) ||
                !Objects.equals(live1.getMediaUrl(), live2.getMediaUrl()) ||
                !Objects.equals(live1.getEpisodeNumber(), live2.getEpisodeNumber()) ||
                !Objects.equals(live1.getDescription(), live2.getDescription()) ||
                !Objects.equals(live1.getEpisodeType(), live2.getEpisodeType()) ||
                !Objects.equals(live1.getEnclosure(), live2.getEnclosure()) ||
                !Objects.equals(live1.getLink(), live2.getLink()) ||
                !Objects.equals(live1.getCollectionName(), live2.getCollectionName()) ||
                !Objects.equals(live1.getLanguage(), live2.getLanguage()) ||
                !Objects.equals(live1.getMediaType(), live2.getMediaType()) ||
                !Objects.equals(live1.getContributors(), live2.getContributors()) ||
                !Objects.equals(live1.getLocation(), live2.getLocation()) ||
                !Objects.equals(live1.getAttribution(), live2.getAttribution()) ||
                !Objects.equals(live1.getBaseUrl(), live2.getBaseUrl()) ||
                !Objects.equals(live1.getPriority(), live2.getPriority()) ||
                !Objects.equals(live1.getKeywords(), live2.getKeywords()) ||
                !Objects.equals(live1.getDuration(), live2.getDuration()) ||
                !Objects.equals(live1.getImageUrl(), live2.getImageUrl()) ||
                !Objects.equals(live1.getSeasonNumber(), live2.getSeasonNumber()) ||
                !Objects.equals(live1.getPersons(), live2.getPersons()) ||
                !Objects.equals(live1.getTranscriptUrl(), live2.getTranscriptUrl()) ||
                !Objects.equals(live1.getChaptersUrl(), live2.getChaptersUrl()) ||
                !Objects.equals(live1.getPodcastValues(), live2.getPodcastValues()) ||
                !Objects.equals(live1.getLiveValues(), live2.getLiveValues()) ||
                !Objects.equals(live1.getSocialInteracts(), live2.getSocialInteracts()) ||
                !Objects.equals(live1.getContentLinks(), live2.getContentLinks())
                ;
    }

    public static void setEpisodeDownloadTime(Context context, String episodeId, long downloadTime) {
        SQLiteDatabase db = getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("download_time", downloadTime);
        dbLock.writeLock().lock();
        try {
            // An unknown id matches no row and changes nothing, with no error raised.
            db.update("episodes", values, "id = ?", new String[] { episodeId });
        } catch(Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    public static void addPodcastIfMissing(Context ctx, Podcast podcast) {
        SQLiteDatabase db = getDatabase(ctx);
        dbLock.writeLock().lock();
        try {
            ContentValues values = podcastToValues(podcast, false);
            // Without a null-column hack, so values must not be empty. An existing row is kept as
            // is.
            db.insertWithOnConflict("podcasts", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } catch(Exception e) {
            DebugLogger.error("PodcastGuru", "exception adding podcast (if missing)", e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    public static List<PendingDownload> loadDownloadQueue(Context context) {
        List<PendingDownload> downloadQueue = new ArrayList<>();

        SQLiteDatabase db = getDatabase(context);
        // This runs before the read lock is taken, so it is not done while database access is
        // held.
        AppComponents.getInstance().forContext(context).initialize();

        dbLock.readLock().lock();
        // Column indexes below depend on this SELECT order. The inner joins leave out download
        // rows whose episode or podcast row is missing.
        try (Cursor cursor = db.rawQuery(
                "SELECT d.episode_id, d.is_auto_download, d.download_attempts, e.itunes_podcast_id, e.media_url, p.artwork_600_url, e.itunes_image, e.title " +
                    "FROM downloading AS d " +
                    "INNER JOIN episodes AS e ON e.id = d.episode_id " +
                    "INNER JOIN podcasts AS p ON e.itunes_podcast_id = p.itunes_podcast_id",
                null)) {
            while (cursor.moveToNext()) {
                PendingDownload pendingDownload;

                String imageUrl = cursor.getString(5);

                // Podcast artwork comes first. An empty or NULL value falls back to the episode
                // image, which may itself be null.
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

    public static void setEpisodeDuration(Context ctx, String episodeId, long playbackPosition, long duration, boolean finished) {
        SQLiteDatabase db = getDatabase(ctx);
        dbLock.writeLock().lock();
        try {
            ContentValues values = new ContentValues();
            values.put("itunes_duration", duration);
            db.update("episodes", values, "id = ?", new String[]{episodeId});
            // This re-enters the write lock. It is not one transaction: the duration update stays
            // even if saving the playback state fails, since that method logs its own errors.
            saveEpisodePlaybackState(ctx, episodeId, playbackPosition, finished);
        } catch(Exception e) {
            DebugLogger.error("PodcastGuru", "database error", e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    public static void addPodcastFromEpisode(Context context, String feedUrl, Episode episode, String imageUrl) {
        SQLiteDatabase db = getDatabase(context);

        dbLock.writeLock().lock();
        try {
            // A null image falls back to the episode's artwork. An empty string is kept as is.
            if (imageUrl == null) {
                imageUrl = episode.getArtworkUrl();
            }

            ContentValues podcastValues = new ContentValues();
            podcastValues.put("feed_url", feedUrl);
            podcastValues.put("itunes_podcast_id", episode.getPodcastId());
            podcastValues.put("artwork_600_url", imageUrl);
            podcastValues.put("collection_name", episode.getCollectionName());
            // This writes a minimal row of four columns. IGNORE keeps an existing, fuller podcast
            // row untouched.
            db.insertWithOnConflict("podcasts", "collection_name", podcastValues, SQLiteDatabase.CONFLICT_IGNORE);
            episode.setSavedToDb(true);
        } catch(Exception e) {
            DebugLogger.error("PodcastGuru", "exception adding podcast (if missing)", e);
        } finally {
            dbLock.writeLock().unlock();
        }
    }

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

    public static void saveEpisodePlaybackState(Context context, String episodeId, long playbackPosition, boolean forceFinished) {
        SQLiteDatabase db = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            long now = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("playback_position", playbackPosition);
            values.put("position_update_time", now);

            // The exhausted flag is only ever set here, never cleared. Passing false leaves any
            // existing finished state as it is. Both timestamps share the same "now".
            if (forceFinished) {
                values.put("exhausted", forceFinished ? 1 : 0);
                values.put("exhausted_update_time", now);
            }

            // Database upsert
            int rowCount = db.update("episode_states", values, "episode_id = ?", new String[]{episodeId});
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

    public static void addTagToPodcasts(Context context, String tagName, List<String> itunesPodcastIds) {
        SQLiteDatabase db = getDatabase(context);
        dbLock.writeLock().lock();
        try {
            long now = System.currentTimeMillis();
            for(String itunesPodcastId : itunesPodcastIds) {
                ContentValues values = new ContentValues();
                // Locale.ROOT keeps the lowercasing the same on every device locale.
                values.put("tag_name_lower", tagName.toLowerCase(Locale.ROOT));
                values.put("tag_name", tagName);
                values.put("itunes_podcast_id", itunesPodcastId);
                values.put("last_update_time", now);
                try {
                    // REPLACE overwrites an existing tag row, which refreshes last_update_time.
                    // The per-podcast try lets the remaining podcasts be tagged when one fails.
                    // Each insert commits on its own.
                    db.insertWithOnConflict("podcast_tags", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                } catch(Exception e) {
                    DebugLogger.error("PodcastGuru", "Can't add tag " + tagName + " to podcast " + itunesPodcastId, e);
                }
            }
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    public static Episode loadEpisode(Context context, String episodeId) {
        // Returns null when no episode has this id.
        return (Episode) loadEpisodes(context, Collections.singletonList(episodeId), SortOrder.NOT_SPECIFIED).stream().findFirst().orElse(null);
    }

    /**
     * The cursor must already be on a row and include every column read here. The cursor's
     * position is not moved. A NULL JSON column yields a null list or object from Gson.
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

        long t = c.getLong(c.getColumnIndex("last_episode_time"));
        // A zero, negative or NULL time leaves pubDate unset.
        if (t > 0) {
            p.setPubDate(new Date(c.getLong(c.getColumnIndex("last_episode_time"))));
        }
        p.setLastFetch(c.getLong(c.getColumnIndex("score")));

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

    static {
        gson = new Gson();

        // TypeTokens keep the generic element types that List.class would lose, so Gson can build
        // typed lists from the JSON columns.
        podcastValueListType = new TypeToken<List<PodcastValue>>() {}.getType();
        liveValueListType = new TypeToken<List<PodcastLiveValue>>() {}.getType();
        personListType = new TypeToken<List<PodcastPerson>>() {}.getType();
        contentLinkListType = new TypeToken<List<ContentLink>>() {}.getType();
        socialInteractListType = new TypeToken<List<PodcastSocialInteract>>() {}.getType();
        podcastTextsType  = new TypeToken<List<PodcastText>>() {}.getType();
    }
}
