/*
 * Applies active-playlist changes that other devices write to the cloud onto the local queue.
 * startListening registers a snapshot listener on ActivePlaylistSyncer.playlistDocument(). Each
 * snapshot that passes its filters is decompressed and parsed by parseEpisodes on a single-thread
 * executor. parseEpisodes turns the entries into Episode objects and creates any missing podcasts
 * and episodes in the DB. The result goes to updateQueue, or to resetQueue when there are no
 * episodes. syncGeneration is shared by startListening, stopListening and the async callback, so a
 * result from a superseded listener is dropped, and both write paths call syncer.skipNextSync() so
 * the next local playlist change is not uploaded back.
 */
package com.dranerex.podcastguru.repository.mirror;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.firestore.Blob;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranerex.kitchensink.audio.MediaFile;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;
import com.dranerex.podcastguru.repository.mirror.ActivePlaylistSyncer.EpisodeEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import unnamed.AppComponents;
import unnamed.AsyncLoader;
import unnamed.AudioRepository;
import unnamed.Compression;
import unnamed.DebugLogger;
import unnamed.FirestoreListener;
import unnamed.PlaylistEngine;
import unnamed.PlaylistModel;
import unnamed.PlaylistUtils;
import unnamed.PodcastHelper;
import unnamed.PodcastFeedRepository;
import unnamed.SortOrder;

/**
 * Listens for changes in the active playlist document and synchronizes the
 * local queue accordingly. Provides two-way sync when used together with
 * {@link ActivePlaylistSyncer}.
 */
public class ActivePlaylistSyncListener {
    /**
     * Application context, so a long-lived listener does not hold on to an activity.
     */
    public final Context context;
    public final PlaylistEngine prefs;
    public final ActivePlaylistSyncer syncer;
    /**
     * Bumped by every startListening and stopListening call; each parse captures the value when
     * its snapshot arrives and drops its result if the value has moved on since.
     */
    public long syncGeneration;
    /**
     * Single-thread executor that runs the parses one at a time. It is replaced on each
     * startListening and nulled by stopListening; while it is null, snapshots are ignored.
     */
    public ExecutorService executor;
    public ListenerRegistration listenerRegistration;

    public ActivePlaylistSyncListener(Context context, ActivePlaylistSyncer syncer) {
        this.context = context.getApplicationContext();
        this.syncer = syncer;
        this.prefs = PlaylistEngine.getInstance(context);
    }

    /**
     * Replace {@link EpisodeEntry} with {@link Episode} objects.
     *
     * @param entries {@link EpisodeEntry} to process
     * @return Matching {@link Episode} objects loaded from the DB or yet unknown
     * to the current user. All episodes get stored in the DB if needed.
     */
    public final List<Episode> parseEpisodes(List<EpisodeEntry> entries) {
        // Entries without an episodeId or guid are dropped here, so they are neither looked up nor
        // returned; the result keeps the order of the entries that remain.
        entries = entries.stream().filter(e -> e.episodeId != null &&
                e.guid != null).collect(Collectors.toList());
        DebugLogger.debug("PodcastGuru", "Active playlist sync - parseEpisodes total " + entries.size());
        List<String> episodeIds = entries.stream().map(e -> e.episodeId).collect(Collectors.toList());
        // First pass: the episodes this user already has in the DB.
        List<Episode> loadedEpisodes = PodcastDbUtil.loadEpisodes(context, episodeIds, SortOrder.NOT_SPECIFIED);
        Map<String, Episode> loadedEpisodeMap = new HashMap<>(loadedEpisodes.size());
        for (Episode episode : loadedEpisodes) {
            loadedEpisodeMap.put(episode.getEpisodeId(), episode);
        }
        // The list keeps entry order for the reload below, while the set gives fast membership
        // checks in the loop.
        List<String> missingEpisodeIds = episodeIds.stream().filter(
                id -> !loadedEpisodeMap.containsKey(id)).collect(Collectors.toList());
        Set<String> missingEpisodeIdSet = new HashSet<>(missingEpisodeIds);
        DebugLogger.debug("PodcastGuru", "Active playlist sync - parseEpisodes missing " + missingEpisodeIds.size());
        Map<String, Podcast> podcastMap = new HashMap<>();
        // Creates one Podcast per podcastId, and only for podcasts that have missing episodes; for
        // example, three missing episodes from one podcast create a single podcast and a single
        // feed download.
        for (EpisodeEntry entry : entries) {
            if (missingEpisodeIdSet.contains(entry.episodeId) && !podcastMap.containsKey(
                    entry.podcastId)) {
                DebugLogger.debug("PodcastGuru", "Active playlist sync - parseEpisodes loading " +
                        entry.feedUrl);
                Podcast podcast = new Podcast();
                podcast.setKey(entry.podcastId);
                podcast.setDescription(entry.albumArtUri);
                podcast.setFeedUrl(entry.feedUrl);
                podcast.setOwner(entry.collectionName);
                PodcastDbUtil.addPodcastIfMissing(context, podcast);
                podcastMap.put(entry.podcastId, podcast);
            }
        }
        // After the feeds of the podcasts created above are downloaded, the still-missing IDs are
        // loaded a second time and merged into the map.
        PodcastFeedRepository.getInstance(context).downloadAllEpisodes(new ArrayList<>(podcastMap.values()), false);
        loadedEpisodes = PodcastDbUtil.loadEpisodes(context, missingEpisodeIds, SortOrder.NOT_SPECIFIED);
        for (Episode episode : loadedEpisodes) {
            loadedEpisodeMap.put(episode.getEpisodeId(), episode);
        }
        DebugLogger.debug("PodcastGuru", "Active playlist sync - parseEpisodes fetched new " + loadedEpisodes.size());
        // Any entry whose episode is still not in the DB is rebuilt from the entry's own fields
        // and stored, so every filtered entry yields an Episode.
        return entries.stream().map(e -> {
            Episode episode = loadedEpisodeMap.get(e.episodeId);
            if (episode != null) {
                return episode;
            }
            episode = new Episode();
            episode.setEpisodeId(e.episodeId);
            episode.setGuid(e.guid);
            episode.setEpisodeGuid(e.podcastId);
            episode.setCollectionName(e.collectionName);
            episode.setMediaFile(new MediaFile(e.mediaUrl, null, 0));
            episode.setDuration(e.duration);
            episode.setItunesImage(e.trackArtUri);
            episode.setAlbumArtUrl(e.albumArtUri);
            episode.setTitle(e.title);
            // A pubDate of 0, which the syncer writes when there was no publish date, becomes the
            // epoch.
            episode.setPublishDate(new Date(e.pubDate));
            PodcastDbUtil.addEpisodeIfMissing(context, episode);
            return episode;
        }).collect(Collectors.toList());
    }

