/*
 * Extends the platform MediaPlayer so most calls are recorded in commandStack and illegal-state
 * errors are swallowed, reported with the service state and recent commands, or rethrown with that
 * detail. It also carries a loudness enhancer on its own audio session and a buffering timeout.
 * prepareAsync starts the timer, stop cancels it, and the runnable calls the TimeoutListener set
 * by setTimeoutListener. release frees the player and the enhancer and sets released, after which
 * pause and reset do nothing.
 */
package com.dranerex.kitchensink.audio;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.DebugLogger;
import unnamed.ErrorReporter;
import unnamed.TimeoutListener;

/**
 * Subclass of MediaPlayer to catch exceptions thrown by the platform and report or re-raise
 * them with additional information, such as the current state of the service.
 */
public class SafeMediaPlayer extends MediaPlayer {

    public LoudnessEnhancer loudnessEnhancer;

    public final ArrayList<String> commandStack = new ArrayList<>();
    public String dataSource;
    public boolean released = false;
    public final Player service;
    public long bufferingTimeoutMillis;  // set by setTimeoutListener()
    /**
     * Created without a looper argument, so it binds to the constructing thread's looper, which
     * must exist; the timeout runs on that thread.
     */
    public final Handler handler = new Handler();
    public TimeoutListener timeoutListener; // set by setTimeoutListener()

    /**
     * Attaches the enhancer to this player's session with a 1000-millibel (10 dB) target and
     * leaves it disabled until setVolumeBoostEnabled(true); if the constructor throws, the field
     * stays null and boost calls do nothing.
     */
    public SafeMediaPlayer(Player service) {
        this.service = service;
        try {
            loudnessEnhancer = new LoudnessEnhancer(getAudioSessionId());
            loudnessEnhancer.setTargetGain(1000);
            loudnessEnhancer.setEnabled(false);
        } catch (Exception e) {
            DebugLogger.error("RBAKitchenSink", "MediaPlayer LoudnessEnhancer init failed", e);
        }
    }

    public void cancelBufferingTimeout() {
        handler.removeCallbacks(bufferingTimeoutRunnable);
    }

    public final String getCommandStackContents() {
        return " Command stack contents: " + getRecentCommands();
    }

