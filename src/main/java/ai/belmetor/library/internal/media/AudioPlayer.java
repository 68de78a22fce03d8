package ai.belmetor.library.internal.media;

import ai.belmetor.library.util.BelmetorSDKLogger;

import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

/** Plays one chat audio message at a time; the listener of a path hears when its playback stops. */
public class AudioPlayer {
    private final Map<String, OnStopListener> stopListeners = new HashMap<>();
    private MediaPlayer mediaPlayer;
    private String playingPath;

    public abstract static class OnStopListener {
        private final String path;

        public OnStopListener(String path) {
            this.path = path;
        }

        public abstract void onStop();
    }

    public void addOnStopListener(OnStopListener listener) {
        stopListeners.put(listener.path, listener);
    }

    // Starting another path stops the one playing first.
    public void start(String path) {
        stop();
        mediaPlayer = new MediaPlayer();
        playingPath = path;
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.setOnCompletionListener(player -> stop());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Can't play " + path + ": " + e.getMessage());
            stop();
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    private void stop() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.release();
        mediaPlayer = null;
        OnStopListener listener = stopListeners.get(playingPath);
        playingPath = null;
        if (listener != null) {
            listener.onStop();
        }
    }
}