    /**
     * Applies a cloud playlist with no episodes. The next onPlaylistChanged is skipped so this
     * reset is not uploaded back, the engine is reset to the cloud's update time, and playback
     * stops.
     */
    public final void resetQueue(long updateTime) {
        syncer.skipNextSync();
        prefs.reset(updateTime);
        PodcastHelper.stopAudioPlayback(context);
    }

    /**
     * Saves the episodes as the "queue" playlist through the playlist repository. Only when that
     * save succeeds is the playlist loaded into the engine and playback started or stopped; on
     * error, only a log entry is written.
     */
    public final void updateQueue(final List<Episode> episodes,
                                  final String currentEpisodeId,
                                  final String playlistName,
                                  final long updateTime) {
        // A null or empty cloud name falls back to the display name returned for a null playlist.
        String name = TextUtils.isEmpty(playlistName) ?
                PlaylistUtils.getPlaylistDisplayName(null) :
                playlistName;
        // The playlist's date is the local time now, while the cloud's updateTime is passed
        // separately to the engine below.
        PlaylistInfo playlistInfo = new PlaylistInfo(
                "queue",
                name,
                currentEpisodeId,
                new Date(),
                false);
        PlaylistModel playlist = new PlaylistModel(
                playlistInfo,
                PodcastHelper.episodeIds(episodes));
        AppComponents
                .getInstance()
                .getPlaylistRepository(context)
                .updatePlaylist(playlist, null, e -> {
                    if (e != null) {
                        DebugLogger.error("PodcastGuru", "Can't update queue playlist [from cloud]", e);
                    } else {
                        // Set just before loadPlaylist, so the next onPlaylistChanged the syncer
                        // receives is skipped instead of re-uploading data that came from the
                        // cloud.
                        syncer.skipNextSync();
                        prefs.loadPlaylist(
                                "queue",
                                currentEpisodeId,
                                prefs.isForceAutoplay(),
                                updateTime,
                                null);
                        // Playback starts only if the cloud's current episode is in the parsed
                        // list; a null or unknown currentEpisodeId matches nothing, so playback
                        // stops.
                        Episode currentEpisode = episodes.stream().filter(
                                ep -> ep.getEpisodeId().equals(currentEpisodeId)).findFirst().orElse(null);
                        if (currentEpisode != null) {
                            PodcastHelper.startAudioPlayback(
                                    context,
                                    currentEpisode,
                                    true,
                                    false,
                                    true);
                        } else {
                            PodcastHelper.stopAudioPlayback(context);
                        }
                    }
                });
    }

