/*
 * Immutable record of one queued download. The constructor sets each final field once, and the
 * getters return those fields unchanged, some under different names.
 */
package unnamed;

/** An episode waiting in the download queue (table downloading) with what the downloader needs. */
public final class PendingDownload {
    private final String episodeId;
    private final String podcastId;
    private final String imageUrl;
    private final String title;
    private final String mediaUrl;
    /**
     * Counts download attempts made so far. Nothing here changes it, so a new count needs a new
     * instance.
     */
    private final int downloadAttempts;
    private final boolean automatic;

    public PendingDownload(String episodeId, String podcastId, String imageUrl, String title, String mediaUrl,
                           int downloadAttempts, boolean automatic) {
        this.episodeId = episodeId;
        this.podcastId = podcastId;
        this.imageUrl = imageUrl;
        this.title = title;
        this.mediaUrl = mediaUrl;
        this.downloadAttempts = downloadAttempts;
        this.automatic = automatic;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public String getPodcastId() {
        return podcastId;
    }

    public String getArtworkUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        // Returns mediaUrl, the file to fetch, while getArtworkUrl returns imageUrl.
        return mediaUrl;
    }

    public int getAttemptCount() {
        return downloadAttempts;
    }

    public boolean isAutoDownload() {
        return automatic;
    }
}
