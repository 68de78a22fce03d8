/*
 * Adapts an ExoAudioPlayer to the audio and video backend interfaces, driven by the shared Player
 * controller that holds the current track, play state and speed. startPlaying clears retry state
 * and calls startPlayingInternal, which clamps the start position, resolves a source, arms a 60 s
 * buffering timeout, marks the state BUFFERING and prepares the player. Results come back through
 * onPrepared, onCompletion, onError and onTimeout. handleError retries from the current position
 * while retryCount is under 5 and the track is non-null, not paused and not near its end;
 * otherwise it notifies the error listener. prepare() creates the wrapped player, so it must run
 * before any other call.
 */
package com.dranerex.kitchensink.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.io.File;
import java.util.List;
import java.util.Map;

import unnamed.DebugLogger;
import unnamed.AudioPlayerBackend;
import unnamed.MediaUrlResolver;
import unnamed.PlayerCompletionListener;
import unnamed.PlayerErrorListener;
import unnamed.VideoPlayer;
import androidx.media3.common.PlaybackException;
import unnamed.PlaylistSnapshot;
import unnamed.PlayerInfoListener;
import unnamed.TimeoutListener;

public class ExoPlayerAudioPlayer implements AudioPlayerBackend, VideoPlayer, TimeoutListener, ExoAudioPlayer.PlaybackListener {
    public final Context context;
    public final AudioCache audioCache;
    public ExoAudioPlayer exoPlayer;
    public final Player playbackController;
    /**
     * Set by reset() and cleared by startPlayingInternal; while true, handleCompletion ignores
     * completion events.
     */
    public boolean resetting;
    public PlayerCompletionListener completionListener;
    public PlayerErrorListener errorListener;
    public boolean startPaused;
    /**
     * The source resolved on the last attempt, passed back to the resolver on the next one;
     * startPlaying clears it so a fresh start resolves without it.
     */
    public PlaylistSnapshot playbackSource;
    /**
     * Counts retries since the last startPlaying; handleError stops retrying once it reaches 5.
     */
    public int retryCount;
    public Exception lastError;
    /**
     * Non-null only while a fade is scheduled; cancelFadeAndResetVolume drops it after removing
     * its callbacks.
     */
    public Handler fadeHandler;
    public boolean volumeBoostEnabled;
    public boolean trimSilenceEnabled;
    /**
     * Captured in onPrepared and zeroed by reset() and release().
     */
    public int videoHeight;
    public int videoWidth;

    public final void cancelBufferingTimeout() {
        exoPlayer.cancelBufferingTimeout();
    }

    /**
     * Uses the track's own position and duration, in ms: with duration 600000, position 590000
     * exceeds 585000, so the track counts as near its end.
     */
    public final boolean isNearEnd() {
        return playbackController.getCurrentTrack().getPosition() > playbackController.getCurrentTrack().getDuration() - 15000;
    }

    public static AudioPlayerBackend create(Context context, Player playbackController) {
        AudioPlayerBackend player = new ExoPlayerAudioPlayer(context, playbackController);
        player.prepare();
        return player;
    }

    public boolean isCurrentPlayer(ExoAudioPlayer player) {
        return exoPlayer == player;
    }

    /**
     * Static forwarders called from the anonymous fade Runnable.
     */
    public static void applyVolume(ExoPlayerAudioPlayer player, float volume) {
        player.setPlayerVolume(volume);
    }

    public static void stepVolumeFade(ExoPlayerAudioPlayer player, long delay, int step, int stepCount, double rate) {
        player.scheduleVolumeFade(delay, step, stepCount, rate);
    }

    /**
     * On IllegalStateException it restarts playback through retryPlayback and returns false, which
     * tells playWithSpeed not to call start.
     */
    public final boolean setPlaybackSpeed(float speed) {
        try {
            exoPlayer.setPlaybackSpeed(speed);
            return true;
        } catch (IllegalStateException e) {
            DebugLogger.error("RBAKitchenSink", "setPlaybackSpeed failed", e);
            retryPlayback(e);
            return false;
        }
    }

