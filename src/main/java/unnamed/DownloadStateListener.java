/*
 * Forwards download-manager state changes to OfflineEpisodeRepository, always posting the work
 * onto its main-thread handler; finished-job callbacks are ignored.
 */
package unnamed;

public class DownloadStateListener implements EpisodeDownloadManager.StateListener {

    public final OfflineEpisodeRepository repository;

    public DownloadStateListener(OfflineEpisodeRepository repository) {
        this.repository = repository;
    }

    @Override
    public void onJobFinished(String episodeId, int progress) {

    }

    @Override
    public void onStateChanged(String episodeId, int state) {
        // State 1 goes to onEpisodeRemoved; every other state only schedules a debounced playlist
        // sync.
        if (state == 1) {
            repository.mainHandler.post(() -> repository.onEpisodeRemoved(episodeId));
        } else {
            repository.mainHandler.post(() -> repository.scheduleSync());
        }
    }
}
