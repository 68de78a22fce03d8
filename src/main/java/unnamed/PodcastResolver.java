/*
 * Resolves remote items, each identified by a feed URL, a feed guid and an optional item guid,
 * into a local podcast and episode. It refreshes or fetches podcast data when the local copy is
 * missing or stale. Single-item resolution runs as one AsyncLoader task on the shared
 * single-thread executor. Batch resolution sorts items into podcasts needing a refresh, podcasts
 * needing only value data and feeds unknown locally. It then fetches the needed guids from the
 * podcast index in one batched call, runs the work on a five-thread pool, waits for all of it and
 * re-reads each unresolved item from the database.
 */
package unnamed;

import android.content.Context;

import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.kitchensink.syndication.RemoteItem;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;
import com.dranerex.podcastguru.repository.tpi.PodcastIndexRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public abstract class PodcastResolver {
    /**
     * Passed to AsyncLoader by resolveRemoteItem. Having a single thread, it runs at most one
     * resolution task at a time.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Looks up by feed URL first and falls back to the feed guid only when that finds nothing. It
     * returns null when the item carries neither value or when both lookups miss.
     */
    public static Podcast findPodcastForItem(Context context, RemoteItem item) {
        String feedUrl = item.getFeedUrl();
        String feedGuid = item.getFeedGuid();
        if (feedUrl == null && feedGuid == null) {
            return null;
        }
        Podcast podcast = null;
        if (item.getFeedUrl() != null) {
            podcast = PodcastDbUtil.getPodcastByFeedUrl(context, item.getFeedUrl(), false);
        }
        // A URL hit wins; with no guid to try, the URL result is final even when it is null.
        if (podcast != null || item.getFeedGuid() == null) {
            return podcast;
        }
        return PodcastDbUtil.getPodcastByPc20Guid(context, item.getFeedGuid());
    }

    /**
     * A null podcast counts as stale.
     */
    public static boolean isPodcastStale(Context context, Podcast podcast) {
        if (podcast == null) {
            return true;
        }
        // The cutoff is now minus 604800000 ms (7 × 24 × 3600 × 1000). Because before() is strict,
        // a refresh exactly at the cutoff still counts as fresh.
        Date lastFetched = AppComponents.getInstance().getFeedCacheStore(context).getLastRefreshDate(podcast.getKey());
        // stale when never fetched or last fetched more than a week ago
        if (lastFetched != null && !lastFetched.before(new Date(System.currentTimeMillis() - 604800000))) {
            return false;
        }
        return true;
    }

    /**
     * Returns the index repository's staleness verdict for the podcast's first value, which
     * callers use to decide whether value data must be resolved again. podcast must not be null.
     */
    public static boolean isPodcastIndexed(Podcast podcast) {
        return PodcastIndexRepository.isStale(podcast.getFirstValue());
    }

    /**
     * Only the in-memory podcast is updated: resolved value data is merged into its current
     * splits, and a null resolution leaves them unchanged. Unlike the batch path, no PodcastDbUtil
     * call is made here.
     */
    public static void applyPodcastValue(Context context, Podcast podcast) {
        if (isPodcastIndexed(podcast)) {
            PodcastValue value = PodcastIndexRepository.getInstance(context).resolvePodcastValue(podcast);
            if (value != null) {
                podcast.setValueSplits(PodcastIndexRepository.mergeValue(podcast.getValueSplits(), value));
            }
        }
    }

    /**
     * onSuccess gets the podcast with its episode, or with a null episode. onFailure runs when the
     * task yields null or ends with an error.
     */
    public static void resolveRemoteItem(Context appContext, RemoteItem item, Consumer<PodcastAndEpisode> onSuccess, Runnable onFailure) {
        AsyncLoader.execute("download_feed_and_resolve_time_split", appContext, executor, new Callable<PodcastAndEpisode>() {
            @Override
            public PodcastAndEpisode call() throws FeedException {
                Podcast podcast = PodcastResolver.resolvePodcast(appContext, item);
                Episode episode = null;
                if (podcast != null) {
                    // After a refresh the podcast is looked up again, so the value merge and
                    // episode lookup use the newly read database copy and not the stale object.
                    if (PodcastResolver.needsRefresh(appContext, podcast)) {
                        AppComponents.getInstance().getPodcastRepository(appContext).observePodcastDetails(podcast, true);
                        podcast = PodcastResolver.resolvePodcast(appContext, item);
                    }
                    PodcastResolver.refreshValue(appContext, podcast);
                    if (item.getItemGuid() != null) {
                        episode = PodcastDbUtil.loadEpisodeByPodcastAndGuid(appContext, podcast.getKey(), item.getItemGuid());
                    }
                    // A known podcast is a success even when an item guid was given and no
                    // matching episode was stored.
                    return new PodcastAndEpisode(podcast, episode);
                }
                // Not in the database: the podcast index is asked first, by feed guid.
                PodcastIndexRepository repository = PodcastIndexRepository.getInstance(appContext);
                Podcast fetchedPodcast = repository.fetchPodcast(item.getFeedGuid());
                // A missing index result, or one without value data, leads to a direct feed
                // download. The item's URL is preferred over the index result's URL. The index
                // result's key, if any, is passed along so the downloaded podcast keeps it.
                if (fetchedPodcast == null || fetchedPodcast.getFirstValue() == null) {
                    String feedUrl = item.getFeedUrl();
                    if (feedUrl == null && fetchedPodcast != null) {
                        feedUrl = fetchedPodcast.getFeedUrl();
                    }
                    if (feedUrl != null) {
                        // FeedException from this call is declared by call() and ends in onFailure
                        // through the error callback.
                        fetchedPodcast = PodcastFeedLoader.fetchPodcastOrThrow(appContext, feedUrl, fetchedPodcast != null ? fetchedPodcast.getKey() : null, 30000);
                    }
                }
                // Neither the index nor a feed download produced a podcast, so the success
                // callback below turns this null into onFailure.
                if (fetchedPodcast == null) {
                    return null;
                }
                if (!Podcast.isPersistable(fetchedPodcast.getKey())) {
                    // borrow a persistable key from a search result with the same feed
                    DbResult<List<Podcast>> searchResult = ITunesClient.getInstance(appContext).searchSync(fetchedPodcast.getOwner(), false);
                    // The search queries by the podcast's owner. The first result with the same
                    // feed URL and a persistable key donates its key. When none matches, the key
                    // stays unpersistable and the loop ends when the iterator runs out.
                    if (searchResult.getData() != null) {
                        Iterator<Podcast> it = searchResult.getData().iterator();
                        while (true) {
                            if (it.hasNext()) {
                                Podcast searchPodcast = it.next();
                                if (fetchedPodcast.getFeedUrl().equals(searchPodcast.getFeedUrl()) && Podcast.isPersistable(searchPodcast.getKey())) {
                                    fetchedPodcast.setKey(searchPodcast.getKey());
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
                // The podcast row is added only if missing, and value splits are then written by a
                // separate call keyed on the podcast key.
                PodcastDbUtil.addPodcastIfMissing(appContext, fetchedPodcast);
                if (fetchedPodcast.hasValueSplits()) {
                    PodcastDbUtil.updatePodcastValues(appContext, fetchedPodcast.getValueSplits(), fetchedPodcast.getKey());
                }
                // With an item guid, the podcast is saved as a subscription before its episode is
                // loaded by guid. Without one, the result carries a null episode.
                if (item.getItemGuid() != null) {
                    AppComponents.getInstance().getPodcastRepository(appContext).saveSubscriptions(Collections.singletonList(fetchedPodcast));
                    episode = PodcastDbUtil.loadEpisodeByPodcastAndGuid(appContext, fetchedPodcast.getKey(), item.getItemGuid());
                }
                return new PodcastAndEpisode(fetchedPodcast, episode);
            }
        }).then(result -> {
            // A null result from call() is reported through onFailure, just as exceptions are.
            PodcastAndEpisode podcastAndEpisode = (PodcastAndEpisode) result;
            if (podcastAndEpisode != null) {
                onSuccess.accept(podcastAndEpisode);
            } else {
                onFailure.run();
            }
        }, error -> onFailure.run());
    }

    /**
     * Database-only lookup. It returns null when the podcast is unknown, or when an item guid is
     * given and no stored episode matches. With no item guid it returns the podcast paired with a
     * null episode.
     */
    public static PodcastAndEpisode findEpisodeForItem(Context context, RemoteItem remoteItem) {
        Podcast podcast = findPodcastForItem(context, remoteItem);
        if (podcast == null) {
            return null;
        }
        Episode episode = remoteItem.getItemGuid() != null ? PodcastDbUtil.loadEpisodeByPodcastAndGuid(context, podcast.getKey(), remoteItem.getItemGuid()) : null;
        if (remoteItem.getItemGuid() == null || episode != null) {
            return new PodcastAndEpisode(podcast, episode);
        }
        return null;
    }

    /**
     * This method and the four after it are plain aliases; each forwards its arguments unchanged
     * to the matching method above.
     */
    public static Podcast resolvePodcast(Context context, RemoteItem item) {
        return findPodcastForItem(context, item);
    }

    public static boolean needsRefresh(Context context, Podcast podcast) {
        return isPodcastStale(context, podcast);
    }

    public static boolean shouldFetchValue(Podcast podcast) {
        return isPodcastIndexed(podcast);
    }

    public static PodcastAndEpisode resolveEpisode(Context context, RemoteItem item) {
        return findEpisodeForItem(context, item);
    }

    public static void refreshValue(Context context, Podcast podcast) {
        applyPodcastValue(context, podcast);
    }

    /**
     * Items that cannot be resolved are simply left out of the map, and onSuccess still runs.
     * onFailure runs only when the task fails, and it may be null.
     */
    public static void resolveRemoteItems(Context appContext, List<RemoteItem> items, Consumer<Map<RemoteItem, PodcastAndEpisode>> onSuccess, Runnable onFailure) {
        AsyncLoader.execute("resolve_remote_items", appContext, new Callable<Map<RemoteItem, PodcastAndEpisode>>() {
            @Override
            public Map<RemoteItem, PodcastAndEpisode> call() throws InterruptedException, ExecutionException {
                // resolvedMap collects items answered straight from the database in the first
                // pass. fullResolveItems holds keys for feeds unknown locally. The two podcast
                // sets split known podcasts by the work they need.
                Map<RemoteItem, PodcastAndEpisode> resolvedMap = new HashMap<>();
                Set<RemoteItem> fullResolveItems = new HashSet<>();
                Set<Podcast> podcastsToUpdate = new HashSet<>();
                HashSet<Podcast> podcastsToRefreshValue = new HashSet<>();
                for (RemoteItem item : items) {
                    Podcast podcast = PodcastResolver.resolvePodcast(appContext, item);
                    if (podcast != null) {
                        // An item whose podcast is already queued for update is skipped here and
                        // picked up by the final database pass. Podcasts queued for a value
                        // refresh are not in this set, so their later items reach the same branch
                        // again and the HashSet ignores the repeat.
                        if (!podcastsToUpdate.contains(podcast)) {
                            if (PodcastResolver.needsRefresh(appContext, podcast)) {
                                podcastsToUpdate.add(podcast);
                            } else if (PodcastResolver.shouldFetchValue(podcast)) {
                                podcastsToRefreshValue.add(podcast);
                            } else {
                                Episode episode = null;
                                if (item.getItemGuid() != null) {
                                    episode = PodcastDbUtil.loadEpisodeByPodcastAndGuid(appContext, podcast.getKey(), item.getItemGuid());
                                }
                                // An item guid without a stored episode queues a full update, so
                                // the final pass can look for the episode after the podcast is
                                // refreshed.
                                if (item.getItemGuid() != null && episode == null) {
                                    podcastsToUpdate.add(podcast);
                                } else {
                                    resolvedMap.put(item, new PodcastAndEpisode(podcast, episode));
                                }
                            }
                        }
                    } else {
                        // Keys keep only feed guid and URL. When the item has an item guid, any
                        // plain key is removed first and a key marked "item" is added instead. The
                        // marker's non-null item guid is what the task below checks.
                        RemoteItem key = new RemoteItem(item.getFeedGuid(), item.getFeedUrl(), null, null);
                        if (item.getItemGuid() != null) {
                            fullResolveItems.remove(key);
                            key = new RemoteItem(item.getFeedGuid(), item.getFeedUrl(), "item", null);
                        }
                        fullResolveItems.add(key);
                    }
                }
                // This pool belongs to this call alone. The completion service lets the wait loop
                // below take results as tasks finish. Update tasks start at once, so they overlap
                // the batch fetch that follows.
                ExecutorService executor = Executors.newFixedThreadPool(5);
                CompletionService<Void> completionService = new ExecutorCompletionService<>(executor);
                DebugLogger.debug("PodcastGuru", "RemoteItemResolver - Podcasts to update: " + podcastsToUpdate.size());
                for (Podcast podcast : podcastsToUpdate) {
                    completionService.submit(new Callable<Void>() {
                        @Override
                        public Void call() {
                            AppComponents.getInstance().getPodcastRepository(appContext).observePodcastDetails(podcast, true);
                            return null;
                        }
                    });
                }
                // The batch fetch asks for the guids of value-refresh podcasts plus the feed guids
                // of unknown feeds, and the set drops repeats.
                Set<String> guidsToRefreshValue = podcastsToRefreshValue.stream().map(Podcast::getGuid).collect(Collectors.toSet());
                HashSet<String> guidsToFetch = new HashSet<>(guidsToRefreshValue);
                Iterator<RemoteItem> it = fullResolveItems.iterator();
                while (it.hasNext()) {
                    RemoteItem remoteItem = it.next();
                    if (remoteItem.getFeedGuid() != null) {
                        guidsToFetch.add(remoteItem.getFeedGuid());
                    }
                }
                DebugLogger.debug("PodcastGuru", "Resolving podcasts by guids: " + guidsToFetch.size());
                List<Podcast> podcasts = PodcastIndexRepository.getInstance(appContext).fetchPodcastsInBatches(new ArrayList<>(guidsToFetch));
                DebugLogger.debug("PodcastGuru", "Resolving podcasts by guids finished, fetched: " + podcasts.size());
                HashMap<String, Podcast> resolvedPodcasts = new HashMap<>();
                // Only the first fetched podcast per guid is used. For value-refresh podcasts,
                // only non-empty value splits are written; other fetched podcasts are added if
                // missing. Every fetched podcast is recorded by guid for the steps below.
                for (Podcast podcast : podcasts) {
                    if (resolvedPodcasts.containsKey(podcast.getGuid())) {
                        continue;
                    }
                    if (guidsToRefreshValue.contains(podcast.getGuid())) {
                        List initialSplits = podcast.getValueSplits();
                        if (initialSplits != null && !initialSplits.isEmpty()) {
                            PodcastDbUtil.updatePodcastValues(appContext, initialSplits, podcast.getKey());
                        }
                    } else {
                        PodcastDbUtil.addPodcastIfMissing(appContext, podcast);
                    }
                    resolvedPodcasts.put(podcast.getGuid(), podcast);
                }
                DebugLogger.debug("PodcastGuru", "RemoteItemResolver - Podcasts to refresh podcast value: " + podcastsToRefreshValue.size());
                // podcasts already refreshed by the batch fetch get no task
                int refreshTasks = 0;
                // refreshTasks counts submissions for the wait loop. A podcast the batch returned
                // with empty splits still counts as handled and gets no task.
                for (Podcast podcast : podcastsToRefreshValue) {
                    if (!resolvedPodcasts.containsKey(podcast.getGuid())) {
                        completionService.submit(new Callable<Void>() {
                            @Override
                            public Void call() {
                                // Unlike applyPodcastValue, the merged value data is written to
                                // the database by podcast key and not set on the object.
                                PodcastValue podcastValue = PodcastIndexRepository.getInstance(appContext).resolvePodcastValue(podcast);
                                if (podcastValue != null) {
                                    PodcastDbUtil.updatePodcastValues(appContext, PodcastIndexRepository.mergeValue(podcast.getValueSplits(), podcastValue), podcast.getKey());
                                }
                                return null;
                            }
                        });
                        refreshTasks++;
                    }
                }
                DebugLogger.debug("PodcastGuru", "RemoteItemResolver - Items to fully resolve: " + fullResolveItems.size());
                for (RemoteItem remoteItem : fullResolveItems) {
                    // When the batch fetch returned this feed guid, that podcast is reused; a null
                    // feed guid skips the lookup.
                    Podcast knownPodcast = remoteItem.getFeedGuid() != null ? resolvedPodcasts.get(remoteItem.getFeedGuid()) : null;
                    completionService.submit(new Callable<Void>() {
                        @Override
                        public Void call() {
                            PodcastRepository podcastRepository = AppComponents.getInstance().getPodcastRepository(appContext);
                            // A known podcast is refreshed only when the key carries the item
                            // marker or the podcast has no value data, and otherwise nothing runs.
                            // With no known podcast, a feed URL starts a search by URL, and an
                            // item with neither is only logged.
                            if (knownPodcast != null) {
                                if (remoteItem.getItemGuid() != null || knownPodcast.getFirstValue() == null) {
                                    podcastRepository.observePodcastDetails(knownPodcast, true);
                                }
                            } else if (remoteItem.getFeedUrl() != null) {
                                podcastRepository.observeSearchResults(remoteItem.getFeedUrl(), true);
                            } else {
                                DebugLogger.debug("PodcastGuru", "Can't resolve item: " + remoteItem);
                            }
                            return null;
                        }
                    });
                }
                DebugLogger.debug("PodcastGuru", "RemoteItemResolver - Waiting for all updates to finish");
                // The count must match the number of submit calls: too many and take() blocks for
                // good, too few and some tasks go unawaited. Example: 2 podcasts to update, 1
                // refresh task and 3 unknown feeds give 6 takes. get() rethrows a task's failure
                // as ExecutionException, which ends the whole batch in the error callback.
                int totalTasks = podcastsToUpdate.size() + refreshTasks + fullResolveItems.size();
                try {
                    for (int i = 0; i < totalTasks; i++) {
                        completionService.take().get();
                    }
                    DebugLogger.debug("PodcastGuru", "RemoteItemResolver - All updates finished");
                } finally {
                    // Runs even when get() throws. The pool then accepts no new tasks, and its
                    // threads end once running tasks finish.
                    executor.shutdown();
                }
                // Second pass, after all updates: every item not answered in the first pass is
                // looked up in the database again, and items still unresolved stay out of the map.
                for (RemoteItem item : items) {
                    if (!resolvedMap.containsKey(item)) {
                        PodcastAndEpisode resolved = PodcastResolver.resolveEpisode(appContext, item);
                        if (resolved != null) {
                            resolvedMap.put(item, resolved);
                        }
                    }
                }
                DebugLogger.debug("PodcastGuru", "RemoteItemResolver - FINISH Resolved items: " + resolvedMap.size());
                return resolvedMap;
            }
        }).then(result -> onSuccess.accept((Map<RemoteItem, PodcastAndEpisode>) result), error -> {
            DebugLogger.error("PodcastGuru", "resolveRemoteItemsFromDb db lookup failed");
            // onFailure is null-checked here, unlike in resolveRemoteItem.
            if (onFailure != null) {
                onFailure.run();
            }
        });
    }
}
