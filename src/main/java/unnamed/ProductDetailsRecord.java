package unnamed;

import java.util.Date;

/** An episode's rating from Podchaser as cached in episode_ratings. */
public final class ProductDetailsRecord {
    private final String episodeId;
    private final Long podchaserId;
    private final double rating;
    private final double userRating;
    private final long ratingCount;
    private final String podchaserUrl;
    private final Date lastUpdateTime;

    public ProductDetailsRecord(String episodeId, Long podchaserId, double rating, double userRating, long ratingCount,
                                String podchaserUrl, Date lastUpdateTime) {
        this.episodeId = episodeId;
        this.podchaserId = podchaserId;
        this.rating = rating;
        this.userRating = userRating;
        this.ratingCount = ratingCount;
        this.podchaserUrl = podchaserUrl;
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public Long getPodchaserId() {
        return podchaserId;
    }

    public double getRating() {
        return rating;
    }

    public double getUserRating() {
        return userRating;
    }

    public long getRatingCount() {
        return ratingCount;
    }

    public String getPodchaserUrl() {
        return podchaserUrl;
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }
}