    public String getLastCommand() {

        if (commandStack.isEmpty()) {
            return "None";
        }

        return commandStack.get(commandStack.size() - 1);
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * Last ten commands, newest first, joined with commas.
     */
    public final String getRecentCommands() {
        ArrayList<String> recentCommands = new ArrayList<>(commandStack.subList(Math.max(commandStack.size() - 10, 0), commandStack.size()));
        Collections.reverse(recentCommands);
        return TextUtils.join(",", recentCommands);
    }

    /**
     * Records the path for prepareAsync's error message and then prepares; the platform player
     * must already have a source from setDataSource.
     */
    public void setDataSourceAndPrepare(String path) {
        this.dataSource = path;
        prepareAsync();
    }

    /**
     * Returns -1 without a service, for a negative position or on an illegal state; unlike
     * getDuration it records nothing.
     */
    @Override
    public int getCurrentPosition() {
        if (service == null) {
            return -1;
        }
        try {
            int result = super.getCurrentPosition();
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
     * Reports an illegal state and returns 0.
     */
    @Override
    public int getDuration() {
        try {
            int result = super.getDuration();
            commandStack.add("getDuration");
            return result;
        } catch (IllegalStateException e) {
            ErrorReporter.report(new StringBuilder("ISE during getDuration(), playstate is: ").append(service.getPlaybackState()), getCommandStackContents(), e);
            return 0;
        }
    }


    /**
     * Reports any failure and returns null, so callers must check the result.
     */
    @Override
    public PlaybackParams getPlaybackParams() {
        try {
            commandStack.add("getPlaybackParams");
            return super.getPlaybackParams();
        } catch (Exception e) {
            ErrorReporter.report(new StringBuilder("ISE at getPlaybackParams, playstate is: ").append(service.getPlaybackState()), getCommandStackContents(), e);
            return null;
        }
    }

    /**
     * Calls the platform prepareAsync directly, skipping the timer and the recording done by the
     * override.
     */
    public final void prepareAsyncInternal() {
        super.prepareAsync();
    }

    public void setTimeoutListener(TimeoutListener timeoutListener, long timeoutMillis) {
        cancelBufferingTimeout();
        this.bufferingTimeoutMillis = timeoutMillis;
        this.timeoutListener = timeoutListener;
    }

    /**
     * Locks on this, the same monitor as reset, so it cannot run during a reset; an illegal state
     * reads as not playing.
     */
    @Override
    public boolean isPlaying() {
        synchronized (this) {
            try {
                return super.isPlaying();
            } catch (IllegalStateException e) {
                return false;
            }
        }
    }

    /**
     * Only toggles the existing enhancer; without one it does nothing.
     */
    public void setVolumeBoostEnabled(boolean enabled) {
        DebugLogger.debug("RBAKitchenSink", "MediaPlayer setVolumeBoostEnabled " + enabled);
        if (loudnessEnhancer != null) {
            try {
                loudnessEnhancer.setEnabled(enabled);
            } catch (Exception e) {
                DebugLogger.error("RBAKitchenSink", "MediaPlayer setVolumeBoostEnabled failed enabled=" + enabled, e);
            }
        }
    }

    /**
     * Restarts the timer; a timeout of zero or less posts nothing.
     */
    public void startBufferingTimeout() {
        cancelBufferingTimeout();
        DebugLogger.debug("RBAKitchenSink", "starting buffering timeout timer in (millis) from now: " + bufferingTimeoutMillis);
        if (bufferingTimeoutMillis > 0) {
            handler.postDelayed(bufferingTimeoutRunnable, bufferingTimeoutMillis);
        }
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

    @Override
    public void pause() {
        try {
            if (released) {
                return;
            }
            super.pause();
            commandStack.add("pause");
        } catch (IllegalStateException e) {
            ErrorReporter.report(new StringBuilder("ISE during pause, playstate is: ").append(service.getPlaybackState()), getCommandStackContents(), e);
        }
    }

    /**
     * Records before preparing, so a failing call still shows in the stack; exceptions pass
     * through.
     */
    @Override
    public void prepare() throws IOException {
        commandStack.add("prepare");
        super.prepare();
    }

    /**
     * Starts the timer before preparing, and rethrows an illegal state with the service state, the
     * source path and recent commands.
     */
    @Override
    public void prepareAsync() {
        startBufferingTimeout();
        try {
            commandStack.add("prepareAsync");
            prepareAsyncInternal();
        } catch (IllegalStateException e) {
            throw new IllegalStateException("ISE during prepareAsync(), playstate is: " + service.getPlaybackState() + ", from where is: " + dataSource + ", command stack: " + getCommandStackContents(), e);
        }
    }

    /**
     * Logs the calling stack, frees the player, then the enhancer, and only then sets released.
     */
    @Override
    public void release() {
        DebugLogger.logStackTrace("RBAKitchenSink");
        DebugLogger.debug("RBAKitchenSink", "SafeMediaPlayer released");
        super.release();
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
        }
        commandStack.add("release");
        released = true;
    }

    /**
     * Does nothing after release; an illegal state is rethrown with detail, unlike pause and
     * start, which only report it.
     */
    @Override
    public synchronized void reset() {
        try {
            if (released) {
                return;
            }
            super.reset();

            commandStack.add("reset");
        } catch (IllegalStateException e) {
            throw new IllegalStateException("ISE during reset, playstate is: " + service.getPlaybackState() + getCommandStackContents(), e);
        }
    }

    /**
     * An illegal state is ignored and the seek is not recorded.
     */
    @Override
    public void seekTo(int msec) {
        try {
            super.seekTo(msec);
            commandStack.add("seekTo");
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Records before the attempt, so a failed source still appears; any exception is rethrown as a
     * RuntimeException naming the path and state.
     */
    @Override
    public void setDataSource(String path) {
        try {
            commandStack.add("setDataSource");
            super.setDataSource(path);
        } catch (Exception e) {
            throw new java.lang.RuntimeException("Exception on setDataSource on: " + path + ", playstate is: " + service.getPlaybackState() + getCommandStackContents(), e);
        }
    }

    @Override
    public void setLooping(boolean looping) {
        super.setLooping(looping);
        commandStack.add("setLooping");
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        super.setVolume(leftVolume, rightVolume);
        commandStack.add("setVolume");
    }

    @Override
    public void start() {
        try {
            super.start();
            commandStack.add("start");
        } catch (IllegalStateException e) {
            ErrorReporter.report(new StringBuilder("ISE during start(), playstate is: ").append(service.getPlaybackState()), getCommandStackContents(), e);
        }
    }

    /**
     * Cancels the buffering timer first, so stopping during preparation does not fire a timeout
     * later.
     */
    @Override
    public void stop() {
        cancelBufferingTimeout();
        super.stop();
        commandStack.add("stop");
    }
}
