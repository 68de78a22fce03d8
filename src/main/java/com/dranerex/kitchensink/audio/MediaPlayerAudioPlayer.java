/*
 * Plays one track at a time through a media player wrapper on behalf of a Player controller,
 * handling both audio and video. startPlaying resolves the source through MediaUrlResolver, loads
 * it and prepares it asynchronously. onPrepared then records the video size and speed parameters,
 * may queue caching, seeks to the saved offset (directly or after buffering to a percentage) and
 * either starts playback or stays paused. A 500 ms poller on the shared handler watches the
 * position to move the controller between PLAYING and BUFFERING. Errors go through
 * handlePlayerError, which restarts up to five times before reporting, and reset rebuilds the
 * player with every stored listener re-registered.
 */
package com.dranerex.kitchensink.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import unnamed.AndroidUtils;
import unnamed.PlayerCompletionListener;
import unnamed.DebugLogger;
import unnamed.PlayerErrorListener;
import unnamed.HttpUtils;
import unnamed.AudioPlayerBackend;
import unnamed.MediaUrlResolver;
import unnamed.VideoPlayer;
import unnamed.PlaylistSnapshot;
import unnamed.PlayerInfoListener;
import unnamed.TimeoutListener;

/**
 * Implements TimeoutListener itself so that startPlaying can register this object as the
 * prepare-timeout callback, and OnPreparedListener so that each rebuilt player reports preparation
 * to onPrepared.
 */
public class MediaPlayerAudioPlayer implements AudioPlayerBackend, VideoPlayer, TimeoutListener, MediaPlayer.OnPreparedListener {
    /**
     * Tags the delayed retries posted by seekRunnable, so cancelPendingCallbacks can remove them
     * by token without also removing the progress poller.
     */
    private final static Integer CALLBACK_TOKEN = 222;

    /**
     * Records the what/extra pair of the most recent error; it is stored in lastError and handed
     * to MediaUrlResolver.resolveSource on the next load.
     */
    public static class MediaPlayerException extends Exception {
        private final int what;
        private final int extra;

        public MediaPlayerException(int what, int extra) {
            this.what = what;
            this.extra = extra;
        }

        public int getExtra() {
            return extra;
        }
    }

    private final Context context;

    /**
     * Replaced by a new instance on every reset through initMediaPlayer, which is why
     * onSeekComplete compares the callback's player against this field.
     */
    private SafeMediaPlayer mediaPlayer;

    //
    // Note everything must be posted to this handler
    //
    private final Handler handler = new Handler();

    @Override
    public boolean isCasting() {
        return false;
    }

    //
    // Fade control
    //
    private Handler fadeHandler;

    // Set to true once onPrepared is called
    private boolean prepared = false;

    //
    // Called when track has finished
    //
    private PlayerCompletionListener completionListener;

    //
    // Called on playback errors
    //
    private PlayerErrorListener errorListener;
    /**
     * Set only for path-based sources and cleared for header-based URIs, so the HEAD check in
     * prepareMediaPlayerAsync runs only for a path that starts with "http".
     */
    private String sourceUrl;

