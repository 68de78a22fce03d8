package unnamed;

import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.LiveEpisode;

import java.util.List;

/**
 * The episodes of one podcast as read from its feed or the database: regular episodes, live
 * episodes and the remote items the feed points to.
 */
public class EpisodeBatch {
    public final List<Episode> episodes;
    public final List<LiveEpisode> liveEpisodes;
    public final List remoteItems;

    public EpisodeBatch(List<Episode> episodes, List<LiveEpisode> liveEpisodes, List remoteItems) {
        this.episodes = episodes;
        this.liveEpisodes = liveEpisodes;
        this.remoteItems = remoteItems;
    }

    public List<Episode> getEpisodes() {
        return episodes;
    }

    public boolean isEmpty() {
        return episodes.isEmpty() && liveEpisodes.isEmpty();
    }
}
