/*
 * Handles a failed upload transaction: clears inFlight, logs the exception and sends any change
 * queued meanwhile. The failed change itself is not queued again.
 */
package com.dranerex.podcastguru.repository.mirror;

import com.google.android.gms.tasks.OnFailureListener;

import unnamed.DebugLogger;

public class UploadFailureListener implements OnFailureListener {
    public final PlaylistUploader uploader;

    public UploadFailureListener(PlaylistUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void onFailure(Exception e) {
        uploader.syncer.inFlight = false;
        DebugLogger.error("PodcastGuru", "Active playlist cloud sync failed", e);
        uploader.syncer.uploadIfPending();
    }
}