    //
    // Receives MediaPlayer info events
    //
    private PlayerInfoListener infoListener;
    private TimeoutListener timeoutListener;
    /**
     * Set by startPlaying and consumed once by togglePlayback after preparation.
     */
    private boolean pausePending;
    /**
     * Filled from the player in onPrepared and in the poller, and zeroed by reset and release; a
     * positive width also cancels the deferred caching queued in onPrepared.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * One minute is 60000 ms. setTimeoutListener replaces it, and initMediaPlayer reapplies it after a
     * reset.
     */
    private long prepareTimeoutMs = 1 * 60 * 1000;
    /**
     * Posted once by the constructor, then reposts itself every 500 ms until release removes it.
     * An early return at the queue check below or on a position of -1 skips that repost, and
     * nothing else in this class posts it again.
     */
    private final Runnable progressPoller = new Runnable() {
        @Override
        public void run() {
            AudioPlayerBackend queuedPlayer = playbackController.getAudioPlayer();
            if (queuedPlayer != MediaPlayerAudioPlayer.this) {
                // Not my queue, this player shouldn't be polling
                return;
            }

            if (prepared && mediaPlayer.isPlaying()) {
                // Only a height change is compared, and it makes the controller refresh the media
                // metadata for the new size.
                if (videoHeight != mediaPlayer.getVideoHeight()) {
                    videoWidth = mediaPlayer.getVideoWidth();
                    videoHeight = mediaPlayer.getVideoHeight();
                    playbackController.refreshMediaMetadata();
                }
                long position = mediaPlayer.getCurrentPosition();
                if (position == -1) {
                    return;
                }

                // Two polls about 500 ms apart with the same position while the controller reports
                // PLAYING count as a stall: with lastPosition 12000 and position 12000, the state
                // becomes BUFFERING and syncMediaPlayer starts the buffering timeout. Any movement
                // while BUFFERING switches back to PLAYING and cancels that timeout.
                if (lastPosition == position &&
                        playbackController.getPlaybackState() == Player.PlaybackState.PLAYING) {

                    // Sometimes the MediaPlayer doesn't inform us
                    // that it is buffering
                    playbackController.setPlayState(Player.PlaybackState.BUFFERING);

                    syncMediaPlayer();
                } else if (lastPosition != position &&
                        playbackController.getPlaybackState() == Player.PlaybackState.BUFFERING) {

                    // Sometimes the MediaPlayer fails to inform
                    // us that it is done buffering
                    playbackController.setPlayState(Player.PlaybackState.PLAYING);
                    playbackController.setProgressTracking(mediaPlayer.isPlaying());

                    mediaPlayer.cancelBufferingTimeout();
                }
                // lastPosition is updated only while prepared and playing, so a pause leaves the
                // last playing position in place for the next comparison.
                lastPosition = position;
            }

            handler.postDelayed(progressPoller, 500);
        }
    };

    private boolean resetting;
    /**
     * Cleared by startPlaying; handlePlayerError sets it and loadSource passes it to the resolver
     * on the next load.
     */
    private Exception lastError;

    private boolean volumeBoostEnabled;

