/*
 * Holds what one library grid cell draws: a podcast fixed at construction plus a subscribed flag,
 * a new-episode count and a live flag that can be changed in place, through the setters or the
 * public fields, so an item can be updated instead of rebuilt.
 */
package unnamed;

import com.dranerex.podcastguru.model.Podcast;

/** One library grid cell: the podcast, its subscribed mark and its badges. */
public class PodcastGridItem {
    public final Podcast podcast;
    public boolean subscribed;
    /**
     * No bound is checked here; zero or a negative count is stored as given.
     */
    public int newEpisodeCount;
    public boolean live;

    public PodcastGridItem(Podcast podcast, boolean subscribed, int newEpisodeCount, boolean live) {
        this.podcast = podcast;
        this.subscribed = subscribed;
        this.newEpisodeCount = newEpisodeCount;
        this.live = live;
    }

    public Podcast getPodcast() {
        return podcast;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public int getNewEpisodeCount() {
        return newEpisodeCount;
    }

    public void setNewEpisodeCount(int newEpisodeCount) {
        this.newEpisodeCount = newEpisodeCount;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }
}
