/*
 * Holds a podcast together with its episode, live-episode and download lists and three display
 * strings. buildSummary packs the three lists into an EpisodeBatch. updateStatus writes one key
 * onto the podcast and onto every episode and live episode, then regenerates each episode's id.
 */
package unnamed;

import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.LiveEpisode;
import com.dranerex.podcastguru.model.Podcast;

import java.util.List;

public class PodcastData {
    public List downloads;
    public String primaryText;
    public String secondaryText;
    public String tertiaryText;
    public List episodes;
    public List liveEpisodes;
    public Podcast podcast;

    public PodcastData(Podcast podcast, List episodes, List liveEpisodes, List downloads, String primaryText, String secondaryText, String tertiaryText) {
        this.podcast = podcast;
        this.episodes = episodes;
        this.liveEpisodes = liveEpisodes;
        this.downloads = downloads;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.tertiaryText = tertiaryText;
    }

    public EpisodeBatch buildSummary() {
        return new EpisodeBatch(episodes, liveEpisodes, downloads);
    }

    public void updateStatus(String podcastKey) {
        this.podcast.setKey(podcastKey);
        // These are unchecked casts, so each list must hold only the named type or iteration
        // throws ClassCastException. A null list throws on iteration.
        for (Episode e : (List<Episode>) episodes) {
            // The guid is set before generateEpisodeId is called, so each id is generated after
            // the episode already carries the podcast key.
            e.setEpisodeGuid(podcastKey);
            e.generateEpisodeId();
        }
        for (LiveEpisode e : (List<LiveEpisode>) liveEpisodes) {
            e.setEpisodeGuid(podcastKey);
            e.generateEpisodeId();
        }
    }
}
