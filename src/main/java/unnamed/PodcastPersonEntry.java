/*
 * Holds one credit: the constructor passes the creator and role title to NamedTypeRef and keeps
 * the credit id, episode count and optional podcast here. PodcastJsonUtils.parseCredit builds it,
 * leaving id null and episodeCount 0 when the response lacks them, and podcastInfo null when no
 * podcast object came with the credit.
 */
package unnamed;

import java.io.Serializable;

/**
 * One Podchaser credit: the creator, the role title (the name), how many episodes it covers and,
 * for a creator's appearances, the podcast it belongs to.
 */
public class PodcastPersonEntry extends NamedTypeRef {
    public final String id;
    public final int episodeCount;
    public final PodcastInfo podcastInfo;

    public PodcastPersonEntry(String id, Identifier creator, String role, int episodeCount, PodcastInfo podcastInfo) {
        super(creator, role);
        this.id = id;
        this.episodeCount = episodeCount;
        this.podcastInfo = podcastInfo;
    }

    public String getId() {
        return id;
    }

    public int getEpisodeCount() {
        return episodeCount;
    }

    public PodcastInfo getPodcastInfo() {
        return podcastInfo;
    }

    /**
     * The podcast a credit belongs to, Serializable in its own right; parseCredit fills key from
     * applePodcastsId and puts the title and artwork URL a second time into owner and keywords,
     * the fields Podcast uses for them.
     */
    public static class PodcastInfo implements Serializable {
        public final String id;
        public final String title;
        public final String imageUrl;
        public final String feedUrl;
        public final String key;
        public final String owner;
        public final String keywords;

        public PodcastInfo(String id, String title, String imageUrl, String feedUrl, String key, String owner, String keywords) {
            this.id = id;
            this.title = title;
            this.imageUrl = imageUrl;
            this.feedUrl = feedUrl;
            this.key = key;
            this.owner = owner;
            this.keywords = keywords;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getFeedUrl() {
            return feedUrl;
        }

        public String getKey() {
            return key;
        }

        public String getOwner() {
            return owner;
        }

        public String getKeywords() {
            return keywords;
        }
    }
}
