/*
 * Wraps a Media3 ExoPlayer for audio playback, with a shared 40 MB disk cache for remote
 * progressive media, HLS support, an optional loudness boost and a buffering timeout. The caller
 * sets a source with setDataSource and then calls prepare, which starts the buffering timer and
 * loads the source. PlayerListener receives the player's state callbacks, maps them onto the
 * service state and calls back through PlaybackListener, which includes chapters read from ID3
 * tags. Most calls append a name to commandStack so error reports can list the last ten commands.
 * Both handlers run on the main looper, and release sets the released flag that pause, reset and
 * the audio session callback check.
 */
package com.dranerex.kitchensink.audio;

import android.content.Context;
import android.media.audiofx.LoudnessEnhancer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.util.EventLogger;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.metadata.id3.ApicFrame;
import androidx.media3.extractor.metadata.id3.ChapterFrame;
import androidx.media3.extractor.metadata.id3.Id3Frame;
import androidx.media3.extractor.metadata.id3.TextInformationFrame;
import androidx.media3.extractor.metadata.id3.UrlLinkFrame;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.extractor.DefaultExtractorsFactory;

import com.dranerex.kitchensink.audio.chapter.AudioTrackChapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import unnamed.AndroidUtils;
import unnamed.ChapterImageCache;
import unnamed.DebugLogger;
import unnamed.ErrorReporter;
import unnamed.HttpUtils;
import unnamed.TimeoutListener;

public class ExoAudioPlayer {

    /**
     * Callbacks raised by PlayerListener and publishChapters: onPrepared on the first ready state
     * after prepare, onChaptersLoaded through the image cache's idle callback, onCompletion when
     * playback ends and onError with the player's error.
     */
    public interface PlaybackListener {
        void onPrepared();

        void onChaptersLoaded(List<AudioTrackChapter> chaptersList);

        void onCompletion();

        void onError(PlaybackException error);
    }

    public final Context context;
    public final Player service;
    public final ExoPlayer player;
    /**
     * Built by setDataSource and handed to the player by prepare; a failed setDataSource leaves
     * the previous source here.
     */
    public MediaSource mediaSource;

    /**
     * Boost effect on the current audio session; null when boost is off, no session is known or
     * the effect's constructor threw.
     */
    public LoudnessEnhancer loudnessEnhancer;
    /**
     * Stays -1 until the player reports a session through onAudioSessionIdChanged;
     * enableLoudnessEnhancer creates nothing while it is -1.
     */
    public int audioSessionId = -1;
    public boolean volumeBoostEnabled;

    /**
     * Names of recorded calls in order, newest last; getRecentCommands and getLastCommand read it
     * for logs and error reports.
     */
    public final ArrayList<String> commandStack = new ArrayList<>();
    public boolean released = false;
    /**
     * Runs the buffering timeout and the 15-minute loudness refresh, so release clears both with
     * one call.
     */
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds PlayerListener's delayed BUFFERING update; cancelDelayedTasks clears it on every state
     * change, error, reset and release.
     */
    public final Handler delayHandler = new Handler(Looper.getMainLooper());
    /**
     * A value of zero or less disables the buffering timeout in startBufferingTimeout.
     */
    public long bufferingTimeoutMillis;
    public TimeoutListener timeoutListener;
    /**
     * Shared HTTP settings for progressive sources; each non-HLS setDataSource call replaces its
     * default request headers.
     */
    public final DefaultHttpDataSource.Factory httpFactoryBuilder;

    // Disk cache for media loaded by the player, shared by all instances.
    public static SimpleCache diskCache;

    /**
     * True from prepare until the next ready state, which PlayerListener then treats as the end of
     * preparation rather than the end of a rebuffer.
     */
    public boolean preparing;

