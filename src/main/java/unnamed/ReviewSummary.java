package unnamed;

import java.util.List;

/**
 * What Podchaser knows about an episode: its id and page, the review count, the first hosts and
 * whether any list features it (verified).
 */
public class ReviewSummary {
    public final String podchaserId;
    public final String url;
    public final int count;
    public final List<PodcastPersonEntry> credits;
    public final boolean verified;

    public ReviewSummary(String podchaserId, String url, int count, List<PodcastPersonEntry> credits, boolean verified) {
        this.podchaserId = podchaserId;
        this.url = url;
        this.count = count;
        this.credits = credits;
        this.verified = verified;
    }

    public String getPodchaserId() {
        return podchaserId;
    }

    public String getUrl() {
        return url;
    }

    public int getCount() {
        return count;
    }

    public List<PodcastPersonEntry> getCredits() {
        return credits;
    }

    public boolean isVerified() {
        return verified;
    }
}
