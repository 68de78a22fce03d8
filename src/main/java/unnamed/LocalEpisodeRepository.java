/*
 * Serves episodes, live episodes and feed items from the local database through PodcastDbUtil.
 * Calls either run directly or are wrapped in AsyncLoader jobs whose DbResult reaches the caller's
 * Consumer. One shared instance comes from getInstance, and every query uses the application
 * context captured at construction. Several async loaders wrap the synchronous methods
 * getPodcastEpisodes, getEpisodesByIds and findNextEpisode inside their jobs.
 * LoadLatestEpisodesTask builds the merged live and subscribed feed, and when a load runs long it
 * calls purgeEpisodesCache, which limits itself with a stored timestamp.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.kitchensink.syndication.RemoteItem;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.LiveEpisode;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class LocalEpisodeRepository implements EpisodeRepository {

    /**
     * Lazily created by getInstance; once it is set, the context passed to later getInstance calls
     * is not used.
     */
    public static LocalEpisodeRepository instance;

    public final Context appContext;

    public LocalEpisodeRepository(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived shared
        // instance does not keep an Activity or other short-lived context reachable.
        this.appContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads making the first call at once still create a single
     * instance.
     */
    public static synchronized LocalEpisodeRepository getInstance(Context context) {
        if (instance == null) {
            instance = new LocalEpisodeRepository(context);
        }

        return instance;
    }

    public final Episode getEpisode(String episodeId) {
        return PodcastDbUtil.loadEpisode(appContext, episodeId);
    }

    /**
     * Without live episodes, the database returns the regular episodes already in the requested
     * order. With live episodes, both lists are loaded unsorted, and for a date order they are
     * merged into sortedItems. For example, NEWEST_FIRST with two episodes and one live episode
     * gives a three-item sortedItems, while the batch's episodes and liveEpisodes lists stay in
     * database order.
     */
    public final EpisodeBatch getPodcastEpisodes(String podcastId, SortOrder order) {
        List<RemoteItem> remoteItems = PodcastDbUtil.getRemoteItems(appContext, podcastId);

        // Loaded unsorted because here it only decides which branch runs; any ordering of live
        // items happens later in the merge.
        List<LiveEpisode> liveEpisodes = PodcastDbUtil.getLiveEpisodes(appContext, podcastId, SortOrder.NOT_SPECIFIED);
        if (liveEpisodes.isEmpty()) {
            List<Episode> episodes = PodcastDbUtil.getEpisodes(appContext, podcastId, order, 0);
            return new EpisodeBatch(episodes, liveEpisodes, remoteItems);
        } else {
            List<Episode> episodes = PodcastDbUtil.getEpisodes(appContext, podcastId, SortOrder.NOT_SPECIFIED, 0);
            EpisodeBatch episodeBatch = new EpisodeBatch(episodes, liveEpisodes, remoteItems);
            switch (order) {
                case OLDEST_FIRST:
                case NEWEST_FIRST:
                    // Copies into a new list so that sorting the merged items does not reorder the
                    // episodes list held by the batch.
                    List<FeedItem> items = new ArrayList<>(episodes);
                    items.addAll(liveEpisodes);
                    PodcastSorter.sortEpisodesByDate(items, order == SortOrder.NEWEST_FIRST);
                    episodeBatch.setSortedItems(items);
                    return episodeBatch;
                case NOT_SPECIFIED:
                default:
                    return episodeBatch;
            }
        }
    }

    @Override
    public void loadLiveEpisode(String id, Cancelable cancelSignal, Consumer<DbResult<LiveEpisode>> callback) {
        // When the row is absent, ErrorUtils.notFound is called and null is returned from the job.
        AsyncLoader.execute("db_load_live_episode:" + id, appContext, cancelSignal, () -> {
            LiveEpisode episode = PodcastDbUtil.getLiveEpisode(appContext, id);
            if (episode != null) {
                return episode;
            } else {
                ErrorUtils.notFound("LiveEpisode (", id, ") was not found!");
                return null;
            }
        }).execute(callback);
    }

    @Override
    public void markEpisodesForDownload(List<String> episodeIds, boolean haltExisting, int limit, Cancelable cancelSignal, Consumer<DbResult<List<String>>> callback) {
        // The job returns the ids it was given, so on success the callback receives the same list
        // that was passed in.
        AsyncLoader.write("db_mark_episodes_for_download", appContext, cancelSignal,
                () -> {
                    PodcastDbUtil.markEpisodesForDownload(appContext, episodeIds, haltExisting, limit);
                    return episodeIds;
                }).execute(callback);
    }

    @Override
    public List<Episode> getEpisodes(String podcastKey, SortOrder order) {
        return PodcastDbUtil.getEpisodes(appContext, podcastKey, order, 0);
    }

    @Override
    public void loadLatestEpisodes(long since, SortOrder order, boolean reGroupByCollection, Cancelable cancelSignal, Consumer<DbResult<List<FeedItem>>> callback) {
        // Adapts the task's separate success and error callbacks into the single DbResult
        // consumer; the error is cast to Throwable for DbResult.failure.
        new LoadLatestEpisodesTask(appContext, since, order, reGroupByCollection, cancelSignal).execute(
                result -> callback.accept(DbResult.success(result)), error -> callback.accept(DbResult.failure((Throwable) error)));
    }

    @Override
    public List<Episode> getEpisodesByIds(List<String> episodeIds) {
        // Rows come back unsorted and are then reordered to follow episodeIds. Ids with no stored
        // row are dropped, and a repeated id yields the same episode twice. For example, ids [b,
        // a, x] with only a and b stored give [b, a].
        List<Episode> items = PodcastDbUtil.loadEpisodes(appContext, episodeIds, SortOrder.NOT_SPECIFIED);
        Map<String, Episode> map = new HashMap<>();
        for (Episode episode : items) {
            map.put(episode.getEpisodeId(), episode);
        }

        return episodeIds.stream()
                .map(map::get)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @Override
    public void updateEpisodeDownloadTime(String id, long time, Cancelable cancelSignal, Consumer<DbResult<Void>> callback) {
        // On success this schedules immediate episode removal; on failure it only logs. Either way
        // it then forwards the result if a callback was given.
        AsyncLoader.write("db_update_episode_download_time", appContext, cancelSignal,
                () -> PodcastDbUtil.setEpisodeDownloadTime(appContext, id, time)).execute(result -> {
            if (result.isSuccess()) {
                PodcastHelper.scheduleImmediateEpisodeRemoval(appContext);
            } else {
                DebugLogger.error("PodcastGuru", "Failed to update episode download time", result.getError());
            }
            if (callback != null) {
                callback.accept(result);
            }
        });
    }

    @Override
    public void loadEpisodesFromPodcasts(List<Podcast> podcasts, Cancelable cancelSignal, Consumer<DbResult<List<Episode>>> callback) {
        AsyncLoader.<List<Episode>>execute("db_load_episodes_from_podcasts", appContext, cancelSignal, () -> {
            List<Episode> episodes = new ArrayList<>();
            for (Podcast podcast : podcasts) {
                // Checked before each podcast's query; cancellation returns an empty list and
                // discards the episodes already gathered.
                if (Cancelable.isCancelledSafe(cancelSignal)) {
                    return Collections.emptyList();
                }
                // Each podcast's episodes come newest first within that podcast, and the lists are
                // appended in the order of the podcasts argument.
                List<Episode> list = PodcastDbUtil.getEpisodes(appContext, podcast.getKey(), SortOrder.NEWEST_FIRST, 0);
                episodes.addAll(list);
            }
            return episodes;
        }).execute(callback);
    }

    @Override
    public void updateEpisodes(EpisodeBatch items, Cancelable cancelSignal, Consumer<DbResult<Void>> callback) {
        AsyncLoader.write("db_update_episodes", appContext, cancelSignal, () -> {
            // Upserts regular episodes before saving live ones; the batch's sortedItems are not
            // written.
            PodcastDbUtil.upsertEpisodes(appContext, items.episodes);
            PodcastDbUtil.saveLiveEpisodes(appContext, items.liveEpisodes);
        }).execute(result -> {
            if (!result.isSuccess()) {
                DebugLogger.error("PodcastGuru", "Error updating episodes in the db", result.getError());
            }
            if (callback != null) {
                callback.accept(result);
            }
        });
    }

    @Override
    public void saveEpisodesIfMissing(List<Episode> episodes, Cancelable cancelSignal, Consumer<DbResult<Void>> callback) {
        // An empty list skips the write job entirely and reports success straight away to the
        // callback, if one is given.
        if (episodes.isEmpty()) {
            if (callback != null) {
                callback.accept(DbResult.success(null));
            }
            return;
        }

        AsyncLoader.write("db_save_episodes_if_missing", appContext, cancelSignal, () -> {
            for (Episode episode : episodes) {
                PodcastDbUtil.addEpisodeIfMissing(appContext, episode);
            }
        }).execute(result -> {
            if (!result.isSuccess()) {
                DebugLogger.error("PodcastGuru", "Error adding episodes to db", result.getError());
            }
            if (callback != null) {
                callback.accept(result);
            }
        });
    }

    @Override
    public Map<String, Long> getEpisodeMap(List<String> remainingSyncs) {
        return PodcastDbUtil.getDownloadTimes(appContext, remainingSyncs);
    }

    @Override
    public void saveEpisodeIfMissing(Episode episode) {
        // No cancel signal and no callback: failures surface only in the log.
        AsyncLoader.write("db_save_episode_if_missing", appContext, () -> {
            PodcastDbUtil.addEpisodeIfMissing(appContext, episode);
        }).execute(result -> {
            if (!result.isSuccess()) {
                DebugLogger.error("PodcastGuru", "Error adding episode to db", result.getError());
            }
        });
    }

    @Override
    public void resetEpisodesDownloadTime(Cancelable cancelSignal, Consumer<DbResult<Void>> callback) {
        AsyncLoader.write("db_reset_episodes_download_time", appContext, cancelSignal, () -> {
            PodcastDbUtil.resetEpisodesDownloadTimeToRecent(appContext);
        }).execute(callback);
    }

    @Override
    public void loadFeedItem(String id, Cancelable cancelSignal, Consumer<DbResult<FeedItem>> callback) {
        AsyncLoader.execute("db_load_feed_item:" + id, appContext, cancelSignal, () -> {
            FeedItem feedItem = PodcastDbUtil.loadFeedItem(appContext, id);
            if (feedItem != null) {
                return feedItem;
            } else {
                ErrorUtils.notFound("FeedItem (", id, ") was not found!");
                return null;
            }
        }).execute(callback);
    }

    @Override
    public void loadEpisodeByGuid(String guid, Cancelable cancelSignal, Consumer<DbResult<Episode>> callback) {
        AsyncLoader.execute("db_load_episode_by_guid:" + guid, appContext, cancelSignal, () -> {
            Episode episode = PodcastDbUtil.loadEpisodeByGuid(appContext, guid);
            if (episode != null) {
                return episode;
            } else {
                // Unlike the other single-item loaders, a missing episode here throws ApiError
                // inside the job instead of calling ErrorUtils.notFound.
                throw new ApiError(new RuntimeException("Episode (" + guid + ") was not found!"));
            }
        }).execute(callback);
    }

    @Override
    public void unmarkEpisodesForDownload(List<String> episodeIds, Cancelable cancelSignal, Consumer<DbResult<List<String>>> callback) {
        AsyncLoader.write("db_unmark_episodes_for_download", appContext, cancelSignal,
                () -> {
                    PodcastDbUtil.unmarkEpisodesForDownload(appContext, episodeIds);
                    return episodeIds;
                }).execute(callback);
    }

    @Override
    public void loadPodcastEpisodes(String podcastKey, SortOrder order, Cancelable cancelSignal, Consumer<DbResult<EpisodeBatch>> callback) {
        // Runs the synchronous getPodcastEpisodes inside the job, so sorting and merging follow
        // the same rules.
        AsyncLoader.execute("db_load_podcast_episodes:" + podcastKey, appContext, cancelSignal,
                () -> getPodcastEpisodes(podcastKey, order)).execute(callback);
    }

    @Override
    public void loadEpisodesFromIds(List<String> episodeIds, Cancelable cancelSignal, Consumer<DbResult<List<Episode>>> callback) {
        AsyncLoader.execute("db_load_episodes_from_ids", appContext, cancelSignal,
                () -> getEpisodesByIds(episodeIds)).execute(callback);
    }

    @Override
    public void purgeEpisodesCache() {
        // Re-posts itself to the main looper, so the preference read, the interval check and the
        // timestamp write always run on the main thread, one call at a time.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this::purgeEpisodesCache);
            return;
        }

        String key = "LocalEpisodeRepository.last_episode_purge_time";
        long lastPurge = Prefs.getLong(appContext, key);
        long now = System.currentTimeMillis();
        // Only purge episodes every fifteen days.
        long fifteenDaysInMs = 15 * 24 * 60 * 60 * 1000L;

        if ((now - lastPurge) < fifteenDaysInMs) {
            DebugLogger.debug("PodcastGuru", "Skipping episodes cache purge, last purge was at " + lastPurge);
            return;
        }

        // The timestamp is stored before the purge job starts, so even a failed purge waits a full
        // interval before the next attempt.
        Prefs.putLong(appContext, key, now);
        DebugLogger.i("PodcastGuru", "Starting episodes cache purge");

        AsyncLoader.write("purge_episodes_cache", appContext, () -> {
            // Delete in batches of 100 until nothing more is deleted.
            do {
                DebugLogger.debug("PodcastGuru", "Purging next batch of episodes");
                // Each round fetches up to 100 orphan ids and deletes them. The loop stops only
                // when a round reports zero rows deleted (or a negative count), not when fewer
                // than 100 ids are found.
                List<String> episodes = PodcastDbUtil.getOrphanEpisodeIds(appContext, 100);
                DebugLogger.debug("PodcastGuru", "Found " + episodes.size() + " episodes to delete");
                int deleted = PodcastDbUtil.removeEpisodes(appContext, episodes);
                DebugLogger.debug("PodcastGuru", "Deleted " + deleted + " episodes");
                if (deleted <= 0) {
                    break;
                }
            } while (true);
        }).execute(
                v -> DebugLogger.i("PodcastGuru", "Finished purging episodes cache"),
                e -> DebugLogger.error("PodcastGuru", "Error purging episodes cache", (Throwable) e)
        );
    }

    @Override
    public void searchEpisodes(String queryString, boolean sortNewest, Cancelable cancelSignal, Consumer<DbResult<List<Episode>>> callback) {
        AsyncLoader.execute("db_load_episodes_from_search_query", appContext, cancelSignal,
                () -> PodcastDbUtil.searchEpisodes(appContext, queryString, sortNewest)).execute(callback);
    }

    @Override
    public void loadEpisodesFromIdsAndSort(List<String> episodeIds, boolean newestFirst, Cancelable cancelSignal, Consumer<DbResult<List<Episode>>> callback) {
        // Ordering is delegated to the database query, unlike loadEpisodesFromIds, which keeps the
        // order of the ids given.
        AsyncLoader.execute("db_load_episodes_from_ids_and_sort", appContext, cancelSignal,
                () -> PodcastDbUtil.loadEpisodes(appContext, episodeIds, newestFirst ? SortOrder.NEWEST_FIRST : SortOrder.OLDEST_FIRST)).execute(callback);
    }

    @Override
    public Episode findNextEpisode(List<String> episodeIds, String episodeId, boolean onlyNew, boolean skipMediaIfNotDownloaded) {
        // The downloaded-only filter applies only when the caller asks for it and there is no
        // connection; with a connection, every following id is a candidate.
        boolean downloadedOnly = skipMediaIfNotDownloaded && !ConnectionStateRepository.getInstance().isConnected();
        boolean ready = false;
        OfflineEpisodeRepository offline = OfflineEpisodeRepository.getInstance(appContext);
        // Ids up to and including the current one are skipped. Each later id is loaded and
        // returned if it exists and, with onlyNew set, is not complete. For example, ids [a, b,
        // c], current a, b complete and onlyNew set gives c. Returns null if the current id is
        // absent or no later id qualifies.
        for (String id : episodeIds) {
            if (id.equals(episodeId)) {
                // Only episodes after the current one are candidates.
                ready = true;
            } else if (ready && (!downloadedOnly || offline.isDownloadedById(id))) {
                Episode c = getEpisode(id);
                if (c == null) {
                    continue;
                }
                if (!onlyNew || !c.isComplete()) {
                    return c;
                }
            }
        }
        return null;
    }

    @Override
    public void loadEpisode(String episodeId, Cancelable cancelSignal, Consumer<DbResult<Episode>> callback) {
        AsyncLoader.execute("db_load_episode:" + episodeId, appContext, cancelSignal, () -> {
            Episode episode = PodcastDbUtil.loadEpisode(appContext, episodeId);
            if (episode != null) {
                return episode;
            } else {
                ErrorUtils.notFound("Episode (", episodeId, ") was not found!");
                return null;
            }
        }).execute(callback);
    }


    @Override
    public void loadNextEpisode(List<String> episodeIds, String currentEpisodeId, boolean onlyNew, boolean skipMediaIfNotDownloaded, Cancelable cancelSignal, Consumer<DbResult<Episode>> callback) {
        // Wraps findNextEpisode in a job because it may query the database once per candidate id.
        AsyncLoader.execute("load_next_episode", appContext, cancelSignal,
                () -> findNextEpisode(episodeIds, currentEpisodeId, onlyNew, skipMediaIfNotDownloaded)).execute(callback);

    }


    /**
     * Loads episodes of subscribed podcasts published since a given time, together with current
     * live episodes, optionally grouped by podcast. It times its own run so that onComplete can
     * start a cache purge after a slow load.
     */
    public static class LoadLatestEpisodesTask extends ContextTask<List<FeedItem>> {
        public final long sinceTimeMillis;

        public final boolean newestFirst;

        public final boolean groupByCollection;

        public final Cancelable cancelSignal;

        /**
         * Set at the start of execute; a value of zero makes onComplete skip the timing check.
         */
        public long startTimeMillis;

        public LoadLatestEpisodesTask(Context context, long sinceTimeMillis, SortOrder order, boolean groupByCollection, Cancelable cancelSignal) {
            super("db_load_latest_episodes", context);
            this.sinceTimeMillis = sinceTimeMillis;
            this.newestFirst = order == SortOrder.NEWEST_FIRST;
            this.groupByCollection = groupByCollection;
            this.cancelSignal = cancelSignal;
        }

        @Override
        public boolean isCancelled() {
            // Cancelled if either the external signal or the task's own cancellation is set.
            return Cancelable.isCancelledSafe(cancelSignal) || super.isCancelled();
        }

        @Override
        public void onComplete() {
            super.onComplete();
            // Reset the database when the load took longer than 30 seconds.
            if (startTimeMillis != 0) {
                long delta = System.currentTimeMillis() - startTimeMillis;
                DebugLogger.debug("PodcastGuru", "db_load_latest_episodes took " + delta + "ms");
                // A run longer than 30,000 ms asks the shared repository to purge; the purge still
                // applies its fifteen-day limit, so most slow loads do not delete anything.
                if (delta > 30000) {
                    AppComponents.getInstance()
                            .getEpisodeRepository(this.context).purgeEpisodesCache();
                }
            }
        }

        @Override
        public List<FeedItem> execute() throws ApiError {
            startTimeMillis = System.currentTimeMillis();
            try {
                List<Episode> remoteEpisodes = PodcastDbUtil.getSubscribedEpisodesSince(context, sinceTimeMillis, newestFirst);
                // Cancellation between the two queries returns an empty list rather than partial
                // data.
                if (Cancelable.isCancelledSafe(cancelSignal)) {
                    return Collections.emptyList();
                }
                List<LiveEpisode> liveEpisodes = PodcastDbUtil.getCurrentLiveEpisodes(context, newestFirst ? SortOrder.NEWEST_FIRST : SortOrder.OLDEST_FIRST);
                if (Cancelable.isCancelledSafe(cancelSignal)) {
                    return Collections.emptyList();
                }

                List<FeedItem> remoteAndLiveEpisodes = new ArrayList<>(remoteEpisodes.size() + liveEpisodes.size());
                // Live items are added before regular ones. The merged list is re-sorted only when
                // live items exist, because the regular episodes already come from the query in
                // the requested order.
                remoteAndLiveEpisodes.addAll(liveEpisodes);
                remoteAndLiveEpisodes.addAll(remoteEpisodes);

                if (!liveEpisodes.isEmpty()) {
                    PodcastSorter.sortEpisodesByDate(remoteAndLiveEpisodes, this.newestFirst);
                }

                // Grouping buckets items by collection id, keeping the merged order inside each
                // bucket. Buckets are then ordered by their podcast's position in the subscription
                // list. For example, with subscriptions [P, Q], all P items come before all Q
                // items. Collections that are not subscribed get -1 and come first, and buckets
                // with equal rank keep HashMap iteration order.
                if (groupByCollection) {
                    Map<String, List<FeedItem>> episodeMap = new HashMap<>();
                    for (FeedItem episode : remoteAndLiveEpisodes) {
                        episodeMap.computeIfAbsent(episode.getCollectionId(), k -> new ArrayList<>()).add(episode);
                    }
                    List<Podcast> subscriptions = AppComponents.getInstance()
                            .getPodcastListStore(context).getSubscribedPodcasts();
                    int index = 0;
                    Map<String, Integer> indexMap = new HashMap<>();
                    for (Podcast podcast : subscriptions) {
                        indexMap.put(podcast.getKey(), index);
                        index++;
                    }

                    return episodeMap.values().stream()
                            .sorted(((o1, o2) -> {
                                // Each bucket has at least one item, because a bucket is only
                                // created when an item is added to it.
                                FeedItem i1 = o1.get(0);
                                FeedItem i2 = o2.get(0);
                                Integer v1 = indexMap.get(i1.getCollectionId());
                                Integer v2 = indexMap.get(i2.getCollectionId());
                                if (v1 == null) {
                                    v1 = -1;
                                }
                                if (v2 == null) {
                                    v2 = -1;
                                }
                                return v1 - v2;
                            }))
                            .flatMap(List::stream)
                            .collect(Collectors.toList());
                } else {
                    return remoteAndLiveEpisodes;
                }
            } catch (Exception e) {
                throw new ApiError(e);
            }
        }
    }
}
