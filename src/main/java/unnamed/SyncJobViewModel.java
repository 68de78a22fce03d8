/*
 * A view model that schedules the content poll on every call, then schedules episode auto-removal
 * only when the platform JobScheduler holds no pending job with id 103.
 */
package unnamed;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;

public class SyncJobViewModel extends ServiceViewModel {
    public SyncJobViewModel(Application app) {
        super(app);
    }

    public void scheduleIfMissing() {
        PodcastHelper.schedulePollForContent(this.getAppContext(), false);
        // Turns true on the first pending job with id 103; later iterations cannot turn it back.
        boolean no = false;
        // Only schedule when no job with id 103 is already pending.
        for (JobInfo it : ((JobScheduler) this.getAppContext().getSystemService("jobscheduler")).getAllPendingJobs()) {
            if (it.getId() == 103) {
                no = true;
            }
        }

        if (!no) {
            PodcastHelper.scheduleEpisodeAutoRemoval(this.getAppContext());
        }
    }
}