    /**
     * A failure here is only logged, with no retry.
     */
    public final void setPlayerVolume(float volume) {
        try {
            exoPlayer.setVolume(volume);
        } catch (IllegalStateException e) {
            DebugLogger.error("RBAKitchenSink", "ExoPlayer failed to set volume", e);
        }
    }

    /**
     * Records the error so the resolver can take it into account, then restarts unpaused from
     * where playback stopped.
     */
    public final void retryPlayback(Exception exc) {
        this.lastError = exc;
        if (this.playbackController.getCurrentTrack() == null) {
            return;
        }
        // Read before reset(), so the retry resumes at the same point.
        long currentPosition = this.exoPlayer.getCurrentPosition();
        DebugLogger.debug("RBAKitchenSink", "retryPlayback position: " + currentPosition);
        // This path does not check the limit of 5 itself; only handleError does.
        this.retryCount++;
        reset();
        startPlayingInternal(false, currentPosition);
    }

    public final void cancelFadeAndResetVolume() {
        if (this.fadeHandler != null) {
            // A null token removes every pending fade step, which ends the whole chain.
            this.fadeHandler.removeCallbacksAndMessages(null);
            this.fadeHandler = null;
        }
        setPlayerVolume(1.0f);
    }

    /**
     * Requires fadeHandler to be non-null. Each run schedules the next step delayMillis later
     * until step reaches stepCount, so removing the handler's callbacks stops the whole chain.
     */
    public final void scheduleVolumeFade(final long delayMillis, final int step, final int stepCount, final double rateConstant) {
        this.fadeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                float volume;
                if (step < stepCount) {
                    // Volume decays as exp(-rate * step), so step 1 starts just below full volume.
                    volume = (float) Math.exp((-rateConstant) * step);
                    // The next step is posted before this one's volume is applied.
                    stepVolumeFade(ExoPlayerAudioPlayer.this, delayMillis, step + 1, stepCount, rateConstant);
                } else {
                    volume = 0.0f;
                }
                applyVolume(ExoPlayerAudioPlayer.this, volume);
            }
        }, delayMillis);
    }


    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs this
     * object.
     */
    public final Handler mainHandler = new Handler();
    public boolean reloadPending = false;
    /**
     * In milliseconds; set on each startPlayingInternal and passed to prepare.
     */
    public int startPosition = 0;

    public ExoPlayerAudioPlayer(Context context, Player playbackController) {
        this.context = context;
        this.playbackController = playbackController;
        audioCache = AudioCache.getInstance(context);
        // Old cache files are cleared every time a backend is constructed.
        audioCache.clearOldFiles();
    }

    public final MediaFile getCurrentMediaFile() {
        return playbackController.getCurrentTrack().getMediaFor(context, Track.TrackSource.PLAYING);
    }

    // Resolves the source to play and hands it to the player; reports an error if that fails.
    public final boolean prepareSource() {
        PlaylistSnapshot source = MediaUrlResolver.resolveSource(context, playbackController.getCurrentTrack(), getCurrentMediaFile(), playbackSource, lastError);
        // Marks sources that are neither explicit nor autoplay; onPrepared uses the flag to
        // schedule a later cache attempt.
        this.reloadPending = !source.isExplicitOrAutoplay();
        playbackSource = source;
        try {
            setDataSource(source.getPlaylistId(), source.getExtras());
            return true;
        } catch (Exception e) {
            // Explicit sources are treated as local file paths: file details are logged and 9004
            // is reported with extra 0. Other failures report 9003 with extra 1. Both go through
            // handleError, which may retry.
            if (source.isExplicit()) {
                File file = new File(source.getPlaylistId());
                DebugLogger.debug("RBAKitchenSink", "ExoPlayer: original URL: " + playbackController.getCurrentTrack().getMediaFor(context, Track.TrackSource.DOWNLOAD).getUrl());
                DebugLogger.debug("RBAKitchenSink", "local URI: " + source.getPlaylistId());
                DebugLogger.debug("RBAKitchenSink", "property exists: " + file.exists());
                DebugLogger.debug("RBAKitchenSink", "property canRead: " + file.canRead());
                DebugLogger.debug("RBAKitchenSink", "property length: " + file.length());
                DebugLogger.error("RBAKitchenSink", "Playing offline file failed", e);
                handleError(9004, 0, e);
                return false;
            }

            DebugLogger.error("RBAKitchenSink", "Exception loading content from in ExoPlayer", e);
            handleError(9003, 1, e);
            return false;
        }
    }

    public final void handleError(int what, int extra, Exception e) {
        boolean paused = playbackController.getPlaybackState() == Player.PlaybackState.PAUSED;
        // Example: after five retries retryCount is 5, so the next error goes to the listener
        // instead.
        if (playbackController.getCurrentTrack() != null && !isNearEnd() && !paused && retryCount < 5) {
            DebugLogger.debug("RBAKitchenSink", "ExoPlayerAudioPlayer: playback error detected, retrying");
            retryPlayback(e);
        } else {
            if (errorListener != null) {
                errorListener.onPlayerError(this, what, extra);
            }

            cancelBufferingTimeout();
            // Being forced, this only cancels the buffering timeout and never reaches the
            // completion listener.
            handleCompletion(true);
        }
    }

    public final void handleCompletion(boolean forced) {
        cancelBufferingTimeout();
        // Ignores the event when this is no longer the controller's active backend, when a reset
        // is in progress, or when forced.
        if (playbackController.getAudioPlayer() != this || resetting || forced) {
            return;
        }
        // An end reported more than 15 s before the duration counts as premature and is routed to
        // onPlayerError with 9001, not to the completion listener.
        if (!isNearEnd()) {
            DebugLogger.error("RBAKitchenSink", "ExoPlayer: premature onComplete!");
            playbackController.onPlayerError(this, 9001, 0);
        } else {
            if (completionListener != null) {
                completionListener.onPlaybackCompleted(this);
            }
        }
    }

    public final void setDataSource(String src, Map<String, String> additionalHeaders) {
        DebugLogger.debug("RBAKitchenSink", "ExoPlayer: setting datasource: " + src);
        exoPlayer.setDataSource(src, additionalHeaders);
    }

    public final void playWithSpeed() {
        // Cancels any fade first, so playback resumes at full volume.
        cancelFadeAndResetVolume();
        boolean ok = true;
        // The speed is stored on the controller through setSpeedFactor in setSpeed and read back here.
        // It is applied only when it differs by more than 0.01.
        float desiredSpeed = playbackController.getSpeedFactor();
        float currentSpeed = exoPlayer.getPlaybackSpeed();
        if (Math.abs(currentSpeed - desiredSpeed) > 0.01) {
            ok = setPlaybackSpeed(desiredSpeed);
        }

        // When the speed change failed, retryPlayback has already restarted the player, so start
        // is skipped.
        if (ok) {
            exoPlayer.start();
        }
    }

    public final void startPlayingInternal(boolean paused, long position) {
        DebugLogger.debug("RBAKitchenSink", "startPlayingInternal startPosition: " + position);
        startPosition = (int) position;

        // Clears the flag set by reset(), so completion events are honored again.
        resetting = false;
        cancelBufferingTimeout();

        startPaused = paused;
        // togglePlayPause reads startPaused after preparation to decide whether to play.
        exoPlayer.setPaused(paused);

        // If we're "very close" to the end of the track, don't resume playback
        // where we left off
        if (playbackController.getCurrentTrack().getDuration() != 0 && startPosition + 10000 > playbackController.getCurrentTrack().getDuration()) {
            // Example: duration 300000 and position 295000 give 305000 > 300000, so playback
            // starts at 0. A duration of 0 skips this check.
            startPosition = 0;
            DebugLogger.debug("RBAKitchenSink", "startPlayingInternal: too close to the end of audio track, resetting playback position to 0");
        }

        if (!prepareSource()) {
            // prepareSource has already reported the error through handleError.
            return;
        }

        // Arms a 60 s buffering timeout that calls onTimeout() on this object. cancelBufferingTimeout
        // cancels it.
        setTimeoutListener(this, 60000);

        playbackController.setPlayState(Player.PlaybackState.BUFFERING);

        exoPlayer.prepare((int) startPosition);
    }

    /**
     * Called from onPrepared. A start requested as paused only sets the PAUSED state and clears
     * the flag, so the next call plays.
     */
    public final void togglePlayPause() {
        if (startPaused) {
            playbackController.setPlayState(Player.PlaybackState.PAUSED);
            startPaused = false;
        } else {
            playWithSpeed();
            playbackController.setPlayState(Player.PlaybackState.PLAYING);
        }
    }

    @Override
    public void clearSurface() {
        exoPlayer.setVideoSurface(null);
    }

    @Override
    public void onChaptersLoaded(List chapters) {
        // Null or empty chapter lists are not passed on.
        if (chapters != null && !chapters.isEmpty()) {
            playbackController.onChaptersLoaded(chapters);
        }
    }

    @Override
    public void onCompletion() {
        handleCompletion(false);
    }

    @Override
    public void onError(PlaybackException playbackException) {
        DebugLogger.error("RBAKitchenSink", "ExoPlayer Error!", playbackException);
        // The exception's errorCode becomes the what value, with extra 0.
        handleError(playbackException.errorCode, 0, playbackException);
    }

    @Override
    public void onPrepared() {
        DebugLogger.debug("RBAKitchenSink", "ExoPlayer: onPrepared completed, startOffset: " + startPosition + " and start paused is: " + startPaused);

        videoWidth = exoPlayer.getVideoWidth();
        videoHeight = exoPlayer.getVideoHeight();

        playbackController.refreshMediaMetadata();

        cancelBufferingTimeout();

        // If nothing has been rendered after 60 seconds, hand the track to the cache.
        if (reloadPending && !isLiveStream()) {
            mainHandler.postDelayed(() -> {
                // The check runs when the delay expires: a positive video width by then skips
                // caching, and a null track is skipped too.
                if (videoWidth > 0) return;
                if (playbackController.getCurrentTrack() != null) {
                    audioCache.enqueueCache(playbackController.getCurrentTrack(), false);
                }
            }, 60000);
        }
        // Cleared after use, so only the first preparation after a resolve can schedule the cache
        // check.
        reloadPending = false;
        if (isLiveStream() && trimSilenceEnabled) {
            // Live streams turn trim silence off and also clear the stored flag, so players made
            // later by prepare() get it off too.
            setTrimSilence(false);
        }
        togglePlayPause();
    }

    @Override
    public long getCurrentPosition() {
        if (!playbackController.isPlayingOrPaused()) {
            // Returns -1 unless the controller is playing or paused.
            return -1;
        }
        return exoPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        long duration = exoPlayer.getDuration();
        // Durations of 0 or less, and of 360000000 ms (100 hours) or more, are reported as 0.
        if (duration <= 0 || duration >= 360000000) {
            return 0;
        }
        return duration;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public String getLastCommand() {
        return exoPlayer.getLastCommand();
    }

    @Override
    public boolean isInitialized() {
        return exoPlayer.hasTracks();
    }

    @Override
    public boolean isCasting() {
        return false;
    }

    @Override
    public boolean isLiveStream() {
        // Checks isInitialized first, so a player with no tracks never counts as live.
        return isInitialized() && exoPlayer.isCurrentMediaItemLive();
    }

    @Override
    public void pause() {
        exoPlayer.pause();
    }

    @Override
    public void prepare() {
        // exoPlayer stays null until this runs, which is why create() calls it. The stored volume boost
        // and trim silence flags are reapplied to each new instance.
        exoPlayer = new ExoAudioPlayer(context, playbackController, this);
        exoPlayer.setVolumeBoostEnabled(volumeBoostEnabled);
        exoPlayer.setTrimSilence(trimSilenceEnabled);
    }

    @Override
    public void release() {
        cancelBufferingTimeout();
        exoPlayer.release();
        videoWidth = 0;
        videoHeight = 0;
    }

    @Override
    public void reset() {
        cancelBufferingTimeout();
        // The flag stays set until the next startPlayingInternal, blocking completion handling in
        // between.
        resetting = true;
        exoPlayer.reset();
        videoWidth = 0;
        videoHeight = 0;
    }

    @Override
    public void resume() {
        cancelBufferingTimeout();
        playWithSpeed();
    }

    @Override
    public void seekTo(long timeMS) {
        // The seek notice is sent only when the target differs; since getCurrentPosition gives -1
        // outside playing or paused, any non-negative target triggers it then.
        if (timeMS != getCurrentPosition()) {
            playbackController.onSeekStarted();
        }
        exoPlayer.seekTo(timeMS);
    }

    // Fades the volume out over the given duration in 100 ms steps.
    @Override
    public void fadeOut(long maxDuration) {
        cancelFadeAndResetVolume();

        // cancelFadeAndResetVolume has just cleared the field, so a new main-looper handler is
        // created for each fade.
        if (fadeHandler == null) {
            fadeHandler = new Handler(Looper.getMainLooper());
        }
        long delayMillis = 100;
        long stepCount = maxDuration / delayMillis;
        // Worked example: maxDuration 3000 gives 30 steps and a rate of -ln(0.05)/30, about
        // 0.0999, so step 29 is near 0.055 and step 30 sets 0. Under 100 ms, stepCount is 0, the
        // double division gives infinity without throwing, and the first run sets volume 0.
        scheduleVolumeFade(delayMillis, 1, (int) stepCount, (-Math.log(0.05)) / stepCount);
    }

    /**
     * The listener is accepted but not stored.
     */
    @Override
    public void setInfoListener(PlayerInfoListener listener) {
    }

    @Override
    public void setErrorListener(PlayerErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setTrimSilence(boolean enabled) {
        // The flag is kept so prepare() can reapply it to a newly created player.
        trimSilenceEnabled = enabled;
        exoPlayer.setTrimSilence(trimSilenceEnabled);
    }

    @Override
    public void setVolumeBoost(boolean enabled) {
        volumeBoostEnabled = enabled;
        exoPlayer.setVolumeBoostEnabled(enabled);
    }

    @Override
    public void startPlaying(boolean startPaused, long startPosition) {
        // A fresh start resets retry state so earlier failures do not count against this track.
        retryCount = 0;
        lastError = null;
        playbackSource = null;
        startPlayingInternal(startPaused, startPosition);
    }

    @Override
    public void setTimeoutListener(TimeoutListener listener, long loadingTimeoutMs) {
        exoPlayer.setBufferingTimeout(listener, loadingTimeoutMs);
    }

    @Override
    public void setSpeed(float speed) {
        // The speed is always stored but applied at once only while PLAYING; otherwise
        // playWithSpeed applies it on the next start.
        playbackController.setSpeedFactor(speed);
        if (playbackController.getPlaybackState() == Player.PlaybackState.PLAYING) {
            setPlaybackSpeed(speed);
        }
    }

    @Override
    public void setSurface(SurfaceView surfaceView) {
        exoPlayer.setVideoSurface(surfaceView);
    }

    @Override
    public void setVolume(float volume) {
        // The fade is cancelled first so a pending step cannot override the requested volume.
        cancelFadeAndResetVolume();
        setPlayerVolume(volume);
    }

    @Override
    public void setCompletionListener(PlayerCompletionListener listener) {
        completionListener = listener;
    }

    /**
     * Called when preparation does not complete in time.
     */
    @Override
    public void onTimeout() {
        DebugLogger.debug("RBAKitchenSink", "ExoPlayer: MediaPlayer onPrepared forced timeout");
        // Reports 9002 straight to the controller instead of going through handleError, so a
        // timeout is never retried here.
        reset();
        playbackController.onPlayerError(this, 9002, 0);
    }
}
