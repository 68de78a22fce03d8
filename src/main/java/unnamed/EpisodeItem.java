/*
 * Wraps either a feed item or a remote item reference for one list row, with a resolution state
 * that callers advance as they look the remote item up. A feed-item row starts RESOLVED and has no
 * remote data. A remote-item row starts NEEDS_RESOLVING and has no feed item until setEpisode
 * fills it in. The podcast and the subscribed flag are set from outside.
 */
package unnamed;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.kitchensink.syndication.RemoteItem;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

/**
 * One row of an episode list: a feed item, or a remote item (podcast:remoteItem) that is resolved
 * to a local podcast and episode later.
 */
public class EpisodeItem {
    public enum State { NEEDS_RESOLVING, LOADING, RESOLVED, FAILED }

    private FeedItem feedItem;
    private final RemoteItem data;
    private Podcast podcast;
    private State state;
    private boolean subscribed;

    public EpisodeItem(FeedItem feedItem) {
        this.feedItem = feedItem;
        this.data = null;
        this.state = State.RESOLVED;
    }

    public EpisodeItem(RemoteItem data) {
        this.data = data;
        this.state = State.NEEDS_RESOLVING;
    }

    public FeedItem getFeedItem() {
        return feedItem;
    }

    public Episode getEpisode() {
        // Gives null while the row is unresolved, and also when the feed item is not an Episode.
        return feedItem instanceof Episode ? (Episode) feedItem : null;
    }

    public void setEpisode(Episode episode) {
        feedItem = episode;
    }

    public Podcast getPodcast() {
        return podcast;
    }

    public void setPodcast(Podcast podcast) {
        this.podcast = podcast;
    }

    public RemoteItem getData() {
        return data;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    @Override
    public String toString() {
        // Prints the feed item's id once there is one, otherwise the remote item.
        return "EpisodeItem{" + (feedItem != null ? feedItem.getId() : data) + ", " + state + "}";
    }
}