    /**
     * Safe to call repeatedly: each call replaces the executor and the registration and bumps
     * syncGeneration, so results still pending from an earlier listener are discarded.
     */
    public void startListening() {
        DocumentReference ref;
        // If the user document can't be resolved, this returns early and the existing listener and
        // executor stay as they are.
        try {
            ref = ActivePlaylistSyncer.playlistDocument();
        } catch (Exception e) {
            DebugLogger.warn("PodcastGuru", "Can't get document ref for playlists", e);
            return;
        }

        // shutdown lets queued parses finish, but their callbacks then fail the generation check.
        if (executor != null) {
            executor.shutdown();
        }
        executor = Executors.newSingleThreadExecutor();

        ++syncGeneration;

        if (listenerRegistration != null) {
            listenerRegistration.remove();
        }

        DebugLogger.debug("PodcastGuru", "Start listening for active playlist in the cloud");
        listenerRegistration = ref.addSnapshotListener(
                new FirestoreListener<DocumentSnapshot>(
                        context,
                        "active_playlist") {

                    @Override
                    public void onSnapshot(DocumentSnapshot value,
                                           FirebaseFirestoreException error) {
                        // The filters run in order: errors, a stopped listener or a null snapshot,
                        // audio currently playing, writes from this device, and stale update
                        // times.
                        if (error != null) {
                            DebugLogger.error("PodcastGuru", "Can't listen for active playlist in the cloud", error);
                            return;
                        }
                        if (executor == null || value == null) {
                            return;
                        }
                        // While audio plays, the update is dropped, not deferred; only a later
                        // snapshot can apply a change.
                        if (AudioRepository.getInstance(context).isPlaying()) {
                            DebugLogger.debug("PodcastGuru", "Ignore active playlist update: audio is playing");
                            return;
                        }
                        String deviceId = PodcastHelper.getDeviceId(context);
                        String originDeviceId = value.getString("originDeviceId");
                        // Uses the originDeviceId that UploadTransaction writes, so this device's
                        // own uploads are not applied back to it.
                        if (Objects.equals(deviceId, originDeviceId)) {
                            return;
                        }
                        Long updateTime = value.getLong("updateTime");
                        // Only strictly newer updates apply: with a local last update time of
                        // 1000, a cloud value of 1000 is ignored and 1001 is applied.
                        if (updateTime == null || updateTime <= PlaylistEngine.getInstance(context).getLastUpdateTime()) {
                            return;
                        }
                        DebugLogger.debug("PodcastGuru", "Active playlist - update from the cloud");
                        String playlistName = value.getString("name");
                        final String currentEpisodeId = value.getString("currentEpisode");
                        final Blob blob = value.getBlob("episodes");
                        // Captured now, because startListening or stopListening may bump
                        // syncGeneration before the parse finishes.
                        final long generation = syncGeneration;
                        AsyncLoader
                                .execute(
                                        "parse_active_playlist_episodes",
                                        context,
                                        executor,
                                        () -> {
                                            // A missing blob is treated as empty, and an empty
                                            // blob gives a null result, which leads to resetQueue
                                            // below.
                                            byte[] compressed = blob != null ?
                                                    blob.toBytes() :
                                                    new byte[0];
                                            if (compressed.length != 0) {
                                                // Reverses ActivePlaylistSyncer.prepareBlob:
                                                // compressed JSON of a list of EpisodeEntry.
                                                String json = Compression.decompress(compressed);
                                                List<EpisodeEntry> entries = new Gson().fromJson(
                                                        json,
                                                        new TypeToken<List<EpisodeEntry>>() {
                                                        }.getType());
                                                return parseEpisodes(entries);
                                            } else {
                                                return null;
                                            }
                                        })
                                .then(
                                        episodes -> {
                                            // Runs after the parse; a changed generation means a
                                            // stop or restart happened meanwhile, so the result is
                                            // discarded.
                                            if (syncGeneration != generation) {
                                                // Canceled.
                                                return;
                                            }
                                            // An empty list, for example when every entry lacked
                                            // an episodeId or guid, also resets the queue.
                                            if (episodes != null && !episodes.isEmpty()) {
                                                updateQueue(
                                                        episodes,
                                                        currentEpisodeId,
                                                        playlistName,
                                                        updateTime);
                                            } else {
                                                resetQueue(updateTime);
                                            }
                                        },
                                        e -> DebugLogger.error("PodcastGuru", "Active playlist episodes parsing failed", e));
                    }
                });
    }

    /**
     * Bumps the generation so parses still running are discarded, removes the snapshot listener,
     * and nulls the executor so any snapshot delivered after this returns early.
     */
    public void stopListening() {
        ++syncGeneration;

        if (listenerRegistration != null) {
            listenerRegistration.remove();
            listenerRegistration = null;
        }

        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
