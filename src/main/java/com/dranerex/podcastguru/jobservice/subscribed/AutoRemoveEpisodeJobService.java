package com.dranerex.podcastguru.jobservice.subscribed;

import android.app.job.JobParameters;
import android.app.job.JobService;

import unnamed.ApiError;
import unnamed.AutoRemoveTask;
import unnamed.Callbacks;
import unnamed.DebugLogger;
import unnamed.OfflineEpisodeRepository;

/**
 * Job that auto-removes subscribed episodes. After a successful removal the job is only finished
 * once the offline episode repository has reloaded. Once the system has stopped the job,
 * jobFinished() is no longer called.
 */
public class AutoRemoveEpisodeJobService extends JobService {

    private JobParameters jobParameters;
    private AutoRemoveTask autoRemoveTask;

    // The repository has reloaded, we know that auto remove episode finished.
    private boolean episodesRemoved;

    // Set once the system has stopped the job.
    private boolean stopped;

    @Override
    public boolean onStartJob(JobParameters params) {
        // Both flags are reset on every start, so values from an earlier run on this instance do
        // not carry over.
        stopped = false;
        jobParameters = params;
        DebugLogger.debug("PodcastGuru", "AutoRemove Job started, looking for episodes to remove!");
        episodesRemoved = false;
        startAutoRemove();
        return true;
    }

    private void startAutoRemove() {
        autoRemoveTask = new AutoRemoveTask(this);
        autoRemoveTask.execute(new Callbacks.SuccessCallback<Void>() {
                                 public void onSuccess(Void result) {
                                     finishWhenRemoved();
                                 }
                             }, new Callbacks.ErrorCallback<ApiError>() {
                                 public void onError(ApiError apiError) {
                                     DebugLogger.error("PodcastGuru", "Error auto-removing episodes", apiError);
                                     // A failed removal asks the system to reschedule the job.
                                     finishJob(jobParameters, true);
                                 }
                             }
        );
    }

    /**
     * Once onStopJob() has run, no jobFinished() is sent. Whether the job is retried comes only
     * from onStopJob()'s return value.
     */
    private void finishJob(JobParameters params, boolean needsReschedule) {
        if (!stopped) {
            jobFinished(params, needsReschedule);
        }
    }

    // Reloads the offline episode repository, then finishes the job normally.
    private void finishWhenRemoved() {
        OfflineEpisodeRepository offlineEpisodeRepository =
                OfflineEpisodeRepository.getInstance(getApplicationContext());
        offlineEpisodeRepository.reloadWithCallback(() -> {
            // Set before finishing, so a stop that arrives after the reload does not ask for a
            // retry.
            episodesRemoved = true;
            DebugLogger.debug("PodcastGuru", "Finishing AutoRemove Episodes job");
            finishJob(jobParameters, false);
        });
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        stopped = true;
        // The task is created only in startAutoRemove(), so it can still be null here.
        if (autoRemoveTask != null) {
            autoRemoveTask.cancel();
        }
        // Only retry if we definitely did not finish successfully.
        return !episodesRemoved;
    }
}