    public ExoAudioPlayer(Context context, Player service, PlaybackListener listener) {
        this.service = service;
        this.context = context;

        // Allocate 40MB for the disk cache.
        if (diskCache == null) {
            // The cache is built only by the first instance in the process and reused after that,
            // because SimpleCache locks its folder to one instance.
            File cacheDir = new File(context.getCacheDir(), "exoPlayerCache");
            LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(40 * 1024 * 1024);
            diskCache = new SimpleCache(cacheDir, evictor, new StandaloneDatabaseProvider(context));
        }

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        DefaultExtractorsFactory bandwidthMeter = new DefaultExtractorsFactory();
        DefaultMediaSourceFactory mediaFactory = new DefaultMediaSourceFactory(context, bandwidthMeter);

        // Keeps 60 to 120 seconds buffered, starts once 2 seconds are buffered and resumes after a
        // rebuffer once 4 seconds are, and keeps 5 minutes behind the play position so short seeks
        // back need no reload.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        60 * 1000,
                        2 * 60 * 1000,
                        2000,
                        4000)
                .setBackBuffer(5 * 60 * 1000, false).build();

        player =
                new ExoPlayer.Builder(context)
                        .setMediaSourceFactory(mediaFactory)
                        .setRenderersFactory(renderersFactory)
                        .setLoadControl(loadControl)
                        .build();
        // Marks output as speech media; the false argument tells the player not to handle audio
        // focus itself.
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_SPEECH).build(), false);

        // PlayerListener maps player states onto the service and raises the PlaybackListener
        // callbacks.
        player.addListener(new PlayerListener(this, listener, service));

        player.addAnalyticsListener(new EventLogger());
        // An effect is bound to one session, so a new session id rebuilds the boost when it is
        // enabled; events after release and repeats of the same id are ignored.
        player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onAudioSessionIdChanged(AnalyticsListener.EventTime eventTime, int audioSessionId) {
                if (!released) {
                    if (audioSessionId != ExoAudioPlayer.this.audioSessionId) {
                        ExoAudioPlayer.this.audioSessionId = audioSessionId;
                        if (volumeBoostEnabled) {
                            enableLoudnessEnhancer(audioSessionId);
                        }
                    }
                }
            }
        });

        // 8-second connect and read timeouts, and redirects between http and https are followed.
        httpFactoryBuilder = new DefaultHttpDataSource.Factory();

        httpFactoryBuilder.setUserAgent(AndroidUtils.getUserAgent(context));
        httpFactoryBuilder.setConnectTimeoutMs(8000);
        httpFactoryBuilder.setReadTimeoutMs(8000);
        httpFactoryBuilder.setAllowCrossProtocolRedirects(true);

        // Re-enables an active loudness enhancer every 15 minutes.
        updateLoudnessEnhancer();

    }

    /**
     * Releases any current enhancer first so at most one exists, then attaches a new one to the
     * given session with a target gain of 1000 millibels (10 dB), retrying at 500 if that is
     * rejected. With id -1 it only releases. Errors are logged, not thrown.
     */
    public final void enableLoudnessEnhancer(int audioSessionId) {
        releaseLoudnessEnhancer();
        if (audioSessionId != -1) {
            try {
                loudnessEnhancer = new LoudnessEnhancer(audioSessionId);
                loudnessEnhancer.setEnabled(true);
                try {
                    loudnessEnhancer.setTargetGain(1000);
                } catch (Exception e) {
                    // Retry with a lower gain.
                    DebugLogger.error("RBAKitchenSink", "ExoPlayer LoudnessEnhancer setTargetGain(1000) failed, trying 500...", e);
                    loudnessEnhancer.setTargetGain(500);
                }
            } catch (Exception e) {
                DebugLogger.error("RBAKitchenSink", "ExoPlayer LoudnessEnhancer init failed", e);
            }
        }
    }

    /**
     * Returns false instead of throwing when the player is in an illegal state.
     */
    public boolean isCurrentMediaItemLive() {
        try {
            return player.isCurrentMediaItemLive();
        } catch (IllegalStateException e) {
            DebugLogger.debug("RBAKitchenSink", "ISE during isCurrentMediaItemLive", e);
            return false;
        }
    }

    /**
     * True once the current item exposes at least one track group; any runtime error reads as no
     * tracks.
     */
    public boolean hasTracks() {
        try {
            return !player.getCurrentTracks().getGroups().isEmpty();
        } catch (RuntimeException e) {
            return false;
        }
    }

    public boolean isPlaying() {
        try {
            boolean isPlaying = player.isPlaying();
            commandStack.add("isPlaying");
            return isPlaying;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Returns up to the last ten commands, newest first: with [prepare, start, pause] it gives
     * "pause,start,prepare", and with 13 entries subList(3, 13) keeps only the last ten.
     */
    public final String getRecentCommands() {
        ArrayList<String> recentCommands = new ArrayList<>(commandStack.subList(Math.max(commandStack.size() - 10, 0), commandStack.size()));
        Collections.reverse(recentCommands);
        return TextUtils.join(",", recentCommands);
    }

    /**
     * Builds chapters from ID3 chapter frames in the current audio format's metadata; with no
     * audio format, no metadata or no current track it returns without calling the listener.
     */
    public final void publishChapters(PlaybackListener listener) {
        if ((player.getAudioFormat() == null) || (player.getAudioFormat().metadata == null) || (service.getCurrentTrack() == null))
            return;
        List<AudioTrackChapter> chapters = new ArrayList<>();

        Metadata metadata = player.getAudioFormat().metadata;

        ChapterImageCache imageCache = ChapterImageCache.getInstance(context);

        for (int i = 0; i < metadata.length(); i++) {
            if (metadata.get(i) instanceof ChapterFrame) {
                ChapterFrame chapterFrame = (ChapterFrame) metadata.get(i);
                // The chapter id is the fallback title; a text frame replaces it with its values
                // joined by newlines, and the last text frame wins, as does the last URL frame for
                // the description.
                String title = chapterFrame.chapterId;
                String uri = null;
                String description = null;

                for (int j = 0; j < chapterFrame.getSubFrameCount(); j++) {
                    Id3Frame subFrame = chapterFrame.getSubFrame(j);

                    if (subFrame instanceof TextInformationFrame) {
                        TextInformationFrame textInfoFrame = (TextInformationFrame) subFrame;
                        title = TextUtils.join("\n", textInfoFrame.values);
                    }

                    if (subFrame instanceof UrlLinkFrame) {
                        UrlLinkFrame urlFrame = (UrlLinkFrame) subFrame;
                        description = urlFrame.url;
                    }

                    if (subFrame instanceof ApicFrame) {
                        ApicFrame imageFrame = (ApicFrame) subFrame;
                        // Images are keyed by track guid plus the zero-based index this chapter
                        // will take, so the third chapter gets "<guid>_2", and the URI points at
                        // the file path the cache builds for that key.
                        String key = service.getCurrentTrack().getGuid() + "_" + chapters.size();
                        uri = "file://" + imageCache.buildImagePath(key, imageFrame.mimeType);
                        imageCache.saveImage(key, imageFrame.mimeType, imageFrame.pictureData);
                    }
                }

                // Start time in seconds: a frame starting at 90500 ms gives 90.5.
                chapters.add(new AudioTrackChapter(chapterFrame.startTimeMs / 1000.0, title, uri, description, true));
            }
        }


        // The listener call is deferred to the image cache's idle callback, which comes after the
        // saveImage calls queued above.
        imageCache.runWhenIdle(()-> {
            listener.onChaptersLoaded(chapters);
        });

    }

    /**
     * Does nothing after release; an illegal state is reported with the service state and recent
     * commands rather than thrown.
     */
    public void pause() {
        try {
            if (released) {
                return;
            }
            player.setPlayWhenReady(false);
            commandStack.add("pause");
        } catch (IllegalStateException e) {
            ErrorReporter.report(new StringBuilder("ISE during pause, playstate is: ").append(service.getPlaybackState()), getCommandStackContents(), e);
        }
    }

    /**
     * Needs setDataSource first. A start time above 0 begins playback there, otherwise it starts
     * from the beginning. The timer starts before loading so a stalled first load also times out,
     * and preparing makes the next ready state count as prepared.
     */
    public void prepare(int startTimeMs) {
        preparing = true;
        startBufferingTimeout();
        if (startTimeMs > 0) {
            player.setMediaSource(mediaSource, (long) startTimeMs);
        } else {
            player.setMediaSource(mediaSource);
        }
        player.prepare();
        commandStack.add("prepare");
    }

    /**
     * Sets released first so the audio session callback, pause and reset stop acting. It then
     * cancels the delayed state update, frees the player and the boost, and clears timeoutHandler,
     * which also ends the 15-minute loudness refresh loop.
     */
    public void release() {
        released = true;
        cancelDelayedTasks();
        player.release();
        releaseLoudnessEnhancer();
        timeoutHandler.removeCallbacksAndMessages(null);
        commandStack.add("release");
    }

    /**
     * Disables and then releases the effect; a failure is only logged and the field is cleared
     * either way, so a new enhancer can be made.
     */
    public final void releaseLoudnessEnhancer() {
        if (loudnessEnhancer != null) {
            try {
                loudnessEnhancer.setEnabled(false);
                loudnessEnhancer.release();
            } catch (Exception e) {
                DebugLogger.warn("RBAKitchenSink", "Disabling/releasing loudnessEnhancer failed", e);
            }
            loudnessEnhancer = null;
        }
    }

    /**
     * Stops and empties the playlist but keeps the player usable, unlike release; pending delayed
     * state updates are cancelled first.
     */
    public void reset() {
        try {
            if (released) {
                return;
            }
            cancelDelayedTasks();
            player.stop();
            player.clearMediaItems();
            commandStack.add("reset");
        } catch (IllegalStateException e) {
            ErrorReporter.report(new StringBuilder("ISE during reset, playstate is: ").append(service.getPlaybackState()), getCommandStackContents(), e);
        }
    }

    /**
     * An illegal state is ignored and the seek is not recorded.
     */
    public void seekTo(long millis) {
        try {
            player.seekTo(millis);
            commandStack.add("seekTo");
        } catch (IllegalStateException e) {
        }
    }


    /**
     * Paths ending in .m3u8 get an HLS source, and other paths use the shared factory, with the
     * disk cache only for http and https URIs. Null headers become an empty map. Any exception is
     * reported, not thrown.
     */
    public void setDataSource(String path, Map<String, String> headers) {
        try {
            if (HttpUtils.pathEndsWith(path, ".m3u8")) {
                // A fresh factory carrying the user agent and headers; it sets no timeouts, so HLS
                // loads use the library defaults, not the 8-second ones.
                DefaultHttpDataSource.Factory httpFactoryBuilder = new DefaultHttpDataSource.Factory();
                httpFactoryBuilder.setUserAgent(AndroidUtils.getUserAgent(context));
                if (headers == null)
                    headers = Collections.emptyMap();
                httpFactoryBuilder.setDefaultRequestProperties(headers);
                httpFactoryBuilder.setAllowCrossProtocolRedirects(true);
                this.mediaSource =  new HlsMediaSource.Factory(httpFactoryBuilder).createMediaSource(MediaItem.fromUri(Uri.parse(path)));
            } else {
                if (headers == null)
                    headers = Collections.emptyMap();
                httpFactoryBuilder.setDefaultRequestProperties(headers);
                this.mediaSource = createMediaSourceFactory(path.startsWith("http://") ||path.startsWith("https://")).createMediaSource(new MediaItem.Builder().setUri(Uri.parse(path)).build());
            }
            commandStack.add("setDataSource");
        } catch (Exception e) {
            ErrorReporter.report(new StringBuilder("ISE at setDataSource, playstate is: ").append(service.getPlaybackState()), getCommandStackContents(), e);
        }
    }

    /**
     * Only stores the listener and delay, cancelling any pending timeout; the timer itself starts
     * in prepare or on buffering.
     */
    public void setBufferingTimeout(TimeoutListener listener, long timeoutMillis) {
        cancelBufferingTimeout();
        this.bufferingTimeoutMillis = timeoutMillis;
        timeoutListener = listener;
    }

    public void setPlaybackSpeed(float speed) {
        // Pitch stays at 1.0, so a speed change does not shift pitch.
        PlaybackParameters params = new PlaybackParameters(speed,  1.0f);
        player.setPlaybackParameters(params);
    }

    public void setPaused(boolean pause) {
        player.setPlayWhenReady(!pause);
    }

    public void setTrimSilence(boolean enabled) {
        DebugLogger.debug("RBAKitchenSink", "ExoPlayer setTrimSilenceEnabled " + enabled);
        try {
            player.setSkipSilenceEnabled(enabled);
        } catch (Exception e) {
            DebugLogger.error("RBAKitchenSink", "ExoPlayer setTrimSilenceEnabled failed enabled=" + enabled, e);
        }
    }

    public void setVideoSurface(SurfaceView view) {
        try {
            player.setVideoSurfaceView(view);
            commandStack.add("setVideoSurfaceView");
        } catch (IllegalStateException e) {
            DebugLogger.debug("RBAKitchenSink", "ISE during setVideoSurfaceView", e);
        }
    }

    public void setVolume(float volume) {
        DebugLogger.debug("RBAKitchenSink", "ExoPlayer setVolume " + volume);
        try {
            player.setVolume(volume);
        } catch (Exception e) {
            DebugLogger.error("RBAKitchenSink", "ExoPlayer setVolume failed volume=" + volume, e);
        }
    }

    /**
     * Stores the flag so later session changes follow it. Enabling toggles an existing enhancer
     * off and on to reapply it, or creates one on the known session. Before any session is
     * reported audioSessionId is -1, so creation then waits for the session callback.
     */
    public void setVolumeBoostEnabled(boolean enabled) {
        DebugLogger.debug("RBAKitchenSink", "ExoPlayer setVolumeBoostEnabled " + enabled);
        this.volumeBoostEnabled = enabled;
        try {
            if (enabled) {
                if (loudnessEnhancer != null) {
                    loudnessEnhancer.setEnabled(false);
                    loudnessEnhancer.setEnabled(true);
                } else {
                    enableLoudnessEnhancer(audioSessionId);
                }
            } else {
                releaseLoudnessEnhancer();
            }
        } catch (Exception e) {
            DebugLogger.error("RBAKitchenSink", "ExoPlayer setVolumeBoostEnabled failed enabled=" + enabled, e);
        }
    }

    public void start() {
        try {
            player.setPlayWhenReady(/* playWhenReady */ true);
            commandStack.add("start");
        } catch (IllegalStateException e) {
            ErrorReporter.report(new StringBuilder("ISE during start(), playstate is: ").append(service.getPlaybackState()), getCommandStackContents(), e);
        }
    }

    /**
     * Restarts the timer from zero on each call; nothing is posted when the timeout is zero or
     * less.
     */
    public void startBufferingTimeout() {
        DebugLogger.debug("RBAKitchenSink", "starting buffering timeout timer");
        cancelBufferingTimeout();
        if (bufferingTimeoutMillis > 0) {
            timeoutHandler.postDelayed(bufferingTimeoutRunnable, bufferingTimeoutMillis);
        }
    }

    /**
     * Re-posts itself on every run, so the loop lasts from construction until release clears
     * timeoutHandler; exceptions are caught so the next run is still posted.
     */
    public final void updateLoudnessEnhancer() {
        try {
            if (loudnessEnhancer != null && loudnessEnhancer.getEnabled()) {
                DebugLogger.debug("RBAKitchenSink", "reinit loudness enhancer");
                loudnessEnhancer.setEnabled(false);
                loudnessEnhancer.setEnabled(true);
            }
        } catch (Exception e) {
            DebugLogger.error("RBAKitchenSink", "ExoPlayer updateLoudnessEnhancer failed", e);
        }
        timeoutHandler.postDelayed(() -> updateLoudnessEnhancer(), 15 * 60 * 1000);
    }

    public void cancelBufferingTimeout() {
        timeoutHandler.removeCallbacks(bufferingTimeoutRunnable);
    }

    /**
     * Clears every callback on delayHandler, not only the buffering update.
     */
    public final void cancelDelayedTasks() {
        delayHandler.removeCallbacksAndMessages(null);
    }

    public final Runnable bufferingTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Buffering took longer than the timeout; notify the listener.
            if (timeoutListener != null) {
                timeoutListener.onTimeout();
            }
        }
    };

    /**
     * Wraps the shared HTTP factory in a DefaultDataSource factory so file and content URIs load
     * locally and http URIs use the HTTP settings. Constant-bitrate seeking lets files without a
     * seek index seek by a byte offset estimated from the bitrate. The error policy sets a minimum
     * retry count of 10.
     */
    public final ProgressiveMediaSource.Factory createMediaSourceFactory(boolean useCache) {
        DataSource.Factory httpFactory = new DefaultDataSource.Factory(context, httpFactoryBuilder);

        DataSource.Factory upstream = httpFactory;

        if (useCache) {
            // Remote sources are read through the disk cache.
            upstream = new CacheDataSource.Factory().setCache(diskCache).
                    setUpstreamDataSourceFactory(httpFactory);
        }

        ProgressiveMediaSource.Factory sourceFactory = new ProgressiveMediaSource.Factory(upstream, new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true));
        // A 404 returns C.TIME_UNSET, so it is not retried. Every other error uses the superclass
        // result.
        sourceFactory.setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(10) {
            @Override
            public long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
                IOException exception = loadErrorInfo.exception;
                if (exception instanceof HttpDataSource.InvalidResponseCodeException) {
                    int statusCode = ((HttpDataSource.InvalidResponseCodeException) exception).responseCode;

                    // Don't retry 404 errors
                    if (statusCode == 404)
                        return C.TIME_UNSET; // No retry

                }
                return super.getRetryDelayMsFor(loadErrorInfo);
            }
        });

        return sourceFactory;
    }

    public final String getCommandStackContents() {
        return " Command stack contents: " + getRecentCommands();
    }

    /**
     * Returns -1 when there is no service, when the player reports a negative position or when it
     * is in an illegal state.
     */
    public long getCurrentPosition() {
        if (service == null) {
            return -1;
        }
        try {
            long result = player.getCurrentPosition();
            commandStack.add("getCurrentPosition");
            if (result < 0) {
                return -1;
            }
            return result;
        } catch (IllegalStateException e) {
            DebugLogger.debug("RBAKitchenSink", "ISE during getCurrentPosition(), playstate is: " + service.getPlaybackState() + getCommandStackContents() + " on object " + service);
            return -1;
        }
    }

    /**
     * May return C.TIME_UNSET while the duration is unknown; an illegal state is reported and
     * gives 0.
     */
    public long getDuration() {
        try {
            long result = player.getDuration();
            commandStack.add("getDuration");
            return result;
        } catch (IllegalStateException e) {
            ErrorReporter.report(new StringBuilder("ISE during getDuration(), playstate is: ").append(service.getPlaybackState()), getCommandStackContents(), e);
            return 0;
        }
    }

    /**
     * Returns "None" when nothing has been recorded.
     */
    public String getLastCommand() {
        if (commandStack.size() == 0) {
            return "None";
        }

        return commandStack.get(commandStack.size() - 1);
    }

    /**
     * Records the call before reading; on failure it reports and returns null.
     */
    public final PlaybackParameters getPlaybackParams() {
        try {
            commandStack.add("getPlaybackParams");
            return player.getPlaybackParameters();
        } catch (Exception e) {
            ErrorReporter.report(new StringBuilder("ISE at getPlaybackParams, playstate is: ").append(service.getPlaybackState()), getCommandStackContents(), e);
            return null;
        }
    }

    public float getPlaybackSpeed() {
        return getPlaybackParams().speed;
    }

    /**
     * Returns 0 when there is no video format, as with audio-only media.
     */
    public int getVideoWidth() {
        androidx.media3.common.Format format = player.getVideoFormat();
        if (format != null) {
            return format.width;
        }
        return 0;
    }

    public int getVideoHeight() {
        androidx.media3.common.Format format = player.getVideoFormat();
        if (format != null) {
            return format.height;
        }
        return 0;
    }

}
