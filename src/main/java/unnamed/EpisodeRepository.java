/*
 * Declares the local episode store. Synchronous reads return lists or maps directly; asynchronous
 * loads and updates take a Cancelable and answer through a Consumer of DbResult. Episodes are
 * addressed by id, guid or podcast key, and lists come back in a given SortOrder or newest-first
 * flag. Download marking, download times and the next-episode lookup belong to the same contract.
 */
package unnamed;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.LiveEpisode;
import com.dranerex.podcastguru.model.Podcast;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Episodes in the local database. The asynchronous loads answer through the callback with a
 * DbResult unless the cancel signal has fired.
 */
public interface EpisodeRepository {
    void loadLiveEpisode(String id, Cancelable cancelSignal, Consumer<DbResult<LiveEpisode>> callback);

    void markEpisodesForDownload(List<String> episodeIds, boolean haltExisting, int limit, Cancelable cancelSignal, Consumer<DbResult<List<String>>> callback);

    /**
     * Returns the list directly, whereas loadPodcastEpisodes takes the same key and order and
     * delivers an EpisodeBatch through a callback.
     */
    List<Episode> getEpisodes(String podcastKey, SortOrder order);

    void loadLatestEpisodes(long since, SortOrder order, boolean reGroupByCollection, Cancelable cancelSignal, Consumer<DbResult<List<FeedItem>>> callback);

    /**
     * The blocking form: loadEpisodesFromIds takes the same ids but answers asynchronously through
     * a DbResult.
     */
    List<Episode> getEpisodesByIds(List<String> episodeIds);

    void updateEpisodeDownloadTime(String id, long time, Cancelable cancelSignal, Consumer<DbResult<Void>> callback);

    void loadEpisodesFromPodcasts(List<Podcast> podcasts, Cancelable cancelSignal, Consumer<DbResult<List<Episode>>> callback);

    void updateEpisodes(EpisodeBatch items, Cancelable cancelSignal, Consumer<DbResult<Void>> callback);

    void saveEpisodesIfMissing(List<Episode> episodes, Cancelable cancelSignal, Consumer<DbResult<Void>> callback);

    Map<String, Long> getEpisodeMap(List<String> remainingSyncs);

    /**
     * Takes one episode and returns nothing, while saveEpisodesIfMissing takes a list and reports
     * through a callback.
     */
    void saveEpisodeIfMissing(Episode episode);

    void resetEpisodesDownloadTime(Cancelable cancelSignal, Consumer<DbResult<Void>> callback);

    void loadFeedItem(String id, Cancelable cancelSignal, Consumer<DbResult<FeedItem>> callback);

    void loadEpisodeByGuid(String guid, Cancelable cancelSignal, Consumer<DbResult<Episode>> callback);

    void unmarkEpisodesForDownload(List<String> episodeIds, Cancelable cancelSignal, Consumer<DbResult<List<String>>> callback);

    void loadPodcastEpisodes(String podcastKey, SortOrder order, Cancelable cancelSignal, Consumer<DbResult<EpisodeBatch>> callback);

    void loadEpisodesFromIds(List<String> episodeIds, Cancelable cancelSignal, Consumer<DbResult<List<Episode>>> callback);

    void purgeEpisodesCache();

    void searchEpisodes(String queryString, boolean sortNewest, Cancelable cancelSignal, Consumer<DbResult<List<Episode>>> callback);

    void loadEpisodesFromIdsAndSort(List<String> episodeIds, boolean newestFirst, Cancelable cancelSignal, Consumer<DbResult<List<Episode>>> callback);

    /**
     * Takes the same arguments as loadNextEpisode but returns the episode directly instead of
     * through a callback.
     */
    Episode findNextEpisode(List<String> episodeIds, String episodeId, boolean onlyNew, boolean skipMediaIfNotDownloaded);

    void loadEpisode(String episodeId, Cancelable cancelSignal, Consumer<DbResult<Episode>> callback);

    void loadNextEpisode(List<String> episodeIds, String currentEpisodeId, boolean onlyNew, boolean skipMediaIfNotDownloaded, Cancelable cancelSignal, Consumer<DbResult<Episode>> callback);
}
