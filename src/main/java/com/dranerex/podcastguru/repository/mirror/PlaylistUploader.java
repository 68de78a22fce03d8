/*
 * Receives the blob from ActivePlaylistSyncer.prepareBlob and runs UploadTransaction with it in a
 * Firestore transaction. The attached listeners clear the syncer's inFlight flag and send any
 * pending change when the transaction completes, fails or is canceled.
 */
package com.dranerex.podcastguru.repository.mirror;

import com.google.firebase.firestore.Blob;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dranerex.podcastguru.repository.mirror.ActivePlaylistSyncer.PendingSync;

import java.util.function.Consumer;

public class PlaylistUploader implements Consumer<Blob> {
    public final ActivePlaylistSyncer syncer;
    public final PendingSync pending;

    public PlaylistUploader(ActivePlaylistSyncer syncer, PendingSync pending) {
        this.syncer = syncer;
        this.pending = pending;
    }

    /**
     * The blob is null when preparation failed, and it is passed on as is.
     */
    public void uploadBlob(Blob blob) {
        FirebaseFirestore.getInstance()
                .runTransaction(new UploadTransaction(this, blob))
                .addOnCompleteListener(new UploadCompleteListener(this))
                .addOnFailureListener(new UploadFailureListener(this))
                .addOnCanceledListener(new UploadCancelListener(this));
    }

    @Override
    public void accept(Blob blob) {
        uploadBlob(blob);
    }
}
