/*
 * Turns playback-state broadcasts into app state: the inherited onReceive passes each broadcast to
 * handleTrackState. That method records the current track and the isPlaying and isStopped flags in
 * static fields, saves the position through the playback repository, and sets or clears the active
 * episode. updatePositionIfPaused uses the same static currentTrackId to reload that episode and
 * rebroadcast its stored position. Because the state is static, every instance of this class in
 * the process shares it.
 */
package com.dranerex.podcastguru.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dranerex.kitchensink.audio.Player;
import com.dranerex.kitchensink.audio.TrackStateChangedReceiver;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.repository.PlaybackRepository;

import logging.AppLog;

import java.util.Objects;
import java.util.Set;

import broadcast.LocalBroadcaster;
import components.AppComponents;
import loading.Callbacks;
import loading.EpisodeLoadException;
import playback.PlaybackTracker;

/**
 * Centralizes updates about playback state changes.
 */
public class PlaybackStateReceiver extends TrackStateChangedReceiver {
    /**
     * Maps each listed PlaybackStateCompat state constant to its constant name.
     */
    static SparseArray stateNames = new SparseArray();

    static {
        stateNames.put(PlaybackStateCompat.STATE_STOPPED, "STATE_STOPPED");
        stateNames.put(PlaybackStateCompat.STATE_PAUSED, "STATE_PAUSED");
        stateNames.put(PlaybackStateCompat.STATE_PLAYING, "STATE_PLAYING");
        stateNames.put(PlaybackStateCompat.STATE_FAST_FORWARDING, "STATE_FAST_FORWARDING");
        stateNames.put(PlaybackStateCompat.STATE_REWINDING, "STATE_REWINDING");
        stateNames.put(PlaybackStateCompat.STATE_BUFFERING, "STATE_BUFFERING");
        stateNames.put(PlaybackStateCompat.STATE_ERROR, "STATE_ERROR");
        stateNames.put(PlaybackStateCompat.STATE_CONNECTING, "STATE_CONNECTING");
        stateNames.put(PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS, "STATE_SKIPPING_TO_PREVIOUS");
        stateNames.put(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT, "STATE_SKIPPING_TO_NEXT");
        stateNames.put(PlaybackStateCompat.STATE_SKIPPING_TO_QUEUE_ITEM, "STATE_SKIPPING_TO_QUEUE_ITEM");
    }

    /**
     * Remembers the last track id passed through savePlaybackPosition. It starts null, so the
     * first save of any non-null track fires the listener.
     */
    private static class LastTrackTracker {
        private String lastTrackId;

        void updateLastTrack(Context context, String trackId) {
            if (!Objects.equals(this.lastTrackId, trackId)) {
                // Notify only once per change of track.
                AppComponents.getInstance().getTrackChangeListener(context).onTrackChanged(
                        context, true);
                lastTrackId = trackId;
            }
        }
    }

    /**
     * These flags keep their values between broadcasts because they are static; isStopped reads
     * true until the first state with a non-empty track id arrives.
     */
    private static boolean isPlaying;
    private static final LastTrackTracker trackStateCache = new LastTrackTracker();
    private static String currentTrackId;

    private static boolean isStopped = true;

    public static boolean isPlaying() {
        return isPlaying;
    }

    public static boolean isStopped() { return isStopped; }

    /**
     * changedTrackIds must be non-null. The episode loads through a callback, so currentTrackId
     * may have moved on before onEpisodeLoaded runs.
     */
    public static void updatePositionIfPaused(final Context context, Set<String> changedTrackIds) {
        if (currentTrackId != null && changedTrackIds.contains(currentTrackId)) {
            AppComponents.getInstance().getEpisodeRepository(context).loadEpisodeFromId(currentTrackId, new Callbacks.EpisodeLoadListener<Episode>() {
                @Override
                public void onEpisodeLoaded(Episode episode) {
                    // Reads currentTrackId at callback time, not the value from when the load
                    // began.
                    if (!Objects.equals(currentTrackId, episode.getId())) {
                        // This is not the one we care about anymore...
                        return;
                    }
                    Intent intent = new Intent("action_update_position_if_paused");
                    intent.putExtra("extra_audio_track_id", currentTrackId);
                    intent.putExtra("extra_playback_position", episode.getPlaybackPosition());
                    LocalBroadcaster.getInstance(context).sendBroadcast(intent);
                }
            }, new Callbacks.EpisodeErrorListener<EpisodeLoadException>() {
                @Override
                public void onEpisodeLoadFailed(EpisodeLoadException ex) {
                    AppLog.logError("PodcastGuru", "loadEpisodeFromId failed", ex);
                }
            });
        }
    }

    /**
     * The position and the duration must use the same unit, since both are compared against 15000.
     */
    private void savePlaybackPosition(Context context, String trackId, long savedPosition, long duration) {
        if (duration == 0) {
            // Without a known duration there is nothing to save.
            return;
        }

        // For example, position 620000 with duration 600000 is saved as 600000.
        savedPosition = savedPosition > duration ? duration : savedPosition; // Just in case
        // Within the last 15 seconds the episode counts as complete.
        boolean episodeIsComplete = savedPosition > duration - 15000L;
        AppComponents.getInstance().getPlaybackRepository(context).updatePlaybackPosition(trackId, savedPosition, duration, episodeIsComplete);
        // A track change is announced only from a save, not from every state broadcast.
        trackStateCache.updateLastTrack(context, trackId);
    }

    /**
     * playbackStateCompat must be non-null because getState is called on it.
     */
    @Override
    public void handleTrackState(Context context, String trackId, long duration, PlaybackStateCompat playbackStateCompat, Player.TransportCommand lastCommand) {
        AppLog.init(context);
        AppLog.applyToWorkingLogs(true);

        // currentTrackId is set and PlaybackTracker is told before the empty-id check, so an empty
        // id still reaches both, but it leaves the flags, the position and the active episode
        // unchanged.
        currentTrackId = trackId;
        int state = playbackStateCompat.getState();
        PlaybackTracker.getInstance(context).onPlaybackStateChanged(context, trackId, state, lastCommand);
        long currentPosition = playbackStateCompat.getPosition();

        if (TextUtils.isEmpty(trackId)) {
            return;
        }

        isPlaying = state == PlaybackStateCompat.STATE_PLAYING;
        isStopped = state == PlaybackStateCompat.STATE_STOPPED || state == PlaybackStateCompat.STATE_NONE;

        // A state at position 0 saves nothing, and only these four states save a position.
        if (currentPosition > 0) {
            if (state == PlaybackStateCompat.STATE_STOPPED ||
                    state == PlaybackStateCompat.STATE_PAUSED ||
                    state == PlaybackStateCompat.STATE_PLAYING ||
                    state == PlaybackStateCompat.STATE_BUFFERING) {
                savePlaybackPosition(context, trackId, currentPosition, duration);
            }
        }
        PlaybackRepository repo = AppComponents.getInstance().getPlaybackRepository(context);
        // Other states leave the active episode as it was. STATE_BUFFERING, for example, can save
        // a position above but sets no active episode.
        switch (state) {
            case PlaybackStateCompat.STATE_STOPPED:
                if (lastCommand == Player.TransportCommand.STOP) {
                    // Track playback was explicitly stopped
                } else {
                    // Track playback stopped implicitly
                    repo.setActiveEpisode(null, false);
                }
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                // Track playback was paused
                repo.setActiveEpisode(trackId, true);
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                // Track playback has started or is continuing
                repo.setActiveEpisode(trackId, true);
                break;
        }
    }
}
