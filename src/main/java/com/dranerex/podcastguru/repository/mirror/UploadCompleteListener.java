/*
 * Runs when the upload transaction finishes, whether it succeeded or failed. It clears inFlight so
 * new changes upload directly, then sends any change queued in pendingSync.
 */
package com.dranerex.podcastguru.repository.mirror;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import unnamed.DebugLogger;

public class UploadCompleteListener implements OnCompleteListener {
    public final PlaylistUploader uploader;

    public UploadCompleteListener(PlaylistUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void onComplete(Task task) {
        uploader.syncer.inFlight = false;
        DebugLogger.debug("PodcastGuru", "Active playlist cloud sync completed");
        uploader.syncer.uploadIfPending();
    }
}