    /**
     * Compares the latest percentage from onBufferingUpdate with seekPercent and needs it strictly
     * greater, so a target of 6 seeks only once 7% is buffered. Until then it retries every 100 ms
     * with a token-tagged post; once enough is buffered it seeks, starts and sets PLAYING.
     */
    private final Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            DebugLogger.debug(TAG, "MediaPlayer: buffering to seek: " + bufferPercent + "/" + seekPercent + "%");
            if (bufferPercent > seekPercent) {
                DebugLogger.debug(TAG, "MediaPlayer: seeking to: " + seekOffset);

                MediaPlayerAudioPlayer.this.seekTo(seekOffset);
                startPlayback();
                playbackController.setPlayState(Player.PlaybackState.PLAYING);
                playbackController.setProgressTracking(mediaPlayer.isPlaying());
            } else {
                handler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        startBufferingToSeek(seekPercent);
                    }
                }, CALLBACK_TOKEN, SystemClock.uptimeMillis() + 100);
            }
        }
    };

    private final String userAgent;
    private final AudioCache cacheManager;
    /**
     * Written by the buffering-update callback of the current player and read only by
     * seekRunnable.
     */
    private int bufferPercent = 0;
    /**
     * True when the last loaded source went through the URI-with-headers branch; onPrepared reads
     * it to decide on deferred caching, then clears it.
     */
    private boolean cacheMissed = false;
    /**
     * The previous resolution result, passed back into resolveSource on each load; startPlaying
     * clears it so a new track resolves from scratch.
     */
    private PlaylistSnapshot sourceInfo;
    /**
     * Milliseconds to seek to after preparation; restartPlaying refreshes it from the controller's
     * position, while restartPlayingForcedBuffering keeps the value it already holds.
     */
    private int seekOffset = 0;
    private int seekPercent;
    private long lastPosition;
    /**
     * Reset to 0 only in startPlaying.
     */
    private int retryCount;
    private PlaybackParams playbackParams;
    /**
     * Wall-clock time of the last onPrepared; a completion within 1000 ms of it on an http source
     * is handled as a suspected protocol failure.
     */
    private long preparedAt;
    /**
     * Makes onPrepared seek by buffer percentage instead of directly; set by
     * restartPlayingForcedBuffering and cleared by restartPlaying and once used.
     */
    private boolean forcedBuffering;
    private final Player playbackController;
    private static final String TAG = "RBAKitchenSink";

    /**
     * Builds the player and starts polling at once. The field handler, created with no explicit
     * looper, binds to the constructing thread's looper, so construction must happen on a thread
     * that has one.
     */
    public MediaPlayerAudioPlayer(Context context, Player playbackController) {
        this.context = context;
        this.playbackController = playbackController;
        this.userAgent = AndroidUtils.getUserAgent(context);
        this.cacheManager = AudioCache.getInstance(context);
        initMediaPlayer();

        // Start up the progress poller
        handler.post(progressPoller);
    }

    /**
     * prepare() does nothing in this class, so this factory only constructs the player; playback
     * begins with startPlaying.
     */
    public static AudioPlayerBackend createPlayer(Context context, Player playbackController) {
        AudioPlayerBackend player = new MediaPlayerAudioPlayer(context, playbackController);
        player.prepare();
        return player;
    }

    private MediaFile getCurrentMediaFile() {
        return playbackController.getCurrentTrack().getMediaFor(context, Track.TrackSource.PLAYING);
    }

    /**
     * Autoplay or explicit snapshots are loaded by their playlist id as a path; anything else is
     * parsed as a URI and opened with the snapshot's extras as headers. On failure, a current URL
     * without an "http" prefix logs file details and reports 9004; other failures report 9003.
     * handlePlayerError reports both codes without retrying, and false tells the caller to stop.
     */
    private boolean loadSource() {
        final PlaylistSnapshot snapshot = MediaUrlResolver.resolveSource(context,
                playbackController.getCurrentTrack(), getCurrentMediaFile(), sourceInfo, lastError);

        cacheMissed = !snapshot.isExplicitOrAutoplay();
        sourceInfo = snapshot;
        try {

            if (snapshot.isAutoplay() || snapshot.isExplicit()) {
                setDataSourceFromPath(snapshot.getPlaylistId());
            } else {

                Map headers = snapshot.getExtras();
                if (headers == null) {
                    headers = new HashMap<String, String>();
                }
                // Overrides any User-Agent entry the extras already contain.
                headers.put("User-Agent", userAgent);

                setDataSourceWithHeaders(Uri.parse(snapshot.getPlaylistId()), headers);
            }
            return true;
        } catch (Exception e) {
            // Check if this is a local file, try and get more information
            if (!getCurrentSourceUrl().startsWith("http")) {
                File f = new File(getCurrentSourceUrl());

                DebugLogger.error(TAG, "original URL: " + playbackController.getCurrentTrack().getMediaFor(
                        context, Track.TrackSource.DOWNLOAD).getUrl());
                DebugLogger.error(TAG, "property exists: " + f.exists());
                DebugLogger.error(TAG, "property canRead: " + f.canRead());
                DebugLogger.error(TAG, "property length: " + f.length());
                handlePlayerError(9004, 0);
                return false;
            }

            DebugLogger.error(TAG, "Exception loading content from in MediaPlayer", e);
            handlePlayerError(9003, 1);
            return false;
        }
    }

    /**
     * With a duration of 600000 ms, a position of 590000 exceeds 585000 and counts as finished,
     * while 580000 does not; a missing track also counts as finished, which blocks retries in
     * handlePlayerError.
     */
    private boolean isPlaybackFinished() {
        if (playbackController.getCurrentTrack() == null) {
            return true;
        }

        // The last 15 seconds of the track count as finished
        return playbackController.getCurrentTrack().getPosition() >
                playbackController.getCurrentTrack().getDuration() - 15000;
    }

    /**
     * Called before starting, before setVolume and at the start of fadeOut, so a pending fade step
     * can never override a volume set afterwards; fadeHandler is recreated only by fadeOut.
     */
    private void resetVolumeAndHandler() {
        if (fadeHandler != null) {
            fadeHandler.removeCallbacksAndMessages(null);
            fadeHandler = null;
        }
        setPlayerVolume(1.0f);
    }

    @Override
    public void seekTo(long milis) {
        // getCurrentPosition returns -1 while the controller is not prepared, so any seek then
        // calls onSeekStarted. The cast to int wraps offsets beyond Integer.MAX_VALUE milliseconds.
        if (milis != getCurrentPosition()) {
            playbackController.onSeekStarted();
        }
        mediaPlayer.seekTo((int) milis);
    }

    //
    // Waits until enough is buffered, then seeks to the offset
    //
    private void startBufferingToSeek(int offsetPercent) {
        this.seekPercent = offsetPercent;
        handler.post(seekRunnable);
    }

    /**
     * Each step runs millis after the previous one on fadeHandler. Steps 1 to max-1 set
     * exp(-k*step) and schedule the next, and step max sets 0. With 3000 ms, n is 30 and k is
     * about 0.0999, giving about 0.905 at step 1, 0.055 at step 29 and silence at step 30.
     */
    private void scheduleVolumeFade(final long millis, final int value, final int max, final double k) {
        fadeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                float volume = 0;
                if (value < max) {
                    volume = (float) Math.exp(-k * value);
                    // Schedule the next step of the fade
                    scheduleVolumeFade(millis, value + 1, max, k);
                }
                setPlayerVolume(volume);
            }
        }, millis);
    }

    /**
     * Returns false only when an IllegalStateException rebuilds the player and reloads at the
     * current position with no pause pending, so startPlayback does not start it then.
     */
    private boolean applyPlaybackSpeed(float speed) {
        try {
            if (playbackParams == null) {
                playbackParams = mediaPlayer.getPlaybackParams();
            }
            mediaPlayer.setPlaybackParams(playbackParams.setSpeed(speed));
        } catch (IllegalStateException e) {
            // Something went horribly wrong, restart playback
            long position = mediaPlayer.getCurrentPosition();
            reset();
            startPlaying(false, position);
            return false;
        } catch (IllegalArgumentException e) {
            // A rejected speed is only logged, and the method still returns true, so startPlayback
            // goes on to start at the current speed.
            DebugLogger.error(TAG, "MediaPlayer doesn't like this speed value: " + speed);
        }
        return true;
    }

    private void setPlayerVolume(float volume) {
        try {
            mediaPlayer.setVolume(volume, volume);
        } catch (IllegalStateException e) {
            DebugLogger.error(TAG, "MediaPlayer failed to set volume", e);
        }
    }

    private void startPlayback() {
        resetVolumeAndHandler();
        final float playbackSpeed = playbackController.getSpeedFactor();

        if (playbackParams == null) {
            playbackParams = mediaPlayer.getPlaybackParams();
        }

        boolean applied = true;
        // Tolerance of 0.01: with current params at 1.0, a controller factor of 1.5 is applied
        // first, but 1.005 is left as is.
        if (Math.abs(playbackParams.getSpeed() - playbackSpeed) > 0.01) {
            applied = applyPlaybackSpeed(playbackSpeed);
        }
        if (applied) {
            mediaPlayer.start();
            playbackController.setProgressTracking(mediaPlayer.isPlaying());
        }
    }

    /**
     * Called after preparation. It honours a pause requested in startPlaying by leaving the
     * player unstarted and clearing the request.
     */
    private void togglePlayback() {
        if (pausePending) {
            playbackController.setPlayState(Player.PlaybackState.PAUSED);
            pausePending = false;
        } else {
            startPlayback();
            playbackController.setPlayState(Player.PlaybackState.PLAYING);
            playbackController.setProgressTracking(mediaPlayer.isPlaying());
        }
    }

    @Override
    public void setTrimSilence(boolean enabled) {
        DebugLogger.debug(TAG, "MediaPlayer: setTrimSilenceEnabled not supported");
    }

    /**
     * Clearing the fade first keeps a pending fade step from overwriting the requested gain.
     */
    @Override
    public void setVolume(float gain) {
        resetVolumeAndHandler();
        setPlayerVolume(gain);
    }

    private String getCurrentSourceUrl() {
        return getCurrentMediaFile().getUrl();
    }

    /**
     * The wrapper is attached to the current player and re-attached by initMediaPlayer after each
     * reset. It ignores completions in ERROR state, from a player no longer queued in the
     * controller, or during a reset. A real end goes to the listener, and an early end becomes a
     * forced-buffering retry or error 9001.
     */
    @Override
    public void setCompletionListener(PlayerCompletionListener completionListener) {
        this.completionListener = completionListener;
        final PlayerCompletionListener listener = completionListener;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playbackController.getPlaybackState() == Player.PlaybackState.ERROR) {
                    return;
                }

                mediaPlayer.cancelBufferingTimeout();
                AudioPlayerBackend queuedPlayer = playbackController.getAudioPlayer();
                if (queuedPlayer != MediaPlayerAudioPlayer.this) {
                    return;
                }

                if (resetting) {
                    return;
                }

                if (isPlaybackFinished()) {
                    listener.onPlaybackCompleted(MediaPlayerAudioPlayer.this);
                } else {
                    DebugLogger.debug(TAG, "Current audio track position (millis): " +
                            playbackController.getCurrentTrack().getPosition());
                    DebugLogger.debug(TAG, "Current audio track duration: " +
                            playbackController.getCurrentTrack().getDuration());
                    DebugLogger.debug(TAG, "Current MediaPlayer position:" +
                            playbackController.getPosition());
                    DebugLogger.error(TAG, "MediaPlayer: onCompletion triggered while not finished!");

                    if (getCurrentSourceUrl().startsWith("http")) {
                        // For example, a completion 400 ms after preparation with retryCount 2
                        // restarts with forced buffering; one at 1500 ms reports 9001, which
                        // handlePlayerError may still retry through restartPlaying.
                        if (System.currentTimeMillis() - preparedAt < 1000 && retryCount < 5) {
                            DebugLogger.error(TAG, "MediaPlayer: java.net.ProtocolException suspected, retrying with forced buffering");
                            restartPlayingForcedBuffering();
                        } else {
                            handlePlayerError(9001, 0);
                        }
                    } else {
                        // Local media, terminate
                        handlePlayerError(9001, 0);
                    }
                }
            }
        });
    }

    @Override
    public long getCurrentPosition() {
        if (!playbackController.isPlayingOrPaused()) {
            // No valid position while the controller is not prepared
            return -1;
        }
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        // The upper bound is 100*60*60*1000 = 360000000 ms, so a reported duration of 360000000 or
        // more reads as 0, just like 0 or -1.
        long duration = mediaPlayer.getDuration();
        if (duration <= 0 || duration >= (100 * 60 * 60 * 1000)) {
            // Non-positive durations or durations of 100 hours or more are treated as unknown
            return 0;
        }
        return duration;
    }

    /**
     * The result of handlePlayerError becomes onError's return value; under the MediaPlayer
     * contract, returning false leads to the completion listener being called afterwards.
     */
    @Override
    public void setErrorListener(final PlayerErrorListener errorListener) {
        this.errorListener = errorListener;
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return handlePlayerError(what, extra);
            }
        });
    }

    /**
     * Releases the old player and re-registers every stored listener, the timeout and the volume
     * boost on the new one, so reset keeps all of them.
     */
    private void initMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        // A new instance starts with no listeners, so everything below must be set up again on
        // each rebuild.
        mediaPlayer = new SafeMediaPlayer(playbackController);

        mediaPlayer.setOnPreparedListener(MediaPlayerAudioPlayer.this);
        mediaPlayer.setOnSeekCompleteListener(this::onSeekComplete);
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercent = percent;
            }
        });
        mediaPlayer.setLooping(false);

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();

        mediaPlayer.setAudioAttributes(audioAttributes);

        // Make sure volume boost stays on across mediaPlayer resets
        mediaPlayer.setVolumeBoostEnabled(volumeBoostEnabled);

        // Each setter stores the same listener again and attaches a fresh wrapper to the new
        // player.
        if (completionListener != null) {
            setCompletionListener(completionListener);
        }
        if (errorListener != null) {
            setErrorListener(errorListener);
        }
        if (infoListener != null) {
            setInfoListener(infoListener);
        }
        if (timeoutListener != null) {
            setTimeoutListener(timeoutListener, prepareTimeoutMs);
        }
    }

    @Override
    public void setInfoListener(final PlayerInfoListener infoListener) {
        this.infoListener = infoListener;
        // Events are only forwarded; returning false marks them as not handled here.
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                infoListener.onPlayerInfo(MediaPlayerAudioPlayer.this, what, extra);
                return false;
            }
        });
    }

    /**
     * Fades exponentially from full volume towards 5% in 100 ms steps, then cuts to silence. A
     * duration under 100 ms gives zero steps and an infinite decay rate, so the single scheduled
     * step sets the volume to 0 after 100 ms.
     */
    @Override
    public void fadeOut(long durationMillis) {
        final double to = 0.05; // Target volume of 5%

        // Cleanup
        resetVolumeAndHandler();
        if (fadeHandler == null) {
            fadeHandler = new Handler(Looper.getMainLooper());
        }

        int delta = 100; // Milliseconds for each iteration
        long n = durationMillis / delta; // Total number of iterations
        double k = -Math.log(to) / n; // Decay rate of the volume
        scheduleVolumeFade(delta, 1, (int) n, k);
    }

    /**
     * Order matters: 9004 returns before the cache check, while 9003 first lets an extra of
     * Integer.MIN_VALUE delete the current track's cache file. Any other code is retried through
     * restartPlaying while unfinished, not paused and under five retries. Returning true marks the
     * error as handled, and the remaining case reports it to errorListener.
     */
    private boolean handlePlayerError(int what, int extra) {
        if (mediaPlayer.isReleased()) {
            // The player is already released, nothing to recover
            return true;
        }

        lastError = new MediaPlayerException(what, extra);

        // A recoverable error is one we can retry
        boolean recoverable = false;

        DebugLogger.error(TAG, "MediaPlayerAudioPlayer - onError: (what:extra) " +
                PodcastAudioService.playerErrorNames.get(what, Integer.toString(what)) + ":" +
                PodcastAudioService.audioErrorNames.get(extra, Integer.toString(extra)));
        if (what == 9004) {
            errorListener.onPlayerError(this, what, extra);
            mediaPlayer.cancelBufferingTimeout();
            return false;
        }

        if (extra == Integer.MIN_VALUE) {
            File cacheFile = cacheManager.getCacheFile(playbackController.getCurrentTrack());
            if (cacheFile.exists()) {
                DebugLogger.debug(TAG, "Corrupted cache file detected, deleting before retry");
                FileUtils.deleteQuietly(cacheManager.getCacheFile(playbackController.getCurrentTrack()));
            }
        }

        if (what == 9003) {
            // Do not retry for these problems
            errorListener.onPlayerError(this, what, extra);
            mediaPlayer.cancelBufferingTimeout();
            return false;
        }

        // An error while paused is reported rather than retried, since restarting would resume
        // playback.
        boolean paused = playbackController.getPlaybackState() == Player.PlaybackState.PAUSED;
        // At most five restarts happen in a row, because retryCount goes back to 0 only in
        // startPlaying. A null track counts as finished, so it is never retried.
        if (!isPlaybackFinished() && !paused && retryCount < 5) {
            DebugLogger.debug(TAG, "MediaPlayerAudioPlayer: playback error detected, retrying");
            restartPlaying();
            return true;
        }

        errorListener.onPlayerError(this, what, extra);
        mediaPlayer.cancelBufferingTimeout();
        return recoverable;
    }

    /**
     * The factor is always stored on the controller, but applied to the player only while PLAYING;
     * otherwise startPlayback picks it up on the next start through the 0.01 comparison.
     */
    @Override
    public void setSpeed(float speed) {
        playbackController.setSpeedFactor(speed);

        if (playbackController.getPlaybackState() == Player.PlaybackState.PLAYING) {
            applyPlaybackSpeed(speed);
        }
    }

    /**
     * Drops completions from a replaced player instance and from a backend that is no longer
     * queued in the controller.
     */
    private void onSeekComplete(MediaPlayer mp) {
        if (mp == mediaPlayer &&
                playbackController.getAudioPlayer() == MediaPlayerAudioPlayer.this) {
            playbackController.onSeekCompleted();
        }
    }

    /**
     * Stored so that initMediaPlayer can register the same listener and timeout on the next
     * rebuilt player.
     */
    @Override
    public void setTimeoutListener(TimeoutListener stopCallback, long prepareTimeoutMs) {
        this.timeoutListener = stopCallback;
        this.prepareTimeoutMs = prepareTimeoutMs;
        mediaPlayer.setTimeoutListener(stopCallback, prepareTimeoutMs);
    }

    /**
     * The HEAD request runs on a separate thread and only logs the server's status code; neither
     * the result nor a failure affects playback.
     */
    private void prepareMediaPlayerAsync() {
        DebugLogger.debug("DEBUGDEBUG", "calling prepAsync on : " + mediaPlayer);
        mediaPlayer.setDataSourceAndPrepare("prepAsync on " + mediaPlayer);

        final Context tref = context;
        final String url = sourceUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (url != null && url.startsWith("http")) {
                    int statusCode = HttpUtils.headStatusCode(url, tref);
                    if (statusCode != 200) {
                        DebugLogger.error(TAG, "Warning: " + url + " server returned code: " + statusCode);
                    } else {
                        DebugLogger.error(TAG, "Pre-Play HEAD request for: " + url + " server returned code: " + statusCode);
                    }
                }
            }
        }).start();
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Clears all per-track retry and resolution state before loading. With a 600000 ms track, an
     * offset of 590000 gives 605000 > 600000 and restarts from 0; a duration of 0 keeps the
     * offset. The timeout and BUFFERING are set only after a successful load, so a load failure
     * leaves the state to the error path.
     */
    @Override
    public void startPlaying(boolean pausePending, long recentPosition) {
        this.pausePending = pausePending;
        this.seekOffset = (int) recentPosition;

        resetting = false;
        mediaPlayer.cancelBufferingTimeout();
        retryCount = 0;
        lastError = null;
        sourceInfo = null;

        // Start from the beginning if the offset is within 15 seconds of the end
        if (playbackController.getCurrentTrack().getDuration() != 0 &&
                seekOffset + 15000L > playbackController.getCurrentTrack().getDuration()) {
            seekOffset = 0;
        }

        if (!loadSource()) {
            return;
        }

        // Passing this as the timeout listener means a prepare that takes longer than 60000 ms calls
        // onTimeout(), which resets and reports 9002.
        setTimeoutListener(this, 60000);
        playbackController.setPlayState(Player.PlaybackState.BUFFERING);
        try {
            prepareMediaPlayerAsync();
            prepared = false;
        } catch (Exception e) {
            DebugLogger.error(TAG, "prepareAsync failure", e);
            handlePlayerError(9005, 0);
        }
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    /**
     * Counts a retry and takes the controller's position as the new offset, so onPrepared seeks
     * back to where playback broke. If loadSource fails, it returns with resetting still true, so
     * completion events stay ignored.
     */
    private void restartPlaying() {
        Track curTrack = playbackController.getCurrentTrack();

        if (curTrack != null) {
            forcedBuffering = false;
            retryCount += 1;
            seekOffset = (int) playbackController.getPosition();

            mediaPlayer.cancelBufferingTimeout();

            DebugLogger.debug(TAG, "MediaPlayer: restartPlaying: " +
                    playbackController.getCurrentTrack().getCollectionName() + "/" +
                    playbackController.getCurrentTrack().getTitle() + " " +
                    "at offset: " + seekOffset);

            // Start a fresh media player
            reset();

            if (!loadSource()){
                return;
            }
            mediaPlayer.setDataSourceAndPrepare("restartPlaying");
            resetting = false;
            prepared = false;
        }
    }

    // Used when a stale connection is suspected; buffers before seeking
    private void restartPlayingForcedBuffering() {
        // Unlike restartPlaying, it does not refresh seekOffset and does not check for a missing
        // track; the flag makes onPrepared wait for buffering before seeking.
        forcedBuffering = true;
        retryCount += 1;

        DebugLogger.debug(TAG, "MediaPlayer: restartPlayingForcedBuffering: " +
                playbackController.getCurrentTrack().getCollectionName() + "/" +
                playbackController.getCurrentTrack().getTitle() + " " +
                "at offset: " + seekOffset);

            // Start a fresh media player
            reset();
            if (!loadSource()){
                return;
            }
            mediaPlayer.setDataSourceAndPrepare("restartPlayingForcedBuffering");
            resetting = false;
            prepared = false;

    }

    /**
     * Sets prepared first so that isLiveStream, used below, sees this player. The deferred caching
     * runs only for sources loaded with headers whose duration is positive, and is dropped after
     * 60 s if the media has a video width or the track is gone.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;

        if (playbackController.getCurrentTrack() == null) {
            // No current track, nothing to start
            return;
        }

        videoWidth = mediaPlayer.getVideoWidth();
        videoHeight = mediaPlayer.getVideoHeight();

        playbackController.refreshMediaMetadata();

        playbackParams = mediaPlayer.getPlaybackParams();
        preparedAt = System.currentTimeMillis();

        DebugLogger.debug(TAG, "MediaPlayer: onPrepared completed");
        mediaPlayer.cancelBufferingTimeout();

        // If the source was not cached and the duration is unknown, queue caching after a minute
        if (cacheMissed && !isLiveStream()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (videoWidth > 0) {
                        return;
                    }

                    if (playbackController.getCurrentTrack() == null) {
                        return;
                    }
                    cacheManager.enqueueCache(playbackController.getCurrentTrack(), false);
                }
            }, 60000);
        }
        cacheMissed = false;

        if (seekOffset != 0) {
            if (forcedBuffering) {
                float duration = (float) playbackController.getCurrentTrack().getDuration();
                // With seekOffset 30000 and duration 600000, this gives 5 + 1 = 6, so seekRunnable
                // waits for more than 6% to be buffered.
                int seekPercent = (int) ((float) seekOffset / duration * 100.0f) + 1;
                startBufferingToSeek(seekPercent);
                forcedBuffering = false;
            } else {
                seekTo(seekOffset);
                togglePlayback();
            }
        } else {
            togglePlayback();
        }
   }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * Reports 9002 straight to the controller instead of through handlePlayerError, so a prepare
     * timeout is never retried here.
     */
    @Override
    public void onTimeout() {
        DebugLogger.debug(TAG, "MediaPlayer: MediaPlayer forced timeout");
        reset();
        playbackController.onPlayerError(this, 9002, 0);
    }

    private void setDataSourceWithHeaders(Uri uri, Map headers) throws IOException {
        // No URL to check up front for sources opened with headers
        sourceUrl = null;

        // The headers map is handed to the player together with the URI for every request of this
        // source.
        mediaPlayer.setDataSource(context, uri, headers);
    }

    @Override
    public boolean isLiveStream() {
        // Uses the raw duration, not getDuration's clamped value, so only zero or negative
        // durations after preparation count as live.
        return prepared && mediaPlayer.getDuration() <= 0;
    }

    private void setDataSourceFromPath(String path) {
        sourceUrl = path;
        mediaPlayer.setDataSource(path);
    }

    @Override
    public void prepare() {
        // Nothing to prepare ahead of time
    }

    /**
     * Unlike reset, it does not rebuild the player; the progress poller is removed as well, so
     * polling ends with release.
     */
    @Override
    public void release() {
        cancelPendingCallbacks();
        handler.removeCallbacks(progressPoller);
        mediaPlayer.cancelBufferingTimeout();
        mediaPlayer.release();
        prepared = false;
        videoWidth = 0;
        videoHeight = 0;
    }

    /**
     * resetting stays true until startPlaying or a restart clears it. Completion
     * callbacks are ignored until then.
     */
    @Override
    public void reset() {
        // Pending seek callbacks are removed before the rebuild, so a buffered seek queued for the
        // old player cannot run against the new one.
        cancelPendingCallbacks();
        mediaPlayer.cancelBufferingTimeout();
        resetting = true;
        prepared = false;
        videoWidth = 0;
        videoHeight = 0;
        DebugLogger.debug(TAG, "MediaPlayer: reset()");
        initMediaPlayer();
    }

    /**
     * Goes through startPlayback, so a changed speed is applied and any fade is cancelled at full
     * volume; the play state is left to the caller.
     */
    @Override
    public void resume() {
        mediaPlayer.cancelBufferingTimeout();

        startPlayback();
    }

    @Override
    public boolean isInitialized() {
        try {
            return prepared;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Called only by the poller when it detects a stall.
     */
    private void syncMediaPlayer() {
        mediaPlayer.startBufferingTimeout();
    }

    @Override
    public void setSurface(SurfaceView surface) {
        // clearSurface passes null instead, detaching video output from the same player.
        mediaPlayer.setSurface(surface.getHolder().getSurface());
    }

    @Override
    public void clearSurface() {
        mediaPlayer.setSurface(null);
    }

    @Override
    public void setVolumeBoost(boolean enabled) {
        // Stored as well as applied, because initMediaPlayer reads the field when it builds a new
        // player.
        volumeBoostEnabled = enabled;
        mediaPlayer.setVolumeBoostEnabled(enabled);
    }

    @Override
    public String getLastCommand() {
        return mediaPlayer.getLastCommand();
    }

    /**
     * Removes the token-tagged 100 ms retries and seekRunnable itself, but leaves the progress
     * poller, which only release removes.
     */
    private void cancelPendingCallbacks() {
        handler.removeCallbacksAndMessages(CALLBACK_TOKEN);
        handler.removeCallbacks(seekRunnable);
    }
}
