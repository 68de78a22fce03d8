/*
 * Refreshes all podcasts, announces the new items, then blocks until downloads settle before
 * reporting success. doWork asks the repository to update every podcast and flattens the podcast
 * and episode lists of each snapshot into two lists, which go to EpisodeNotifier. It then waits in
 * two stages. First, a DownloadTracker posted to the main looper registers a callback that
 * releases a latch once the download manager's service is ready, while this worker thread waits on
 * that latch. Second, it polls AudioCache until no downloads are active or a time limit passes.
 */
package com.dranerex.podcastguru.worker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.ListenableWorker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import com.dranerex.kitchensink.audio.AudioCache;

import unnamed.AndroidUtils;
import unnamed.AppComponents;
import unnamed.DebugLogger;
import unnamed.EpisodeNotifier;
import unnamed.BelmetorHelper;
import unnamed.PodcastRepository;

/**
 * Worker to check for new episodes to download.
 */
public class CheckNewEpisodesWorker extends Worker {

    public CheckNewEpisodesWorker(final Context context, final WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        DebugLogger.debug("DEBUGDEBUG", "Worker Job started, looking for new episodes!");
        // Records the time and the current connectivity flag as a single string under a fixed key.
        BelmetorHelper.putPref("Last CheckNewEpisodesWorker At", new Date().toString() + " conn state: " + AndroidUtils.isNetworkConnected(getApplicationContext()));
        PodcastRepository repo = AppComponents.getInstance().getPodcastRepository(getApplicationContext());
        List<PodcastRepository.PodcastSnapshot> cachedPodcasts = repo.updateAllPodcasts();
        List podcasts = new ArrayList<>();
        List episodes = new ArrayList<>();
        // A snapshot may hold null podcast or episode lists; those are skipped rather than added.
        for (PodcastRepository.PodcastSnapshot cachedPodcast : cachedPodcasts) {
            if (cachedPodcast.getPodcasts() != null) {
                podcasts.addAll(cachedPodcast.getPodcasts());
            }
            if (cachedPodcast.getEpisodes() != null) {
                episodes.addAll(cachedPodcast.getEpisodes());
            }
        }
        DebugLogger.debug("PodcastGuru", "Found " + podcasts.size() + " new episodes");
        DebugLogger.debug("PodcastGuru", "Found " + episodes.size() + " new live episodes");
        DebugLogger.debug("PodcastGuru", "Download Only On Wifi restriction: " + AppComponents.getInstance().getSettings(getApplicationContext()).isAutoDownloadOnWifiOnly());
        DebugLogger.debug("PodcastGuru", "Is Wifi active: " + AndroidUtils.isWifiConnected(getApplicationContext()));

        EpisodeNotifier.notifyNewEpisodes(getApplicationContext(), podcasts);
        EpisodeNotifier.notifyNewLiveEpisodes(getApplicationContext(), episodes);

        // Synchronously wait for downloading files finish
        DownloadTracker downloadTracker = new DownloadTracker(getApplicationContext());
        // Registration runs on the main thread while this thread blocks below; latch.await has no
        // timeout, so the wait ends only when the ready callback counts down or the thread is
        // interrupted.
        new Handler(Looper.getMainLooper()).post(downloadTracker::startTracking);
        DebugLogger.debug("PodcastGuru", "CheckNewEpisodesWorker: start waiting for episodes download");
        downloadTracker.awaitDownloads();
        DebugLogger.debug("PodcastGuru", "CheckNewEpisodesWorker: end waiting for episodes download");
        DebugLogger.debug("PodcastGuru", "CheckNewEpisodesWorker: start waiting for audio cache");
        waitForAudioCache();
        DebugLogger.debug("PodcastGuru", "CheckNewEpisodesWorker: end waiting for audio cache");

        // Success is returned even when a wait was interrupted or the audio cache poll ran out of
        // attempts.
        return ListenableWorker.Result.success();
    }

    /**
     * Polls every 100 ms for at most 200 attempts, about 20 seconds of sleep, and returns early
     * once hasActiveDownloads is false or the sleep is interrupted.
     */
    public final void waitForAudioCache() {
        AudioCache cache = AudioCache.getInstance(getApplicationContext());
        int i = 0;
        while (i < 200 && cache.hasActiveDownloads()) {
            try {
                Thread.sleep(100L);
                ++i;
            } catch (InterruptedException e) {
                DebugLogger.error("PodcastGuru", "Wait for audio cache interrupted");
                break;
            }
        }
    }

    /**
     * Pairs a one-shot latch with the download manager's readiness callback: the first countDown
     * releases the waiter, and later calls have no further effect.
     */
    public static class DownloadTracker {
        public final Context appContext;
        public final CountDownLatch latch = new CountDownLatch(1);

        public DownloadTracker(Context context) {
            // Keeps the application context rather than the one passed in, so the tracker does not
            // hold a shorter-lived context.
            this.appContext = context.getApplicationContext();
        }

        public void startTracking() {
            AppComponents.getInstance()
                    .getDownloadManager(appContext)
                    .whenDownloadServiceReady(latch::countDown);
        }

        public void awaitDownloads() {
            try {
                // An interrupt is logged and swallowed, so doWork carries on to the audio cache
                // wait.
                latch.await();
            } catch (InterruptedException e) {
                DebugLogger.error("PodcastGuru", "DownloadTracker: wait for downloading files failed");
            }
        }
    }
}
