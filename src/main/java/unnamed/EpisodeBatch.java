package unnamed;

import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.LiveEpisode;

import com.dranerex.kitchensink.syndication.FeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The episodes of one podcast as read from its feed or the database: regular episodes, live
 * episodes and the remote items the feed points to.
 */
public class EpisodeBatch {
    public final List<Episode> episodes;
    public final List<LiveEpisode> liveEpisodes;
    public final List remoteItems;
    /**
     * Episodes and live episodes merged in date order, set only when a sorted load asked for it.
     */
    public List sortedItems;

    public EpisodeBatch(List<Episode> episodes, List<LiveEpisode> liveEpisodes, List remoteItems) {
        this.episodes = episodes;
        this.liveEpisodes = liveEpisodes;
        this.remoteItems = remoteItems;
    }

    public void setSortedItems(List sortedItems) {
        this.sortedItems = sortedItems;
    }

    public List<Episode> getEpisodes() {
        return episodes;
    }

    /**
     * The date-sorted episodes and live episodes when the loader sorted them, else episodes then
     * live episodes.
     */
    public List<FeedItem> getItems() {
        if (sortedItems != null) {
            return sortedItems;
        }
        List<FeedItem> items = new ArrayList<>(episodes);
        items.addAll(liveEpisodes);
        return items;
    }

    public boolean isEmpty() {
        return episodes.isEmpty() && liveEpisodes.isEmpty();
    }
}
