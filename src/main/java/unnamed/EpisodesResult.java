package unnamed;

import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

import java.util.List;
import java.util.Map;

/**
 * One page of episodes from the remote catalog, with their podcasts by key.
 */
public class EpisodesResult {
    public final PageInfo paginatorInfo;
    public final List<Episode> episodes;
    public final Map<String, Podcast> podcasts;

    public EpisodesResult(PageInfo paginatorInfo, List<Episode> episodes, Map<String, Podcast> podcasts) {
        this.paginatorInfo = paginatorInfo;
        this.episodes = episodes;
        this.podcasts = podcasts;
    }
}
