/*
 * Uploads the local active playlist to a cloud document for the current user whenever it changes.
 * onPlaylistChanged compares an MD5 checksum of the episode IDs and the current episode ID with
 * the values saved in Prefs. It then uploads at once, or parks the change in pendingSync while an
 * upload is in flight or the device is offline. uploadPending sets inFlight and builds a
 * compressed blob of EpisodeEntry records, and PlaylistUploader runs UploadTransaction with it.
 * The upload listeners clear inFlight and send any pending change, and the connectivity observer
 * does the same when the device comes back online.
 */
package com.dranerex.podcastguru.repository.mirror;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.google.firebase.firestore.Blob;
import com.google.firebase.firestore.DocumentReference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import unnamed.AndroidUtils;
import unnamed.AppComponents;
import unnamed.AsyncLoader;
import unnamed.Compression;
import unnamed.ConnectionStateRepository;
import unnamed.DebugLogger;
import unnamed.PlaylistEngine;
import unnamed.PlaylistModel;
import unnamed.PodcastDocuments;
import unnamed.PodcastListStore;
import unnamed.Prefs;
import unnamed.StringUtils2;

/**
 * Synchronizes the currently active playlist between the local database and the cloud.
 */
public class ActivePlaylistSyncer {
    public final Context context;

    /**
     * True from uploadPending until one of the upload listeners clears it; while it is true, new
     * changes wait in pendingSync.
     */
    public boolean inFlight;
    /**
     * Holds only the latest unsent change, because a newer change overwrites it.
     */
    public PendingSync pendingSync;
    /**
     * One-shot flag that ActivePlaylistSyncListener sets; the next onPlaylistChanged consumes it
     * and returns without syncing.
     */
    public boolean skipNextSync;

    public LiveData connectivityRegistration;
    /**
     * Any connection type other than OFFLINE, with no upload in flight, sends the parked change.
     */
    public final androidx.lifecycle.Observer connectivityListener = t -> {
        ConnectionStateRepository.ConnectionType connectionType =
                (ConnectionStateRepository.ConnectionType) t;
        if (connectionType != ConnectionStateRepository.ConnectionType.OFFLINE && !inFlight) {
            uploadIfPending();
        }
    };

