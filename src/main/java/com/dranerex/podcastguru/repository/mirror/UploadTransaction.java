/*
 * Writes a pending playlist to the cloud document inside a Firestore transaction. It reads the
 * document and skips the write when the cloud's updateTime is equal to or newer than the pending
 * one. Otherwise it writes the metadata: update time, current episode, this device's ID and the
 * playlist name. When the stored episodesChecksum matches the pending checksum, only the metadata
 * is updated and the stored blob is kept; otherwise the checksum and the new blob are written as
 * well.
 */
package com.dranerex.podcastguru.repository.mirror;

import com.google.firebase.firestore.Blob;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Transaction;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import unnamed.FirestoreOps;
import unnamed.PlaylistModel;
import unnamed.PlaylistUtils;
import unnamed.PodcastHelper;

public class UploadTransaction implements Transaction.Function {
    public final PlaylistUploader uploader;
    public final Blob blob;

    public UploadTransaction(PlaylistUploader uploader, Blob blob) {
        this.uploader = uploader;
        this.blob = blob;
    }

    @Override
    public Void apply(Transaction transaction) {
        DocumentReference ref = ActivePlaylistSyncer.playlistDocument();
        DocumentSnapshot snapshot = FirestoreOps
                .transactionGet(
                        uploader.syncer.context,
                        transaction,
                        ref,
                        "active_playlist",
                        1L);
        Long oldUpdateTime = snapshot.getLong("updateTime");
        // A missing updateTime, as on a document that does not exist yet, always allows the write.
        // For example, with a cloud value of 2000, a pending 2000 writes nothing and a pending
        // 2001 writes.
        if (oldUpdateTime != null && oldUpdateTime >= uploader.pending.updateTime) {
            return null;
        }

        PlaylistModel playlist = uploader.pending.playlist;
        String currentEpisode = playlist != null ? playlist.getCurrentEpisodeId() : null;
        String name = playlist != null ? PlaylistUtils.getPlaylistDisplayName(playlist) : null;
        Map<String, Object> meta = new HashMap<>();
        meta.put("updateTime", uploader.pending.updateTime);
        meta.put("currentEpisode", currentEpisode);
        // ActivePlaylistSyncListener compares this ID with its own to ignore this device's writes.
        meta.put("originDeviceId", PodcastHelper.getDeviceId(uploader.syncer.context));
        meta.put("name", name);

        // The pending checksum is never null, because computeChecksum returns "null" as text, so a
        // document without episodesChecksum always goes to the full write below.
        if (Objects.equals(
                snapshot.getString("episodesChecksum"),
                uploader.pending.checksum)) {
            // Blob remains the same
            FirestoreOps
                    .transactionUpdate(
                            uploader.syncer.context,
                            transaction,
                            ref,
                            "active_playlist",
                            meta);
            return null;
        }

        // The checksum is stored next to the blob so later uploads of the same episode list can
        // skip rewriting it.
        meta.put("episodesChecksum", uploader.pending.checksum);
        meta.put("episodes", this.blob);

        FirestoreOps
                .transactionSet(
                        uploader.syncer.context,
                        transaction,
                        "active_playlist",
                        ref,
                        meta);
        return null;
    }
}
