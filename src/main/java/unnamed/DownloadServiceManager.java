/*
 * Manages a bound connection to the remote download service and offers episode download operations
 * over it. connectDownloadService binds once and queues callbacks until onServiceConnected, which
 * loads the active job ids, pushes their states to listeners, registers DownloadJobListener and
 * runs the queued callbacks. Job updates refresh activeDownloadIds and call
 * scheduleIdleDisconnect, which runs deferred callbacks and unbinds after twenty seconds if
 * nothing is active. Starting a download builds a DownloadJob from PendingDownload or Episode data
 * and enqueues it, which cancels any pending idle disconnect. The lists, flags and id array have
 * no locking; the handlers and service-connection callbacks here run on the main looper.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.vallanor.android.http.download.DownloadJob;
import com.vallanor.android.http.download.DownloadService;
import com.dranerex.kitchensink.audio.MediaFile;
import com.dranerex.kitchensink.audio.Track;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

public class DownloadServiceManager implements EpisodeDownloadManager {
    private static final String TAG = "PodcastGuru";

    /**
     * Process-wide singleton, created lazily by getInstance.
     */
    public static DownloadServiceManager instance;
    public final Context appContext;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A separate handler, so that removeCallbacksAndMessages(null) on it cancels only the idle
     * disconnect and leaves other work posted to mainHandler alone.
     */
    public final Handler idleHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile so that callers off the main thread read the current binder; it is null whenever no
     * connection is established.
     */
    public volatile com.vallanor.android.http.download.IDownloadService downloadService;
    /**
     * Ids of the jobs the service reported last. It starts empty and is reset to empty after a
     * failed connection; an empty array is what scheduleIdleDisconnect and
     * whenDownloadServiceReady treat as idle.
     */
    public String[] activeDownloadIds;
    /**
     * True from a bindService call until onServiceConnected, a bind failure or a disconnect.
     */
    public boolean binding = false;
    /**
     * Callbacks waiting for the service to become idle. They are drained by
     * scheduleIdleDisconnect, by a failed bind and by a failed connection.
     */
    public final List<Runnable> deferredCallbacks = new ArrayList<>();
    /**
     * Callbacks waiting for the outcome of the bind. They run once on connect or on failure, and
     * the list is then cleared.
     */
    public final List<Runnable> pendingConnectCallbacks = new ArrayList<>();

    public final List<EpisodeDownloadManager.StateListener> listeners = new ArrayList<>();
    public final com.vallanor.android.http.download.DownloadStateListener stateListener = new DownloadJobListener(this);

    // Runs the wrapped task at most once; run() ignores it after the deadline has passed.
    public static class TimeoutRunnable implements Runnable {
        /**
         * The deadline is fixed at construction, 9000 ms ahead, which matches the delay
         * startManualEpisodeDownload uses to post runTask.
         */
        private final long deadline = System.currentTimeMillis() + 9000;
        private Runnable task;

        public TimeoutRunnable(Runnable task) {
            this.task = task;
        }

        public boolean isExpired() {
            return System.currentTimeMillis() > deadline;
        }

        /**
         * Synchronized, and the task is cleared after it runs, so the connect callback and the
         * timeout post cannot both run it. The timeout path calls runTask directly and therefore
         * runs even after expiry.
         */
        public synchronized void runTask() {
            if (task != null) {
                task.run();
                task = null;
            }
        }

        @Override
        public void run() {
            // A connect callback that arrives after the deadline does nothing here, which leaves
            // the task to the delayed runTask call.
            if (!isExpired()) {
                runTask();
            }
        }
    }

    public DownloadServiceManager(Context appContext) {
        this.activeDownloadIds = new String[0];
        // Keeps only the application context, so the long-lived singleton does not hold on to the
        // caller's context.
        this.appContext = appContext.getApplicationContext();
    }

    public static synchronized DownloadServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadServiceManager(context);
        }
        return instance;
    }

    /**
     * When already bound, r runs at once. While a bind is in progress, r joins the pending queue,
     * so one bindService call serves all waiters. r may be null to only trigger a bind.
     */
    public final void connectDownloadService(Runnable r) {
        if (downloadService != null) {
            if (r != null) {
                r.run();
            }
            return;
        }
        if (binding) {
            if (r != null) {
                pendingConnectCallbacks.add(r);
            }
            return;
        }

        binding = true;
        if (r != null) {
            pendingConnectCallbacks.add(r);
        }

        Intent intent = DownloadService.createIntent(appContext, "com.dranerex.podcastguru.activity.MainActivity", "com.dranerex.podcastguru");
        boolean didBind = appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // On a bind failure every pending and deferred callback still runs with downloadService
        // null, which is why callers such as tryResumeDownload check it again inside their
        // callback.
        if (!didBind) {
            DebugLogger.error(TAG, "Failed to bind to download service");
            binding = false;
            pendingConnectCallbacks.forEach(Runnable::run);
            pendingConnectCallbacks.clear();
            appContext.unbindService(serviceConnection);
            if (!deferredCallbacks.isEmpty()) {
                deferredCallbacks.forEach(Runnable::run);
                deferredCallbacks.clear();
            }
        }
    }


    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Ids and states are loaded and listeners told before stateListener is registered and
            // the pending callbacks run, so waiters see a fresh activeDownloadIds.
            // scheduleIdleDisconnect then drains the deferred callbacks when no job is active.
            downloadService = com.vallanor.android.http.download.IDownloadService.DownloadServiceStub.asInterface(service);
            binding = false;
            try {
                activeDownloadIds = downloadService.getJobNames();
                DebugLogger.debug(TAG, "Download onServiceConnected: " + Arrays.toString(activeDownloadIds));
                for (String activeId : activeDownloadIds) {
                    int state = downloadService.getJobStatus(activeId);
                    for (EpisodeDownloadManager.StateListener listener : listeners) {
                        listener.onStateChanged(activeId, state);
                    }
                }

                downloadService.registerListener(stateListener);
                pendingConnectCallbacks.forEach(Runnable::run);
                pendingConnectCallbacks.clear();
                scheduleIdleDisconnect();
            } catch (RemoteException e) {
                // Any remote failure drops the connection and empties the ids, then runs both
                // queues so no waiter is left hanging; those callbacks see downloadService as
                // null.
                DebugLogger.error(TAG, "Download service interaction failed", e);
                activeDownloadIds = new String[0];
                disconnectDownloadService();
                pendingConnectCallbacks.forEach(Runnable::run);
                pendingConnectCallbacks.clear();
                deferredCallbacks.forEach(Runnable::run);
                deferredCallbacks.clear();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DebugLogger.error(TAG, "Download service unexpectedly disconnected");
            // Only the binder and the binding flag are reset; listeners and activeDownloadIds keep
            // their last values until the next connection.
            downloadService = null;
            binding = false;
        }
    };

    /**
     * The Wi-Fi restriction applies only to automatic downloads with the Wi-Fi-only setting on.
     * Continued downloads are allowed for automatic downloads and for retries. Example: a manual
     * download with attemptCount 1 gives wifiOnly false and allowContinuedDownloads true.
     */
    public final DownloadJob buildDownloadJob(PendingDownload d) {
        PodcastSettings prefs = AppComponents.getInstance().getSettings(appContext);
        boolean wifiOnly = prefs.isAutoDownloadOnWifiOnly();
        boolean allowContinuedDownloads = d.isAutoDownload() || d.getAttemptCount() > 0;
        return createDownloadJob(d.getPodcastId(), d.getEpisodeId(), d.getTitle(), d.getUrl(), d.getArtworkUrl(), d.isAutoDownload() && wifiOnly, Arrays.asList("audio", "video", "octet-stream", "binary"), allowContinuedDownloads);
    }

    /**
     * Manual episode jobs are never restricted to Wi-Fi and never allow continued downloads; the
     * URL comes from the episode's media file for the download track source.
     */
    public final DownloadJob buildEpisodeDownloadJob(Episode episode) {
        MediaFile mediaFile = episode.getMediaFor(appContext, Track.TrackSource.DOWNLOAD);
        return createDownloadJob(episode.getPodcastId(), episode.getEpisodeId(), episode.getTitle(), mediaFile.getUrl(), episode.getTrackArtUri(), false, Arrays.asList("audio", "video", "octet-stream", "binary"), false);
    }

    public final DownloadJob createDownloadJob(String pid, String eid, String title, String uri, String artwork, boolean wifiOnly, List contentTypes, boolean allowContinuedDownloads) {
        int w = 300;
        int h = 300;
        // Artwork is requested resized to 300 by 300, and the URI goes through
        // PodcastFeedLoader.resolveFeedUrl before the job is built into the podcast's folder from
        // DownloadPaths.
        String artworkUrl = PodcastHelper.buildResizedImageUrl(artwork, w, h);
        uri = PodcastFeedLoader.resolveFeedUrl(this.appContext, pid, uri);
        return new DownloadJob(uri, title, DownloadPaths.getDownloadDirForId(appContext, pid), eid, 30, eid, artworkUrl, wifiOnly, contentTypes, allowContinuedDownloads);
    }

    /**
     * Clears only the database download mark for the episode; no call is made to the service.
     */
    public final void deleteDownloadItem(String episodeId) {
        PodcastDbUtil.unmarkEpisodesForDownload(appContext, Collections.singletonList(episodeId));
    }

    /**
     * A failure to unregister the listener is only logged, and the unbind still happens.
     */
    public final void disconnectDownloadService() {
        if (downloadService != null) {
            DebugLogger.debug(TAG, "disconnectDownloadService called");

            try {
                downloadService.unregisterListener(stateListener);
            } catch (RemoteException e) {
                DebugLogger.debug(TAG, "Error unregistering download state listener", e);
            }
            appContext.unbindService(serviceConnection);
            downloadService = null;
        }
    }

    /**
     * Returns the service's status code, or null when unbound or when the call fails; the callers
     * below treat null as an unknown state.
     */
    public Integer getDownloadState(String episodeId) {
        // The volatile field is read once, so a concurrent disconnect cannot null it between the
        // check and the call.
        com.vallanor.android.http.download.IDownloadService service = downloadService;
        if (service == null) {
            DebugLogger.debug(TAG, "getDownloadState: download service is null");
            return null;
        }
        try {
            return service.getJobStatus(episodeId);
        } catch (RemoteException e) {
            DebugLogger.error(TAG, "remote exception", e);
            return null;
        }
    }

    public boolean isEpisodeDownloading(Episode episode) {
        return isDownloadQueued(episode.getEpisodeId());
    }

    /**
     * The deferred callbacks run, and a disconnect is scheduled, only when no job is active.
     */
    public final void scheduleIdleDisconnect() {
        // If there are active downloads, we don't have to schedule anything.
        if (activeDownloadIds.length != 0) {
            return;
        }

        if (!deferredCallbacks.isEmpty()) {
            deferredCallbacks.forEach(Runnable::run);
            deferredCallbacks.clear();
        }

        // Disconnect after a delay if still idle by then.
        idleHandler.removeCallbacksAndMessages(null);
        idleHandler.postDelayed(() -> {
            // Checked again when the timer fires, because a job may have started or the service
            // may have gone in the meantime.
            if (downloadService == null || activeDownloadIds.length != 0) {
                return;
            }

            disconnectDownloadService();
        }, 20 * 1000);
    }

    /**
     * Returns whether the job was handed to the download service.
     */
    public final boolean startDownload(DownloadJob job) {
        if (downloadService == null) {
            DebugLogger.error(TAG, "startDownload failed: download service is null");
            return false;
        }

        try {
            downloadService.enqueue(job);
            // A successful enqueue cancels any pending idle disconnect, so the service stays bound
            // while the job runs.
            idleHandler.removeCallbacksAndMessages(null);
            return true;
        } catch (RemoteException e) {
            DebugLogger.error(TAG, "Can't start download for " + job.getId());
            return false;
        }
    }

    /**
     * When unbound, this connects and retries from the connect callback. onComplete runs whether
     * or not a job was started, including when the connection fails.
     */
    public final void tryResumeDownload(PendingDownload d, Runnable onComplete) {
        if (downloadService == null) {
            DebugLogger.debug(TAG, "Download service is null, tryResumeDownload - connect to the service");
            connectDownloadService(() -> {
                if (downloadService == null) {
                    DebugLogger.error(TAG, "Unable to start tryResumeDownload: no downloadService");
                    if (onComplete != null) {
                        onComplete.run();
                    }
                    return;
                }
                tryResumeDownload(d, onComplete);
            });
            return;
        }

        startDownload(buildDownloadJob(d));
        if (onComplete != null) {
            onComplete.run();
        }
    }

    @Override
    public List getAllEpisodes() {
        return PodcastDbUtil.loadDownloadQueue(appContext);
    }

    @Override
    public String[] getActiveIds() {
        return activeDownloadIds;
    }

    @Override
    public boolean isDownloadRunning(String episodeId) {
        Integer state = getDownloadState(episodeId);
        // State codes 2, 3 and 6 count as running here; isDownloadQueued accepts only 2 and 3, and
        // isDownloadComplete only 6.
        return state != null && (state == 2 || state == 3 || state == 6);
    }

    /**
     * Posts tryResumeDownload to the main thread and blocks until onComplete counts the latch
     * down, so calling this on the main thread would never return. An interrupt is logged and ends
     * the wait.
     */
    @Override
    public void resumeDownloadBlocking(PendingDownload D) {
        CountDownLatch snafu = new CountDownLatch(1);
        this.mainHandler.post(() -> tryResumeDownload(D, snafu::countDown));
        try {
            snafu.await();
        } catch (InterruptedException e) {
            DebugLogger.error(TAG, "Interrupted while waiting for tryResumeDownload", e);
        }
    }

    @Override
    public boolean isDownloadQueued(String episodeId) {
        Integer state = this.getDownloadState(episodeId);
        // Without a state from the service, this falls back to whether the id is among the last
        // known active ids.
        return state != null ? state == 2 || state == 3 : Arrays.asList(this.activeDownloadIds).contains(episodeId);
    }

    @Override
    public void removeDownloadedEpisode(String s) {
        // Increments the stored download attempt count for the episode id; nothing is deleted
        // here.
        PodcastDbUtil.incrementDownloadAttempts(this.appContext, s);
    }

    @Override
    public void deleteDownloadItemAsync(String i, Runnable r) {
        // The deletion runs through AsyncLoader, and r runs after success and after failure alike.
        AsyncLoader.Task<Void> asyncLoader = AsyncLoader.execute("deleteDownloadItemByEpisodeIdAsync", appContext, () -> this.deleteDownloadItem(i));
        if (r != null) {
            asyncLoader.then((ignored) -> r.run(), (t) -> r.run());
        } else {
            asyncLoader.then(null, null);
        }
    }

    @Override
    public void cleanupStaleDownloads() {
        PodcastDbUtil.deleteStaleDownloadRecords(this.appContext, 2, 8);
    }

    @Override
    public void removeListener(EpisodeDownloadManager.StateListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void startManualEpisodeDownload(List e, Consumer c) {
        if (!AndroidUtils.isNetworkConnected(this.appContext)) {
            String msg = "No active network, can't download anything";
            DebugLogger.error(TAG, msg);
            if (c != null) {
                c.accept(new RuntimeException(msg));
            }
            return;
        }

        if (downloadService == null) {
            DebugLogger.debug(TAG, "Download service is null, tryStartManualEpisodeDownload - connect to the service");
            // A dedicated handler, so the timeout post can be cancelled without touching other
            // main-looper messages; the TimeoutRunnable clears it when it runs.
            Handler h = new Handler(Looper.getMainLooper());
            TimeoutRunnable connectTimeout = new TimeoutRunnable(() -> {
                h.removeCallbacksAndMessages(null);
                if (downloadService == null) {
                    DebugLogger.error(TAG, "Unable to start tryStartManualEpisodeDownload: no downloadService");
                    if (c != null) {
                        c.accept(new RuntimeException("Download service unavailable"));
                    }
                    return;
                }
                // Re-enters once connected; with the service now set, the call goes straight to
                // the enqueue loop below.
                startManualEpisodeDownload(e, c);
            });
            connectDownloadService(connectTimeout);
            h.postDelayed(connectTimeout::runTask, 9000);
            return;
        }

        // An unsupported URL or a failed enqueue marks failure but the loop goes on. Episodes
        // already downloading or downloaded are skipped without error. Only enqueued ids are passed
        // to updateEpisodes.
        boolean downloadFailed = false;
        List downloadingReal = new ArrayList();
        for (Object item : e) {
            Episode episode = (Episode) item;
            MediaFile mediaFile = episode.getMediaFor(this.appContext, Track.TrackSource.DOWNLOAD);
            if (!EpisodeDownloadManager.supportsDownload(mediaFile.getUrl())) {
                DebugLogger.error(TAG, "Episode does not support download: " + mediaFile.getUrl());
                downloadFailed = true;
            } else if (this.isEpisodeDownloading(episode)) {
                DebugLogger.debug(TAG, "Podcast episode'" + episode.getEpisodeId() + "' is already downloading");
            } else if (OfflineEpisodeRepository.getInstance(this.appContext).isDownloaded(episode)) {
                DebugLogger.debug(TAG, "Podcast episode'" + episode.getEpisodeId() + "' has already been downloaded: skipping...");
            } else {
                DebugLogger.debug(TAG, "Attempting download for episode: " + episode.getCollectionName() + "/" + episode.getTitle2() + "(" + episode.getEpisodeId() + ")");
                if (startDownload(buildEpisodeDownloadJob(episode))) {
                    downloadingReal.add(episode.getEpisodeId());
                } else {
                    downloadFailed = true;
                }
            }
        }

        // c gets null on full success; a start failure wins over a repository error.
        Exception exception = downloadFailed ? new RuntimeException("Unable to start some downloads") : null;
        EpisodeRepository repository = AppComponents.getInstance().getEpisodeRepository(this.appContext);
        // The repository call is made even when nothing was enqueued, and c is answered only from
        // its result callback.
        repository.markEpisodesForDownload(downloadingReal, false, 1, null, (Consumer<DbResult<List<String>>>) (result) -> {
            if (c != null) {
                if (result.isSuccess()) {
                    c.accept(exception);
                } else {
                    c.accept(exception == null ? result.getError() : exception);
                }
            }

        });
    }

    @Override
    public boolean isDownloadComplete(String episodeId) {
        Integer state = getDownloadState(episodeId);
        // Objects.equals copes with a null state and gives false when the service is unbound.
        return Objects.equals(state, 6);
    }

    @Override
    public void addListener(EpisodeDownloadManager.StateListener listener) {
        // Duplicates are ignored, so each listener is notified once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void whenDownloadServiceReady(Runnable callback) {
        // The callback runs at once only when no bind is in progress and no job is known to be
        // active. Otherwise it is deferred, and a connection is started when neither a binder nor
        // a bind exists, because only connection events and job updates drain the deferred list.
        if (binding || activeDownloadIds.length != 0) {
            deferredCallbacks.add(callback);
            if (binding || downloadService != null) {
                return;
            }

            connectDownloadService(null);
        } else {
            callback.run();
        }
    }


    @Override
    public void observeDownloadStates(EpisodeDownloadManager.ResultCallback callback, String... episodeIds) {
        List eids = new ArrayList();
        Collections.addAll(eids, episodeIds);
        EpisodeRepository activePodcastsRepository = AppComponents.getInstance().getEpisodeRepository(appContext);
        activePodcastsRepository.unmarkEpisodesForDownload(eids, null, (Consumer<DbResult<List<String>>>) (result) -> {
            callback.onResult(result.isSuccess());
        });

    }

    @Override
    public void cancelDownload(String episodeId) {
        // The field is read once for the same reason as in getDownloadState.
        com.vallanor.android.http.download.IDownloadService service = downloadService;
        if (service != null) {
            try {
                service.cancelJob(episodeId);
            } catch (RemoteException e) {
                DebugLogger.error(TAG, "Error cancelling download", e);
            }
        } else {
            DebugLogger.error(TAG, "Error cancelling download, download service not connected");
        }
    }
}
