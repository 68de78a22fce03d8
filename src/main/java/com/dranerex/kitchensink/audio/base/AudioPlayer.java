/*
 * Declares the contract for an audio player: lifecycle calls (init, reset, release), transport
 * control (start, seek, pause, resume, speed), duration and position queries, and registration of
 * completion, info, error and timeout listeners, plus queries for the last command and whether
 * remote playback is active.
 */
package com.dranerex.kitchensink.audio.base;

import audio.AudioCompletionListener;
import audio.AudioErrorListener;
import audio.AudioInfoListener;
import audio.AudioTimeoutListener;

public interface AudioPlayer {

    int POSITION_UNKNOWN = -1;

    void init();

    boolean isMediaInitialized();

    void reset();

    void release();

    void setSpeed(float speed);

    int getDuration();

    int getCurrentPosition();

    /**
     * The start position is passed as a long, while seekTo takes an int in milliseconds.
     */
    void startPlaying(boolean immediate, long position);

    void seekTo(int positionMs);

    void resume();

    void pause();

    void setOnAudioCompletionListener(AudioCompletionListener listener);

    void setOnAudioInfoListener(AudioInfoListener listener);

    void setOnAudioErrorListener(AudioErrorListener listener);

    void setOnAudioTimeoutListener(AudioTimeoutListener listener, long delay);

    String getLastCommand();

    boolean isRemotePlaybackActive();
}
