/*
 * Precaches the newest episodes of subscribed podcasts when audio precaching is enabled. A run
 * starts in cachePodcasts, which rechecks the setting and Wi-Fi and, without Wi-Fi, posts itself
 * again 15 minutes later through schedule. With Wi-Fi it reads the active podcast list once and
 * moves the work onto a single-thread executor, so runs never overlap. That thread sorts podcasts
 * by last fetch and calls cacheNewEpisodes on each one, passing the share of a five-episode total
 * that is still left. The episode IDs already in the download queue are loaded once per run and
 * shared across all podcasts.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import com.dranerex.kitchensink.audio.AudioCache;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * Automatically caches recent episodes of podcasts when audio precaching is enabled and a
 * Wi-Fi connection is available.
 */
public class AutoCacheManager {
    public static AutoCacheManager _instance;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Context context;

    /**
     * Lazily creates the shared instance on first call. Later calls return that instance and
     * ignore their context argument.
     */
    public static AutoCacheManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new AutoCacheManager(context.getApplicationContext());
        }
        return _instance;
    }

    public AutoCacheManager(Context context) {
        // Note that we must not retain the caller's context in case it's an activity context, thus we
        // use the application context.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns how many episodes were successfully handed to AudioCache, never more than waiting.
     * The podcast is skipped (returns 0) unless exactly three newest episodes exist and at least
     * one of the two older ones is complete, so a listener who has not kept up gets nothing new.
     */
    public final int cacheNewEpisodes(Podcast podcast, Set<String> downloadQueue, int waiting) {
        List<Episode> episodes = PodcastDbUtil.getEpisodes(context, podcast.getKey(), SortOrder.NEWEST_FIRST, 3);
        if (episodes.size() != 3) {
            return 0;
        }

        // Only go on when one of the two older episodes has been completed
        if (!episodes.get(1).isComplete() && !episodes.get(2).isComplete()) {
            return 0;
        }

        int cachedCount = 0;
        OfflineEpisodeRepository ofr = OfflineEpisodeRepository.getInstance(context);
        AudioCache ac = AudioCache.getInstance(context);
        for (Episode each : episodes) {
            // Finished episodes and ones already queued for download are never precached.
            if (each.isComplete() || downloadQueue.contains(each.getEpisodeId())) {
                continue;
            }

            // do not precache episodes older than 2 days
            Date date = each.getPublishDate();
            // The cutoff is the current time minus 172,800,000 ms. An episode with no publish date
            // is also skipped.
            if (date == null || date.getTime() < System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS * 2) {
                continue;
            }

            // Only episodes with no cached copy, no cache in progress and no offline download are
            // enqueued. The count rises only when enqueueCache reports success.
            if (!ac.isCached(each) && !ac.isTrackInProgress(each) && !ofr.isDownloaded(each)) {
                DebugLogger.debug("PodcastGuru", "started auto-caching for " + each.getTitle());
                if (ac.enqueueCache(each, true)) {
                    cachedCount++;
                }
                // This check runs after each enqueue attempt. With waiting = 2, the loop stops
                // after the second successful enqueue even if a third episode qualifies.
                if (cachedCount >= waiting) {
                    break;
                }
            }
        }

        return cachedCount;
    }

    public final void cachePodcasts() {
        if (!AppConfig.isEnableAudioPrecaching()) {
            return;
        }

        if (!AndroidUtils.isWifiConnected(context)) {
            // reschedule to check again after some time
            schedule(DateUtils.MINUTE_IN_MILLIS * 15);
            return;
        }

        // The callback runs the sorting and caching on the executor, keeping the database reads in
        // cachePodcastsInOrder and cacheNewEpisodes on that thread.
        Subscriptions.observeOnce(AppComponents.getInstance().getPodcastListStore(context).getActiveLiveList(),
                podcasts -> executor.execute(() -> cachePodcastsInOrder((List<Podcast>) podcasts)));
    }


    public final void cachePodcastsInOrder(List<Podcast> podcasts) {
        // Most recently fetched podcasts first
        Comparator<Podcast> byMostRecent = Comparator.comparingLong(Podcast::getLastFetch).reversed();
        // The list is copied before sorting so the caller's list is not reordered.
        List<Podcast> sortedPodcasts = new ArrayList<>(podcasts);
        sortedPodcasts.sort(byMostRecent);

        Set<String> idQueue = PodcastDbUtil.loadDownloadQueue(context).stream()
                .map(PendingDownload::getEpisodeId).collect(Collectors.toSet());

        // Cache at most 5 episodes in total
        int cachedCount = 0;
        for (Podcast each : sortedPodcasts) {
            // The remaining budget is passed down. If the first podcast caches 3 episodes, the
            // next may cache at most 2, and the loop ends once the total reaches 5.
            cachedCount += cacheNewEpisodes(each, idQueue, 5 - cachedCount);

            if (cachedCount >= 5) {
                break;
            }
        }
    }


    /**
     * Does nothing when precaching is disabled, so no retry is posted.
     */
    public void schedule(long delay) {
        if (!AppConfig.isEnableAudioPrecaching()) {
            return;
        }
        // Clears every pending callback on this handler first, so repeated calls leave only the
        // latest delayed run.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(this::cachePodcasts, delay);
    }
}
