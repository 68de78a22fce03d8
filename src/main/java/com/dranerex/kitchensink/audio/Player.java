/*
 * Declares the playback controller contract. An implementation exposes and sets a PlaybackState
 * and holds the current Track, position and speed factor. It also receives callbacks from an
 * AudioPlayerBackend on connect, disconnect and error, as well as seek, audio focus and Cast
 * session events.
 */
package com.dranerex.kitchensink.audio;

import com.google.android.gms.cast.framework.CastSession;

import java.util.List;

import unnamed.AudioPlayerBackend;

/**
 * A class that knows how to play audio, either locally or on a Google Cast device.
 */
public interface Player {
    /**
     * Seven states; callers set one directly through setPlayState, or together with a backend
     * through setPlayerAndState.
     */
    enum PlaybackState {IDLE, PLAYING, PAUSED, ERROR, BUFFERING, UNKNOWN, WARMING_UP }

    /**
     * A transport action, where NONE stands for no action.
     */
    enum TransportCommand {
        NONE,
        PLAY,
        PAUSE,
        STOP
    }
    boolean isPlayingOrPaused();
    PlaybackState getPlaybackState();

    boolean isPlaying();

    Track getCurrentTrack();

    void onChaptersLoaded(List<Track> chapters);

    void refreshMediaMetadata();

    void onSeekStarted();

    void moveToForegroundIfNeeded();

    void onAudioFocusLost();

    void onSeekCompleted();

    void pause();

    /**
     * errorType and errorCode are the failing player's what and extra codes.
     */
    boolean onPlayerError(AudioPlayerBackend player, int errorType, int errorCode);

    void onPlayerConnected(AudioPlayerBackend player, boolean alreadyPlaying);

    void setPlayerAndState(AudioPlayerBackend player, PlaybackState state);

    void onCastSessionChanged(CastSession session);

    void onPlayerDisconnected(AudioPlayerBackend player);

    float getSpeedFactor();

    void setSpeedFactor(float speedFactor);

    void requestMoveToBackground(boolean withNotification);

    void forceResume();

    void setPlayState(final PlaybackState state);

    void setProgressTracking(boolean enabled);

    long getPosition();

    boolean isCasting();

    void setCurrentTrack(Track currentTrack);

    AudioPlayerBackend getAudioPlayer();

    boolean isPlayingOrBufferingToPlay();
}
