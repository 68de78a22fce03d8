/*
 * Per-podcast device storage: the feed's conditional-request validators (ETag, Last-Modified) and
 * last refresh time, the last played episode, and playback and value-streaming settings. Most
 * getters and setters take a podcast id. The download-date sort setting takes no id and is one
 * value for all podcasts. The has- methods report whether a value was ever stored for that
 * podcast.
 */
package unnamed;

import java.util.Date;

/**
 * Per-podcast values kept on the device: the feed's HTTP validators and last refresh, and the
 * podcast's own settings (sort order, notifications, trim silence, volume boost, value streaming).
 */
public interface FeedCacheStore {
    String getEtag(String podcastId);

    void setEtag(String podcastId, String etag);

    String getLastModified(String podcastId);

    void setLastModified(String podcastId, String lastModified);

    Date getLastRefreshDate(String podcastId);

    void setLastRefreshDate(String podcastId, Date date);

    boolean hasPodcastType(String podcastId);

    void setEpisodic(String podcastId, boolean episodic);

    String getLastPlayedEpisode(String podcastId);

    void setLastPlayedEpisode(String podcastId, String episodeId);

    boolean hasSortOrder(String podcastId);

    boolean isSortByDownloadDate();

    void setSortByDownloadDate(boolean enabled);

    boolean isSortNewestFirst(String podcastId);

    void setSortNewestFirst(String podcastId, boolean newestFirst);

    boolean isPodcastNotificationsEnabled(String podcastId);

    void setPodcastNotificationsEnabled(String podcastId, boolean enabled);

    boolean isTrimSilenceEnabled(String podcastId);

    /**
     * Unlike most setters here, the flag comes before the podcast id, here and in
     * setVolumeBoostEnabled.
     */
    void setTrimSilenceEnabled(boolean enabled, String podcastId);

    boolean isVolumeBoostEnabled(String podcastId);

    void setVolumeBoostEnabled(boolean enabled, String podcastId);

    boolean isAutoStreamingEnabled(String podcastId);

    void setAutoStreamingEnabled(String podcastId, boolean enabled);

    /**
     * Boost amounts are in sats and stream rates in sats per minute, judging by the setters'
     * parameter names.
     */
    int getBoostAmount(String podcastId);

    void setBoostAmount(String podcastId, int sats);

    int getStreamRate(String podcastId);

    void setStreamRate(String podcastId, int satsPerMinute);
}
