/*
 * Loads podcast RSS feeds, merges stored episode states, runs FeedDataProcessor and queues
 * auto-downloads for new episodes. Batch operations submit one task per podcast to a shared
 * five-thread pool through an ExecutorCompletionService, and collectEpisodeFetchResults gathers
 * the non-null results as they finish. processPodcastData is the per-podcast step, and it waits
 * for the main-thread download pass. Single-feed operations either run synchronously and return
 * null on failure, or are wrapped in AsyncLoader tasks whose failures reach consumers as DbResult
 * failures carrying a FeedException. One instance is shared through getInstance.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.dranerex.podcastguru.application.PgApplication;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class PodcastFeedRepository implements PodcastRepository {
    public final Context context;
    public static PodcastFeedRepository instance = null;
    /**
     * Five-thread pool shared by downloadAllEpisodes, updateAllPodcastsSync and
     * fetchPodcastDetails; because downloadNewEpisodes blocks its worker until the download pass
     * ends, a slow pass holds one of the five threads.
     */
    public final ExecutorService executorService = Executors.newFixedThreadPool(5);

    /**
     * Adds the feed's full episode list to a snapshot; it is empty unless the caller asked for
     * episodes.
     */
    public static class EpisodeFetchResult extends PodcastRepository.PodcastSnapshot {
        public final List feedEpisodes;

        public EpisodeFetchResult(List feedEpisodes, List podcasts, List episodes, List tags, FeedDataProcessor.Result result) {
            super(podcasts, episodes, tags, result);
            this.feedEpisodes = feedEpisodes;
        }

        public List getFeedEpisodes() {
            return this.feedEpisodes;
        }
    }

    /**
     * Task keyed by the podcast's key; execute refreshes the podcast only when its feed changed.
     */
    public static class CheckPodcastNeedsUpdateTask extends ContextTask {
        public final Podcast podcast;

        public CheckPodcastNeedsUpdateTask(Context context, Podcast podcast) {
            super("check_podcast_needs_update:" + podcast.getKey(), context);
            this.podcast = podcast;
        }

        @Override
        public EpisodeBatch execute() throws ApiError {
            try {
                PodcastData podcastData = null;
                // An unchanged feed is not refreshed; it only gets the current time stored as its
                // last refresh date.
                if (PodcastFeedLoader.checkFeedModified(context, this.podcast)) {
                    podcastData = PodcastFeedLoader.refreshPodcast(context, this.podcast, 10000, false);
                } else {
                    AppComponents.getInstance().getFeedCacheStore(context).setLastRefreshDate(this.podcast.getKey(), new Date());
                }
                if (podcastData != null) {
                    PodcastDbUtil.fillEpisodeStates(context, podcastData.episodes);
                    // Processes with the podcast's subscription state and returns the refreshed
                    // episodes, live episodes and downloads; null means the feed was unchanged or
                    // the refresh returned nothing.
                    new FeedDataProcessor(context).process(podcastData, PodcastFeedRepository.hasPodcast(context, this.podcast));
                    return new EpisodeBatch(podcastData.episodes, podcastData.liveEpisodes, podcastData.downloads);
                }
                return null;
            } catch (Exception e) {
                // Any failure, including one from the modification check, surfaces as ApiError.
                throw new ApiError(e);
            }
        }
    }

    public PodcastFeedRepository(Context context) {
        // Keeps the application context, which downloadNewEpisodes casts to the application class.
        this.context = context.getApplicationContext();
    }

    public static boolean hasPodcast(Context context, Podcast podcast) {
        return isSubscribed(context, podcast);
    }

    /**
     * Refreshes the feed and merges stored episode states into it; errors are logged and give
     * null, as does an empty refresh.
     */
    public static PodcastData downloadAndStoreEpisodes(Context context, Podcast podcast) {
        PodcastData podcastData;
        try {
            PodcastData refreshPodcast = PodcastFeedLoader.refreshPodcast(context, podcast, 10000, false);
            podcastData = refreshPodcast;
            if (refreshPodcast != null) {
                PodcastDbUtil.fillEpisodeStates(context, refreshPodcast.episodes);
                podcastData = refreshPodcast;
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "error when trying to download and store episodes for the podcast '" + podcast.getKey() + "'", e);
            podcastData = null;
        }
        return podcastData;
    }

    /**
     * The first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static synchronized PodcastFeedRepository getInstance(Context context) {
        PodcastFeedRepository repository;
        synchronized (PodcastFeedRepository.class) {
            if (instance == null) {
                instance = new PodcastFeedRepository(context);
            }
            repository = instance;
        }
        return repository;
    }

    public static boolean isSubscribed(Context context, Podcast podcast) {
        // Queries the database on each call.
        return PodcastDbUtil.getSubscribedPodcastIds(context).contains(podcast.getKey());
    }

    /**
     * Takes results in completion order, not submission order. Null results count toward the total
     * but are not added. The first failed or interrupted take stops collecting and returns what
     * was gathered, without cancelling the tasks still queued. For example, count 3 with results
     * A, null and B gives [A, B].
     */
    public final List collectEpisodeFetchResults(CompletionService<EpisodeFetchResult> completionService, int count, String tag) {
        ArrayList arrayList = new ArrayList();
        DebugLogger.debug("PodcastGuru", tag + " start updating podcasts: " + count + " remaining");
        int remaining = count;
        while (remaining > 0) {
            try {
                EpisodeFetchResult episodeFetchResult = completionService.take().get();
                if (episodeFetchResult != null) {
                    arrayList.add(episodeFetchResult);
                }
                remaining--;
                DebugLogger.debug("PodcastGuru", tag + ": " + remaining + " remaining");
            } catch (Exception e) {
                DebugLogger.error("PodcastGuru", tag + ": Error when trying to download episodes, aborting...", e);
                break;
            }
        }
        DebugLogger.debug("PodcastGuru", tag + " collectEpisodeFetchResults finished rem=" + remaining);
        return arrayList;
    }

    public final List downloadAllEpisodes(final List list, final boolean includeEpisodes) {
        DebugLogger.debug("PodcastGuru", "downloadAllEpisodes: downloading episodes for " + list.size() + " podcasts");
        // Subscribed ids are read once into a concurrent set that the worker tasks query in
        // parallel.
        final Set newKeySet = ConcurrentHashMap.newKeySet();
        newKeySet.addAll(PodcastDbUtil.getSubscribedPodcastIds(this.context));
        ExecutorCompletionService executorCompletionService = new ExecutorCompletionService(this.executorService);
        for (final Podcast podcast : (List<Podcast>) list) {
            executorCompletionService.submit(() -> processPodcastData(podcast, newKeySet.contains(podcast.getKey()), includeEpisodes));
        }
        // Blocks until every podcast has finished or one fails; the list holds only successful
        // results, in completion order.
        return collectEpisodeFetchResults(executorCompletionService, list.size(), "downloadAllEpisodes");
    }

    /**
     * Runs on a pool thread: downloads and stores the feed, processes it with the given
     * subscription flag, queues auto-downloads, then packages the results; null when the download
     * fails.
     */
    public final EpisodeFetchResult processPodcastData(Podcast podcast, boolean subscribed, boolean includeEpisodes) {
        String owner = podcast.getOwner();
        DebugLogger.debug("PodcastGuru", "started downloading data for podcast: " + owner);
        PodcastData downloadAndStoreEpisodes = downloadAndStoreEpisodes(this.context, podcast);
        if (downloadAndStoreEpisodes == null) {
            DebugLogger.debug("PodcastGuru", "Can't load episode list for podcast: " + owner);
            return null;
        }
        DebugLogger.debug("PodcastGuru", "finished downloading data for podcast: " + owner);
        FeedDataProcessor processor = new FeedDataProcessor(this.context);
        FeedDataProcessor.Result result = processor.process(downloadAndStoreEpisodes, subscribed);
        DebugLogger.debug("PodcastGuru", "finished processing data for podcast: " + owner + ", processing result: " + result);
        downloadNewEpisodes(podcast, processor.getNewEpisodes());
        // The snapshot slots get the processor's new episodes, new live episodes and the feed's
        // downloads, in that order, and the full episode list is passed only when includeEpisodes
        // is true.
        return new EpisodeFetchResult(includeEpisodes ? downloadAndStoreEpisodes.episodes : Collections.EMPTY_LIST, processor.getNewEpisodes(), processor.getNewLiveEpisodes(), downloadAndStoreEpisodes.downloads, result);
    }

    /**
     * New episodes are downloaded while the auto-download mode isn't off, for a podcast whose
     * auto-download switch is on (the download manager's chosen podcasts use the same switch) or
     * for every podcast when the download manager downloads all new episodes. They are queued as
     * automatic downloads and the auto-download pass is awaited, so the downloads have started (or,
     * where the mode allows none on this network, the resume job is scheduled) when this returns.
     */
    public final void downloadNewEpisodes(Podcast podcast, List<Episode> newEpisodes) {
        PodcastSettings settings = AppComponents.getInstance().getSettings(this.context);
        if (newEpisodes.isEmpty() || settings.getDownloadSettings() == AutoDownloadMode.DISABLED
                || !settings.isDownloadAllNewEnabled() && !settings.isAutoDownloadEnabledForPodcast(podcast.getKey())) {
            return;
        }
        // The episodes are marked in the database before the pass is posted.
        PodcastDbUtil.markEpisodesForDownload(this.context, newEpisodes.stream().map(Episode::getEpisodeId).collect(Collectors.toList()), true, 0);
        CountDownLatch passDone = new CountDownLatch(1);
        // resumeDownloads runs on the main thread and counts the latch down through its completion
        // callback.
        new Handler(Looper.getMainLooper()).post(() -> ((PgApplication) this.context).getPlaybackNotifier().resumeDownloads(passDone::countDown));
        try {
            // Waits with no timeout, so this must not run on the main thread: the posted pass
            // could never run while it waits.
            passDone.await();
        } catch (InterruptedException e) {
            DebugLogger.error("PodcastGuru", "Interrupted while waiting for the auto-downloads of " + podcast.getOwner(), e);
        }
    }

    public final EpisodeFetchResult updatePodcastIfNewData(Podcast podcast) {
        String owner = podcast.getOwner();
        // Unchanged feeds give null, which collectEpisodeFetchResults drops.
        if (!PodcastFeedLoader.checkFeedModified(this.context, podcast)) {
            DebugLogger.debug("PodcastGuru", owner + " has no new data, skipping");
            return null;
        }
        DebugLogger.debug("PodcastGuru", owner + " has new data and needs to be updated");
        // Processed as subscribed and without the episode list.
        return processPodcastData(podcast, true, false);
    }

    /**
     * Sums each result's filter into one Result and appends it to the pipe-separated history in
     * the Polling stats preference. When there are more than two existing entries the oldest is
     * dropped first, so at most three remain: a|b|c becomes b|c|[new], while a|b becomes
     * a|b|[new]. Each entry reads [result,d:date].
     */
    public final void recordPollingStats(List list) {
        FeedDataProcessor.Result result = new FeedDataProcessor.Result();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            result.add(((EpisodeFetchResult) it.next()).getFilter());
        }
        String prefOrAttribute = BelmetorHelper.getPrefOrAttribute("Polling stats");
        String str = ",d:" + new Date().toString();
        if (!TextUtils.isEmpty(prefOrAttribute)) {
            // The pattern is a regex, so the pipe is escaped.
            String[] split = TextUtils.split(prefOrAttribute, "\\|");
            if (split.length > 2) {
                prefOrAttribute = TextUtils.join("|", Arrays.asList(split).subList(1, split.length));
            }
            prefOrAttribute = prefOrAttribute + "|[" + result.toString() + str + "]";
        } else {
            prefOrAttribute = "[" + result.toString() + str + "]";
        }
        BelmetorHelper.putPref("Polling stats", prefOrAttribute);
    }

    /**
     * Checks every subscribed podcast in parallel and returns snapshots only for those whose feed
     * changed and was processed successfully.
     */
    public final List updateAllPodcastsSync(boolean recordStats) {
        List podcasts = AppComponents.getInstance().getPodcastListStore(this.context).getSubscribedPodcasts();
        DebugLogger.debug("DEBUGDEBUG", "updateAllPodcastsSync : checking " + podcasts.size() + " podcasts for new content");
        ExecutorCompletionService executorCompletionService = new ExecutorCompletionService(this.executorService);
        for (final Podcast podcast : (List<Podcast>) podcasts) {
            executorCompletionService.submit(() -> updatePodcastIfNewData(podcast));
        }
        List collectEpisodeFetchResults = collectEpisodeFetchResults(executorCompletionService, podcasts.size(), "updateAllPodcastsSync");
        if (recordStats) {
            recordPollingStats(collectEpisodeFetchResults);
        }
        // Rebuilds plain snapshots without the feed episode list.
        return (List) ((List<EpisodeFetchResult>) collectEpisodeFetchResults).stream()
                .map(result -> new PodcastRepository.PodcastSnapshot(result.getPodcasts(), result.getEpisodes(), result.getTags(), result.getFilter()))
                .collect(Collectors.toList());
    }

    @Override
    public void fetchPodcast(String url, String podcastGuid, Cancelable cancelable, Consumer consumer) {
        // Invalid URLs fail at once on the caller's thread with BAD_FEED_URL; the consumer may be
        // null.
        if (!URLUtil.isValidUrl(url)) {
            if (consumer != null) {
                consumer.accept(DbResult.failure(new FeedException(FeedException.ErrorType.BAD_FEED_URL)));
                return;
            }
            return;
        }
        AsyncLoader.execute("fetch_podcast_from_rss:" + url, this.context, cancelable,
                () -> PodcastFeedLoader.fetchPodcastOrThrow(this.context, url, podcastGuid, 10000))
                .then(value -> onPodcastFetched(consumer, (Podcast) value),
                        error -> onPodcastFetchFailed(consumer, (ApiError) error));
    }

    public static void onPodcastFetched(Consumer consumer, Podcast podcast) {
        if (consumer != null) {
            consumer.accept(DbResult.success(podcast));
        }
    }

    /**
     * A FeedException cause is passed on as is; any other error is wrapped as UNKNOWN.
     */
    public static void onPodcastFetchFailed(Consumer consumer, ApiError apiError) {
        if (consumer != null) {
            if (apiError.getCause() instanceof FeedException) {
                consumer.accept(DbResult.failure((FeedException) apiError.getCause()));
            } else {
                consumer.accept(DbResult.failure(new FeedException(FeedException.ErrorType.UNKNOWN, apiError)));
            }
        }
    }

    public static void onAuthCheckFinished(Consumer consumer, Boolean requiresAuth) {
        if (consumer != null) {
            consumer.accept(DbResult.success(requiresAuth));
        }
    }

    /**
     * Same mapping as onPodcastFetchFailed.
     */
    public static void onAuthCheckFailed(Consumer consumer, ApiError apiError) {
        if (consumer != null) {
            if (apiError.getCause() instanceof FeedException) {
                consumer.accept(DbResult.failure((FeedException) apiError.getCause()));
            } else {
                consumer.accept(DbResult.failure(new FeedException(FeedException.ErrorType.UNKNOWN, apiError)));
            }
        }
    }

    @Override
    public Callbacks fetchPodcastsByIds(final List list) {
        StringBuilder sb = new StringBuilder();
        sb.append("fetch_all_episodes:");
        // Requires a non-empty list: a single podcast names the task by its key, several name it
        // many, and an empty list throws at get(0).
        sb.append(list.size() > 1 ? "many" : ((Podcast) list.get(0)).getKey());
        return AsyncLoader.execute(sb.toString(), this.context, () -> {
            // Flattens the full episode lists of the podcasts that succeeded; failed podcasts add
            // nothing.
            List list2 = (List) ((List<EpisodeFetchResult>) downloadAllEpisodes(list, true)).stream()
                    .flatMap(result -> result.getFeedEpisodes().stream())
                    .collect(Collectors.toList());
            // If the combined list is empty (every podcast failed or had no episodes), it goes to
            // the error callback instead of being returned.
            if (!list2.isEmpty()) {
                return list2;
            }
            SoftAssertions.fail("fetch_all_episodes: Can't load episode list");
            throw new ApiError("fetch_all_episodes: Can't load episode list");
        });
    }

    @Override
    public PodcastData observeSearchResults(String feedUrl, boolean isPagination) {
        try {
            PodcastData loadPodcast = PodcastFeedLoader.loadPodcast(this.context, feedUrl, isPagination);
            if (loadPodcast == null) {
                return null;
            }
            Podcast podcast = loadPodcast.podcast;
            // Inserts the podcast if absent before merging states and processing with its
            // subscription state; any failure is logged and gives null.
            PodcastDbUtil.addPodcastIfMissing(this.context, podcast);
            PodcastDbUtil.fillEpisodeStates(this.context, loadPodcast.episodes);
            new FeedDataProcessor(this.context).process(loadPodcast, isSubscribed(this.context, podcast));
            return loadPodcast;
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "fetchAndUpdateFeedSync error for feed: " + feedUrl, e);
            return null;
        }
    }

    @Override
    public Callbacks fetchCreditsPage(final String feedUrl, final String oldPodcastGuid) {
        return AsyncLoader.execute("fetch_and_proc_fdata_from_rss:" + feedUrl, this.context, () -> {
            PodcastFeedLoader.FeedResult fetchPodcast = PodcastFeedLoader.fetchPodcast(this.context, feedUrl, oldPodcastGuid, false, true, false, 10000);
            PodcastData result = fetchPodcast.getResult();
            if (result != null) {
                PodcastDbUtil.addPodcastIfMissing(this.context, result.podcast);
                List list = result.episodes;
                // Without episodes the result is returned unprocessed.
                if (list == null) {
                    return result;
                }
                PodcastDbUtil.fillEpisodeStates(this.context, list);
                // Always processed as not subscribed.
                new FeedDataProcessor(this.context).process(result, false);
                return result;
            }
            Exception error = fetchPodcast.getError();
            // Rethrows the loader's error, or a generic one when it reported none.
            if (error == null) {
                error = new RuntimeException("fetchFeedData failed");
            }
            throw error;
        });
    }

    @Override
    public PodcastData observePodcastDetails(Podcast podcast, boolean isPaginate) {
        Podcast copy = podcast;
        try {
            // Works on a copy, so resolving a missing feed URL from the key does not change the
            // caller's podcast; if copy() throws, the log uses the original's feed URL.
            copy = podcast.copy();
            if (!TextUtils.isEmpty(copy.getKey()) && TextUtils.isEmpty(copy.getFeedUrl())) {
                copy.setFeedUrl(FeedUrlResolver.getInstance(this.context).resolveFeedUrl(copy.getKey()));
            }
            PodcastData refreshPodcast = PodcastFeedLoader.refreshPodcast(this.context, copy, 10000, isPaginate);
            if (refreshPodcast == null) {
                return null;
            }
            PodcastDbUtil.fillEpisodeStates(this.context, refreshPodcast.episodes);
            new FeedDataProcessor(this.context).process(refreshPodcast, isSubscribed(this.context, copy));
            return refreshPodcast;
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "fetchAndUpdateFeedSync error for feed: " + copy.getFeedUrl(), e);
            return null;
        }
    }

    @Override
    public List updateAllPodcasts() {
        return updateAllPodcastsSync(true);
    }

    @Override
    public Callbacks fetchPodcastDetails(final Podcast podcast, final boolean isPaginate) {
        // Passes this repository's pool to the loader; a null result fails the callbacks with
        // ApiError.
        return AsyncLoader.execute("fetch_and_upd_feed_data:" + podcast.getKey(), this.context, this.executorService, () -> {
            PodcastData observePodcastDetails = observePodcastDetails(podcast, isPaginate);
            if (observePodcastDetails != null) {
                return observePodcastDetails;
            }
            SoftAssertions.fail("fetchAndUpdateFeedSync failed");
            throw new ApiError("fetchAndUpdateFeedSync failed");
        });
    }

    @Override
    public void saveSubscriptions(List list) {
        // Blocks until all listed podcasts are downloaded and processed; the results are
        // discarded.
        downloadAllEpisodes(list, false);
    }

    @Override
    public EpisodeBatch observeSubscriptionState(Podcast podcast) {
        List downloadAllEpisodes = downloadAllEpisodes(Collections.singletonList(podcast), true);
        // Empty when the single download or its processing failed.
        if (downloadAllEpisodes.isEmpty()) {
            return null;
        }
        return ((EpisodeFetchResult) downloadAllEpisodes.get(0)).toPageState();
    }

    @Override
    public void loadCategory(final String feedUrl, final Cancelable cancelable, final Consumer consumer) {
        // Runs the requires-auth check for feedUrl and delivers a Boolean outcome to the consumer.
        AsyncLoader.execute("check_podcast_requires_auth:" + feedUrl, this.context, cancelable,
                () -> PodcastFeedLoader.checkFeedUrl(this.context, feedUrl))
                .then(value -> onAuthCheckFinished(consumer, (Boolean) value),
                        error -> onAuthCheckFailed(consumer, (ApiError) error));
    }

    @Override
    public Callbacks checkPodcastNeedsUpdate(final Podcast podcast) {
        // Only constructs the task; running it is left to the caller.
        return new CheckPodcastNeedsUpdateTask(this.context, podcast);
    }

    @Override
    public Callbacks fetchFeaturedPodcasts() {
        // The same update as updateAllPodcasts, but without recording polling stats.
        return AsyncLoader.executeUnique("update_all_podcasts", this.context, () -> updateAllPodcastsSync(false));
    }
}
