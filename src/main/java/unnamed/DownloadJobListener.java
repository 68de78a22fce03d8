/*
 * Receives callbacks from the download service and replays them on the manager's main-thread
 * handler, so this class reads and updates DownloadServiceManager state only on that thread. A
 * state change refreshes the manager's active ids from the service, passes the episode id and
 * state to every listener, then lets the manager decide whether to schedule an idle disconnect. A
 * finished job passes its id and progress percent to the listeners.
 */
package unnamed;

import android.os.RemoteException;

import com.vallanor.android.http.download.DownloadJob;

public class DownloadJobListener extends com.vallanor.android.http.download.DownloadStateListener.DownloadStateListenerStub {
    private static final String TAG = "PodcastGuru";

    public final DownloadServiceManager manager;

    public DownloadJobListener(DownloadServiceManager manager) {
        this.manager = manager;
    }

    @Override
    public void onJobUpdated(DownloadJob j) {
        // State and id are read before posting, so the posted work uses the values from this
        // callback and not from a later change to the job.
        int status = j.getState();
        String epiId = j.getId();
        manager.mainHandler.post(() -> {
            DebugLogger.debug(TAG, "Download stateChanged: " + epiId + " " + status);
            try {
                // If the refresh fails, the previous id array is kept and the listeners are still
                // notified.
                manager.activeDownloadIds = manager.downloadService.getJobNames();
            } catch (RemoteException e) {
                DebugLogger.error(TAG, "stateChanged: error getting active downloads", e);
            }
            for (EpisodeDownloadManager.StateListener listener : manager.listeners) {
                listener.onStateChanged(epiId, status);
            }
            manager.scheduleIdleDisconnect();
        });
    }

    @Override
    public void onJobFinished(DownloadJob j) {
        manager.mainHandler.post(() -> {
            for (EpisodeDownloadManager.StateListener listener : manager.listeners) {
                listener.onJobFinished(j.getId(), j.getProgressPercent());
            }
        });
    }
}
