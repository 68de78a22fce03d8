/*
 * Handles a canceled upload transaction: clears the syncer's inFlight flag, logs the cancellation
 * and sends any change that was queued in the meantime.
 */
package com.dranerex.podcastguru.repository.mirror;

import com.google.android.gms.tasks.OnCanceledListener;

import unnamed.DebugLogger;

public class UploadCancelListener implements OnCanceledListener {
    public final PlaylistUploader uploader;

    public UploadCancelListener(PlaylistUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void onCanceled() {
        uploader.syncer.inFlight = false;
        DebugLogger.error("PodcastGuru", "Active playlist cloud sync cancelled");
        uploader.syncer.uploadIfPending();
    }
}
