/*
 * Stores per-podcast feed and playback settings in one private SharedPreferences file. Each value
 * sits under the setting name, an underscore and the podcast id, and one offline-sort flag is kept
 * for all podcasts. A getter with no stored value returns its own fixed default. Writes use apply,
 * so they return at once and are saved asynchronously.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * FeedCacheStore in the "feed_cache" preferences file, one key per value and podcast.
 */
public class FeedCache implements FeedCacheStore {

    /**
     * Created by the first getInstance call. The synchronized method keeps two threads from
     * creating two instances.
     */
    public static FeedCache instance;

    public final SharedPreferences prefs;

    public static synchronized FeedCache getInstance(Context context) {
        if (instance == null) {
            instance = new FeedCache(context);
        }
        return instance;
    }

    public FeedCache(Context context) {
        // The application context is used, so the instance does not keep an Activity alive.
        prefs = context.getApplicationContext().getSharedPreferences("feed_cache", Context.MODE_PRIVATE);
    }

    public static String key(String name, String podcastId) {
        // For example, name "etag" and podcast id "123" give the key "etag_123".
        return name + "_" + podcastId;
    }

    public void putString(String name, String podcastId, String value) {
        // A null value removes the key, so the matching getter returns null again.
        if (value == null) {
            prefs.edit().remove(key(name, podcastId)).apply();
        } else {
            prefs.edit().putString(key(name, podcastId), value).apply();
        }
    }

    public void putBoolean(String name, String podcastId, boolean value) {
        prefs.edit().putBoolean(key(name, podcastId), value).apply();
    }

    public void putInt(String name, String podcastId, int value) {
        prefs.edit().putInt(key(name, podcastId), value).apply();
    }

    @Override
    public String getEtag(String podcastId) {
        return prefs.getString(key("etag", podcastId), null);
    }

    @Override
    public void setEtag(String podcastId, String etag) {
        putString("etag", podcastId, etag);
    }

    @Override
    public String getLastModified(String podcastId) {
        return prefs.getString(key("last_modified", podcastId), null);
    }

    @Override
    public void setLastModified(String podcastId, String lastModified) {
        putString("last_modified", podcastId, lastModified);
    }

    @Override
    public Date getLastRefreshDate(String podcastId) {
        // -1 marks a missing date; any stored negative time also reads as null.
        long time = prefs.getLong(key("last_refresh", podcastId), -1L);
        return time < 0 ? null : new Date(time);
    }

    @Override
    public void setLastRefreshDate(String podcastId, Date date) {
        // date must not be null, since getTime is called on it.
        prefs.edit().putLong(key("last_refresh", podcastId), date.getTime()).apply();
    }

    @Override
    public boolean hasPodcastType(String podcastId) {
        // Reads the same newest_first key as the sort order, so it is true once either setEpisodic
        // or setSortNewestFirst has been called.
        return prefs.contains(key("newest_first", podcastId));
    }

    @Override
    public void setEpisodic(String podcastId, boolean episodic) {
        // The feed's type is the podcast's first episode order: episodic newest first, serial oldest first.
        putBoolean("newest_first", podcastId, episodic);
    }

    @Override
    public String getLastPlayedEpisode(String podcastId) {
        return prefs.getString(key("last_played", podcastId), null);
    }

    @Override
    public void setLastPlayedEpisode(String podcastId, String episodeId) {
        putString("last_played", podcastId, episodeId);
    }

    @Override
    public boolean hasSortOrder(String podcastId) {
        // Same key as hasPodcastType, so both methods return the same answer.
        return prefs.contains(key("newest_first", podcastId));
    }

    /**
     * The offline list's "recently downloaded first" order; it wins over a stored offline order.
     */
    @Override
    public boolean isSortByDownloadDate() {
        // This key carries no podcast id, so the setting applies to all podcasts.
        return prefs.getBoolean("sort_offline_by_download_date", false);
    }

    @Override
    public void setSortByDownloadDate(boolean enabled) {
        prefs.edit().putBoolean("sort_offline_by_download_date", enabled).apply();
    }

    @Override
    public boolean isSortNewestFirst(String podcastId) {
        // Defaults to newest first when neither a feed type nor a chosen order is stored.
        return prefs.getBoolean(key("newest_first", podcastId), true);
    }

    @Override
    public void setSortNewestFirst(String podcastId, boolean newestFirst) {
        // Writes the same key as setEpisodic, so whichever of the two is called last decides the
        // order.
        putBoolean("newest_first", podcastId, newestFirst);
    }

    @Override
    public boolean isPodcastNotificationsEnabled(String podcastId) {
        // Notifications default to on. Trim silence, volume boost and auto streaming default to
        // off.
        return prefs.getBoolean(key("notifications", podcastId), true);
    }

    @Override
    public void setPodcastNotificationsEnabled(String podcastId, boolean enabled) {
        putBoolean("notifications", podcastId, enabled);
    }

    @Override
    public boolean isTrimSilenceEnabled(String podcastId) {
        return prefs.getBoolean(key("trim_silence", podcastId), false);
    }

    @Override
    public void setTrimSilenceEnabled(boolean enabled, String podcastId) {
        putBoolean("trim_silence", podcastId, enabled);
    }

    @Override
    public boolean isVolumeBoostEnabled(String podcastId) {
        return prefs.getBoolean(key("volume_boost", podcastId), false);
    }

    @Override
    public void setVolumeBoostEnabled(boolean enabled, String podcastId) {
        putBoolean("volume_boost", podcastId, enabled);
    }

    @Override
    public boolean isAutoStreamingEnabled(String podcastId) {
        return prefs.getBoolean(key("auto_streaming", podcastId), false);
    }

    @Override
    public void setAutoStreamingEnabled(String podcastId, boolean enabled) {
        putBoolean("auto_streaming", podcastId, enabled);
    }

    @Override
    public int getBoostAmount(String podcastId) {
        // Both integer settings default to 0 when unset and are stored as given, with no range
        // check.
        return prefs.getInt(key("boost_amount", podcastId), 0);
    }

    @Override
    public void setBoostAmount(String podcastId, int sats) {
        putInt("boost_amount", podcastId, sats);
    }

    @Override
    public int getStreamRate(String podcastId) {
        return prefs.getInt(key("stream_rate", podcastId), 0);
    }

    @Override
    public void setStreamRate(String podcastId, int satsPerMinute) {
        putInt("stream_rate", podcastId, satsPerMinute);
    }
}
