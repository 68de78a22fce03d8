/*
 * Holds one rating's values, fixed at construction and read through getters; nothing here computes
 * or validates them.
 */
package unnamed;

import java.util.Date;

/** A podcast's rating from Podchaser as cached in podcast_ratings. */
public class PodcastRating {
    /**
     * Boxed, so a rating with no known Podchaser id can hold null.
     */
    private final Long podchaserId;
    /**
     * rating and userRating are kept side by side with no range enforced here.
     */
    private final double rating;
    private final double userRating;
    private final long ratingCount;
    private final String podchaserUrl;
    /**
     * The Date passed in is stored and returned as the same object.
     */
    private final Date lastUpdateTime;

    public PodcastRating(Long podchaserId, double rating, double userRating, long ratingCount, String podchaserUrl,
                         Date lastUpdateTime) {
        this.podchaserId = podchaserId;
        this.rating = rating;
        this.userRating = userRating;
        this.ratingCount = ratingCount;
        this.podchaserUrl = podchaserUrl;
        this.lastUpdateTime = lastUpdateTime;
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
