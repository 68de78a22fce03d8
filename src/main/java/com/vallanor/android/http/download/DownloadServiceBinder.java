/*
 * Implements the service's remote interface by reading and changing the DownloadService's shared
 * fields directly. enqueue registers a job and submits a DownloadTask to the single-thread
 * executor. cancelJob, getJobStatus, getJobNames and shutdown act on the jobs map, the queue and
 * the current job, and listener registration goes to the service's RemoteCallbackList.
 */
package com.vallanor.android.http.download;

import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.io.FileUtils;

import unnamed.AndroidUtils;

public class DownloadServiceBinder extends IDownloadService.DownloadServiceStub {
    public final DownloadService service;

    public DownloadServiceBinder(DownloadService service) {
        this.service = service;
    }

    /**
     * Marks the job state 3, registers it and raises jobCount before submitting, so the worker's
     * decrement in run's finally always follows the increment. A rejected submit is rolled back;
     * it returns false during shutdown and rethrows otherwise. The artwork load and foreground
     * promotion then run on the main thread, posted there when needed.
     */
    @Override // com.vallanor.android.http.download.IDownloadService
    public boolean enqueue(final DownloadJob job) {
        if (this.service.shuttingDown) {
            return false;
        }
        job.setState(3, 0);
        this.service.broadcastJobState(job);
        if (this.service.currentJob == null) {
            this.service.currentJob = job;
        }
        this.service.acquireWifiLock();
        this.service.jobCount.incrementAndGet();
        this.service.jobs.put(job.getId(), job);
        try {
            this.service.executor.submit(this.service.new DownloadTask(job));
        } catch (RejectedExecutionException e) {
            this.service.jobCount.decrementAndGet();
            this.service.jobs.remove(job.getId());
            this.service.releaseWifiLock();
            if (this.service.shuttingDown) {
                return false;
            }
            throw e;
        }
        Looper mainLooper = Looper.myLooper();
        if (mainLooper != Looper.getMainLooper()) {
            AndroidUtils.postToMainThread(() -> {
                this.service.enqueueJob(job);
                this.service.moveToForeground(job);
            });
        } else {
            this.service.enqueueJob(job);
            this.service.moveToForeground(job);
        }
        return true;
    }

    /**
     * Unknown ids are ignored, and the null check covers removal between containsKey and get. The
     * temp path must match DownloadTask.getTempFile. Listeners hear of the cancellation only when
     * cancel returns true.
     */
    @Override // com.vallanor.android.http.download.IDownloadService
    public void cancelJob(String id) {
        if (this.service.jobs.containsKey(id)) {
            DownloadJob job = (DownloadJob) this.service.jobs.get(id);
            if (job == null) {
                return;
            }
            // the running job cleans up its own temp file
            if (this.service.currentJob == null || !job.getId().equals(this.service.currentJob.getId())) {
                File tmpFile = new File(job.getStoragePath() + "/tmp_" + job.getFileName());
                FileUtils.deleteQuietly(tmpFile);
            }
            if (job.cancel()) {
                this.service.broadcastJobState(job);
            }
        }
    }

    /**
     * Returns -2 for an id that was never enqueued.
     */
    @Override // com.vallanor.android.http.download.IDownloadService
    public int getJobStatus(String id) {
        DownloadJob job = (DownloadJob) this.service.jobs.get(id);
        if (job != null) {
            return job.getState();
        }
        return -2;
    }

    /**
     * Collects ids of jobs in state 2 or 3; the queue size only sets the list's starting capacity.
     */
    @Override // com.vallanor.android.http.download.IDownloadService
    public String[] getJobNames() {
        ArrayList<String> names = new ArrayList<>(this.service.jobQueue.size());
        for (Map.Entry entry : (Set<Map.Entry>) this.service.jobs.entrySet()) {
            DownloadJob job = (DownloadJob) entry.getValue();
            if (job.getState() == 2 || job.getState() == 3) {
                names.add(job.getId());
            }
        }
        String[] array = new String[names.size()];
        return names.toArray(array);
    }

    @Override // com.vallanor.android.http.download.IDownloadService
    public void registerListener(DownloadStateListener callback) {
        this.service.callbacks.register(callback);
    }

    /**
     * Unlike DownloadService.shutdown, this leaves the executor, the Wi-Fi lock and the service
     * running; it only drops queued tasks and aborts the current job.
     */
    @Override // com.vallanor.android.http.download.IDownloadService
    public void shutdown() {
        this.service.jobQueue.clear();
        if (this.service.currentJob != null && this.service.currentJob.abort()) {
            this.service.broadcastJobState(this.service.currentJob);
        }
    }

    @Override // com.vallanor.android.http.download.IDownloadService
    public void unregisterListener(DownloadStateListener callback) {
        this.service.callbacks.unregister(callback);
    }
}
