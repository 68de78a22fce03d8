/*
 * Stateless helper returning the jobs the given JobScheduler still has pending, straight from
 * getAllPendingJobs with no filtering.
 */
package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import java.util.List;

public final class PendingJobsReader {
    public static final PendingJobsReader INSTANCE = new PendingJobsReader();

    public final List getPendingJobs(JobScheduler jobScheduler) {
        List<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();
        return allPendingJobs;
    }
}
