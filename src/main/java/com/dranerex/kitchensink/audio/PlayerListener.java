/*
 * Receives ExoPlayer callbacks for one ExoAudioPlayer and turns them into service play states,
 * listener callbacks and buffering-timeout control. A ready state ends preparation or a rebuffer,
 * an ended state reports completion, and a buffering state moves the service to BUFFERING, after a
 * 100 ms delay when it was playing or paused. Seek and is-playing events reach the service only
 * when this owner is the service's current player.
 */
package com.dranerex.kitchensink.audio;

import unnamed.DebugLogger;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player.PositionInfo;

/**
 * Maps ExoPlayer states (ready, ended and buffering) to the service state.
 */
public class PlayerListener implements androidx.media3.common.Player.Listener {
    private final ExoAudioPlayer owner;
    private final ExoAudioPlayer.PlaybackListener listener;
    private final Player service;

    public PlayerListener(ExoAudioPlayer owner, ExoAudioPlayer.PlaybackListener listener, Player service) {
        this.owner = owner;
        this.listener = listener;
        this.service = service;
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Drops any pending delayed BUFFERING update from an earlier buffering report, so it
        // cannot land after the state has moved on.
        owner.cancelDelayedTasks();
        if (playbackState == androidx.media3.common.Player.STATE_READY) {
            DebugLogger.debug("RBAKitchenSink", "ExoPlayer reports ready state, isPlaying=" + owner.isPlaying());
            // The first ready state after prepare reports preparation and then chapters; later
            // ones end a rebuffer by restoring PLAYING or PAUSED, depending on whether the player
            // is playing.
            if (owner.preparing) {
                owner.preparing = false;
                listener.onPrepared();
                owner.publishChapters(listener);
            } else {
                owner.cancelBufferingTimeout();
                if (owner.service.getPlaybackState() == Player.PlaybackState.BUFFERING) {
                    DebugLogger.debug("RBAKitchenSink", "ExoPlayer setting service playstate to " + (owner.isPlaying() ? "PLAYING" : "PAUSED"));
                    owner.service.setPlayState(owner.isPlaying() ? Player.PlaybackState.PLAYING : Player.PlaybackState.PAUSED);
                }
            }
        } else if (playbackState == androidx.media3.common.Player.STATE_ENDED) {
            owner.cancelBufferingTimeout();
            listener.onCompletion();
        } else if (playbackState == androidx.media3.common.Player.STATE_BUFFERING) {
            DebugLogger.debug("RBAKitchenSink", "ExoPlayer reports buffering state");
            // When the service already shows BUFFERING nothing is done, so the timer is not
            // restarted.
            if (owner.service.getPlaybackState() != Player.PlaybackState.BUFFERING) {
                if (service.isPlayingOrPaused()) {
                    DebugLogger.debug("RBAKitchenSink", "ExoPlayer setting service playstate to BUFFERING (delayed)");
                    // The delayed update checks that the player is still buffering, so a stall
                    // shorter than 100 ms never shows BUFFERING; the next state change also
                    // cancels it.
                    owner.delayHandler.postDelayed(() -> {
                        if (owner.player.getPlaybackState() == androidx.media3.common.Player.STATE_BUFFERING) {
                            if (owner.service.getPlaybackState() != Player.PlaybackState.BUFFERING) {
                                DebugLogger.debug("RBAKitchenSink", "ExoPlayer setting service playstate to BUFFERING (after delay)");
                                owner.service.setPlayState(Player.PlaybackState.BUFFERING);
                            }
                        }
                    }, 100);
                } else {
                    DebugLogger.debug("RBAKitchenSink", "ExoPlayer setting service playstate to BUFFERING (immediate)");
                    owner.service.setPlayState(Player.PlaybackState.BUFFERING);
                }
                owner.startBufferingTimeout();
            }
        }
    }

    @Override
    public void onPositionDiscontinuity(PositionInfo oldPosition, PositionInfo newPosition, int reason) {
        if ((reason == androidx.media3.common.Player.DISCONTINUITY_REASON_SEEK ||
                reason == androidx.media3.common.Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT) &&
                owner.service.getAudioPlayer() instanceof ExoPlayerAudioPlayer &&
                ((ExoPlayerAudioPlayer)owner.service.getAudioPlayer()).isCurrentPlayer(owner))
        {
            owner.service.onSeekStarted();
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // The listener hears the error first, then both timers are cancelled.
        listener.onError(error);
        owner.cancelBufferingTimeout();
        owner.cancelDelayedTasks();
    }

    /**
     * The flag passed to setProgressTracking is this callback's is-playing value.
     */
    @Override
    public void onIsPlayingChanged(boolean isShuffleModeEnabled) {
        if (owner.service.getAudioPlayer() instanceof ExoPlayerAudioPlayer &&
                ((ExoPlayerAudioPlayer)owner.service.getAudioPlayer()).isCurrentPlayer(owner))
            owner.service.setProgressTracking(isShuffleModeEnabled);
    }
}