    public ActivePlaylistSyncer(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * One record per playlist episode in the uploaded blob. Gson uses the field names as JSON
     * keys, which ActivePlaylistSyncListener.parseEpisodes reads back, so renaming a field breaks
     * reading blobs already in the cloud.
     */
    public static class EpisodeEntry {
        String episodeId;
        String trackArtUri;
        String title;
        long pubDate;
        String guid;
        String mediaUrl;
        long duration;
        String podcastId;
        String collectionName;
        String feedUrl;
        String albumArtUri;

        public EpisodeEntry(Episode episode, Podcast podcast) {
            this.episodeId = episode.getEpisodeId();
            this.trackArtUri = StringUtils2.nullIfLonger(episode.getTrackArtUri(), 10240);
            this.title = episode.getTitle();
            // A missing publish date is stored as 0.
            this.pubDate = episode.getPublishDate() != null ?
                    episode.getPublishDate().getTime() :
                    0;
            this.guid = episode.getTranscript();
            this.mediaUrl = episode.getEnclosure().getUrl();
            this.duration = episode.getDuration();
            this.podcastId = episode.getPodcastId();
            this.collectionName = episode.getCollectionName();
            this.feedUrl = podcast.getFeedUrl();
            this.albumArtUri = StringUtils2.nullIfLonger(podcast.getDisplayName(), 10240);
        }
    }

    /**
     * The change to upload: the playlist, its checksum and the engine's last update time at the
     * moment the change was seen. UploadTransaction compares that time with the cloud's.
     */
    public static class PendingSync {
        public PlaylistModel playlist;
        public String checksum;
        public long updateTime;

        public PendingSync(PlaylistModel playlist,
                           String checksum,
                           long updateTime) {
            this.playlist = playlist;
            this.checksum = checksum;
            this.updateTime = updateTime;
        }
    }

    /**
     * The fixed document active_playlist/playlist under the current user's document, shared by the
     * uploader and the listener; the listener wraps this call in a try/catch.
     */
    public static DocumentReference playlistDocument() {
        return PodcastDocuments.currentUserDocument()
                .collection("active_playlist")
                .document("playlist");
    }

    public final void uploadPending(PendingSync pending) {
        // Set before the blob is prepared, so changes that arrive meanwhile are queued instead of
        // starting a second upload.
        inFlight = true;
        prepareBlob(pending.playlist, new PlaylistUploader(this, pending));
    }

    public final String serializeEpisodes(List<EpisodeEntry> entries) {
        return new Gson().toJson(
                entries,
                new TypeToken<List<EpisodeEntry>>() {
                }.getType());
    }

    /**
     * Returns the literal "null" for a null or empty playlist, and never null itself. Otherwise it
     * returns the 32-character hex MD5 of the IDs joined with no separator, so reordering the
     * episodes changes the checksum.
     */
    public final String computeChecksum(PlaylistModel playlist) {
        if (playlist == null || playlist.getEpisodeIds().isEmpty()) {
            return "null";
        }
        String concatenated = String.join("", playlist.getEpisodeIds());
        return new String(Hex.encodeHex(DigestUtils.md5(concatenated)));
    }

    public final void prepareBlob(PlaylistModel playlist, Consumer<Blob> callback) {
        // Builds the blob off the caller's thread; if this fails, the callback receives null
        // instead of a Blob. A null playlist yields an empty byte array rather than a compressed
        // empty list.
        AsyncLoader.execute("prepare_episodes_blob", context, () -> {
            if (playlist == null) {
                return Blob.fromBytes(new byte[0]);
            }
            PodcastListStore store = AppComponents.getInstance().getPodcastListStore(context);
            List<Episode> episodes = AppComponents.
                    getInstance().
                    getEpisodeRepository(context).
                    getEpisodesByIds(playlist.getEpisodeIds());
            Map<String, Podcast> podcasts = new HashMap<>();
            for (Episode episode : episodes) {
                String podcastId = episode.getPodcastId();
                if (podcasts.containsKey(podcastId)) {
                    continue;
                }
                podcasts.put(podcastId, store.getPodcast(podcastId));
            }
            // Episodes whose podcast is not in the store are left out, since EpisodeEntry needs
            // the podcast's fields.
            List<EpisodeEntry> entries = (List) episodes
                    .stream()
                    .filter(e -> podcasts.get((e.getPodcastId())) != null)
                    .map(e -> new EpisodeEntry(e, podcasts.get((e.getPodcastId()))))
                    .collect(Collectors.toList());
            // Shrinks the list until the compressed JSON is at most 1,000,000 bytes. For example,
            // 500 entries that compress to 2,000,000 bytes are cut to the first 500*0.9*1e6/2e6 =
            // 225, then compressed again.
            while (true) {
                byte[] compressed = Compression.compress(serializeEpisodes(entries));
                if (compressed.length > 1_000_000) {
                    DebugLogger.debug("PodcastGuru", "ActivePlaylistSyncer blob size is too big: " + compressed.length);
                    int newSize = (int) (entries.size() * 0.9 * 1_000_000 / compressed.length);
                    if (newSize < entries.size()) {
                        entries = entries.subList(0, newSize);
                    } else {
                        DebugLogger.error("PodcastGuru", "ActivePlaylistSyncer unable to decrease blob size");
                        compressed = Compression.compress(serializeEpisodes(Collections.emptyList()));
                        return Blob.fromBytes(compressed);
                    }
                } else {
                    return Blob.fromBytes(compressed);
                }
            }
        }).then(
                blob -> callback.accept(blob),
                e -> callback.accept(null));
    }

    public void skipNextSync() {
        skipNextSync = true;
    }

    /**
     * Clears pendingSync only after starting its upload, and does nothing while offline, so the
     * change stays queued.
     */
    public final void uploadIfPending() {
        if (pendingSync != null && AndroidUtils.isNetworkConnected(context)) {
            uploadPending(pendingSync);
            pendingSync = null;
        }
    }

    public void startObserving() {
        connectivityRegistration = ConnectionStateRepository.getInstance().getConnectionTypeState();
        connectivityRegistration.observeForever(connectivityListener);
    }

    public void stopObserving() {
        if (connectivityRegistration != null) {
            connectivityRegistration.removeObserver(connectivityListener);
            connectivityRegistration = null;
        }
    }

    /**
     * The single entry point for local playlist changes; a null playlist is synced as an empty
     * one, with checksum "null".
     */
    public void onPlaylistChanged(PlaylistModel newPlaylist) {
        if (skipNextSync) {
            skipNextSync = false;
            return;
        }
        DebugLogger.debug("PodcastGuru", "ActivePlaylistSyncer sync " + (newPlaylist == null ? null : newPlaylist.getPlaylistId()));
        String playlistChecksum = computeChecksum(newPlaylist);
        DebugLogger.debug("PodcastGuru", "ActivePlaylistSyncer sync playlistChecksum " + playlistChecksum);
        String episodeId = newPlaylist == null ? null : newPlaylist.getCurrentEpisodeId();
        String oldChecksum = Prefs.getString(
                context,
                "ActivePlaylistSyncer.last_playlist_episodes_checksum",
                null);
        String oldEpisodeId = Prefs.getString(
                context,
                "ActivePlaylistSyncer.last_current_episode_id",
                null);
        // Skips the sync only when both the episode list checksum and the current episode match
        // the saved values.
        if (Objects.equals(playlistChecksum, oldChecksum) &&
                Objects.equals(episodeId, oldEpisodeId)) {
            // Nothing has changed in the playlist - no need to sync.
            return;
        }
        // The engine's last update time decides, in UploadTransaction, whether this change is
        // newer than the cloud's copy.
        PendingSync newPendingSync = new PendingSync(
                newPlaylist,
                playlistChecksum,
                PlaylistEngine.getInstance(context).getLastUpdateTime());
        if (inFlight || !AndroidUtils.isNetworkConnected(context)) {
            pendingSync = newPendingSync;
        } else {
            uploadPending(newPendingSync);
        }
    }
}
