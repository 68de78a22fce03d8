/*
 * Pairs a podcast with an episode that may be null.
 */
package unnamed;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

/**
 * A resolved podcast and, when one was named and found, its episode.
 */
public final class PodcastAndEpisode {
    public final Podcast podcast;
    public final Episode episode;

    public PodcastAndEpisode(Podcast podcast, Episode episode) {
        this.podcast = podcast;
        this.episode = episode;
    }

    public Podcast getPodcast() {
        return podcast;
    }

    public Episode getEpisode() {
        return episode;
    }

    /**
     * Returns the same object as getEpisode, typed as FeedItem, so it is null when no episode was
     * given.
     */
    public FeedItem getFeedItem() {
        return episode;
    }
}
