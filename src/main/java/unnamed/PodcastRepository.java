/*
 * Declares the podcast data operations: observing details, subscription state and search results,
 * fetching podcasts by id, categories, featured lists and credit pages, checking for updates, and
 * saving subscriptions. Two call styles appear: some methods take a cancel source and a Consumer
 * and return nothing, while others return a Callbacks object.
 */
package unnamed;

import com.dranerex.podcastguru.model.Podcast;

import java.util.List;
import java.util.function.Consumer;

public interface PodcastRepository {
    List updateAllPodcasts();

    PodcastData observePodcastDetails(Podcast podcast, boolean forceRefresh);

    EpisodeBatch observeSubscriptionState(Podcast podcast);

    PodcastData observeSearchResults(String genre, boolean loadEpisodes);

    /**
     * Returns nothing; the result is handed to update, and cancellationSource is passed along with
     * the request.
     */
    void fetchPodcast(String podcastId, String episodesNextToken, Cancelable cancellationSource, Consumer update);

    void loadCategory(String categories, Cancelable cancelSource, Consumer continuation);

    Callbacks checkPodcastNeedsUpdate(Podcast podcast);

    Callbacks fetchCreditsPage(String cursor, String country);

    Callbacks fetchPodcastDetails(Podcast podcast, boolean forceRefresh);

    Callbacks fetchFeaturedPodcasts();

    Callbacks fetchPodcastsByIds(List podcastIds);

    void saveSubscriptions(List podcasts);

    /**
     * Holds podcasts, episodes, tags and a filter result; the lists are stored as given, without
     * copying.
     */
    public static class PodcastSnapshot {
        public final FeedDataProcessor.Result filter;
        public final List podcasts;
        public final List episodes;
        public final List tags;

        public PodcastSnapshot(List podcasts, List episodes, List tags, FeedDataProcessor.Result filter) {
            this.podcasts = podcasts;
            this.episodes = episodes;
            this.filter = filter;
            this.tags = tags;
        }

        public List getPodcasts() {
            return podcasts;
        }

        /**
         * Builds an EpisodeBatch from the three lists only; the filter result is not passed on.
         */
        public EpisodeBatch toPageState() {
            return new EpisodeBatch(podcasts, episodes, tags);
        }

        public List getEpisodes() {
            return episodes;
        }

        public FeedDataProcessor.Result getFilter() {
            return filter;
        }

        public List getTags() {
            return tags;
        }
    }
}
