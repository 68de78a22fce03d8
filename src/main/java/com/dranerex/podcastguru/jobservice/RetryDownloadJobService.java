/*
 * Runs as a scheduler job that starts automatic downloads and holds the job open while they run.
 * onStartJob starts the manager and finishes at once if the manager reports inactive. Otherwise it
 * registers a forever-observer on the manager's state LiveData, and that observer finishes the job
 * and unregisters itself on the first IDLE state it sees. onStopJob detaches the observer so that
 * a stopped job leaves no listener attached.
 */
package com.dranerex.podcastguru.jobservice;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.dranerex.podcastguru.application.PgApplication;

import unnamed.AutoDownloadManager;
import unnamed.DebugLogger;

/**
 * Starts the auto download manager and keeps the job running until the manager
 * reports that it is idle again. Finishes right away if the manager isn't active.
 */
public class RetryDownloadJobService extends JobService {

    private AutoDownloadManager downloadManager;
    /**
     * Held in a field so that both the observer itself and onStopJob can unregister it; it is null
     * before start and once the observer has removed itself.
     */
    private androidx.lifecycle.Observer downloadListener;

    @Override
    public boolean onStartJob(final JobParameters params) {
        downloadManager = ((PgApplication) getApplication()).getPlaybackNotifier();
        DebugLogger.debug("PodcastGuru", "Starting RetryDownloadJobService");
        downloadManager.startAutoDownloads();
        if (!downloadManager.isActive()) {
            jobFinished(params, false);
            DebugLogger.debug("PodcastGuru",
                    "Finishing RetryDownloadJobService right away, downloadManager isn't active");
            return true;
        }

        DebugLogger.debug("PodcastGuru", "RetryDownloadJobService: waiting for downloadManager");
        downloadListener = new androidx.lifecycle.Observer<AutoDownloadManager.State>() {
            @Override
            public void onChanged(AutoDownloadManager.State state) {
                if (state == AutoDownloadManager.State.IDLE) {
                    DebugLogger.debug("PodcastGuru",
                            "Finishing RetryDownloadJobService: downloadManager -> IDLE");
                    jobFinished(params, false);
                    downloadManager.getState().removeObserver(downloadListener);
                    downloadListener = null;
                }
            }
        };
        // observeForever has no lifecycle owner, so the observer stays attached until
        // removeObserver is called; LiveData also delivers the current value at once, so a state
        // that is already IDLE finishes the job immediately.
        downloadManager.getState().observeForever(downloadListener);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        DebugLogger.debug("PodcastGuru", "RetryDownloadJobService: onStopJob called");
        if (downloadListener != null) {
            downloadManager.getState().removeObserver(downloadListener);
        }
        return true;
    }
}
