/*
 * Adds the local episode id to the inherited Podchaser rating fields, so a cached rating can be
 * matched back to its episode.
 */
package unnamed;

import java.util.Date;

/** An episode's rating from Podchaser as cached in episode_ratings. */
public final class ProductDetailsRecord extends PodcastRating {
    private final String episodeId;

    /**
     * PodchaserEpisodeRatingRequest passes -1 for rating and userRating when Podchaser has none.
     */
    public ProductDetailsRecord(String episodeId, Long podchaserId, double rating, double userRating, long ratingCount,
                                String podchaserUrl, Date lastUpdateTime) {
        super(podchaserId, rating, userRating, ratingCount, podchaserUrl, lastUpdateTime);
        this.episodeId = episodeId;
    }

    public String getEpisodeId() {
        return episodeId;
    }
}
