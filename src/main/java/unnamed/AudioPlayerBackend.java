package unnamed;

/**
 * Positions and durations are in milliseconds, as the parameter names state.
 */
public interface AudioPlayerBackend {

    void prepare();

    void pause();

    void resume();

    void reset();

    void release();

    long getCurrentPosition();

    long getDuration();

    void fadeOut(long durationMs);

    /**
     * The listener is stopped when buffering takes longer than timeoutMs.
     */
    void setTimeoutListener(TimeoutListener listener, long timeoutMs);

    void startPlaying(boolean startPaused, long positionMs);

    void seekTo(long positionMS);

    void setVolume(float volume);

    void setVolumeBoost(boolean enabled);

    void setErrorListener(PlayerErrorListener listener);

    void setInfoListener(PlayerInfoListener listener);

    void setSpeed(float speed);

    String getLastCommand();

    boolean isLiveStream();

    boolean isCasting();

    boolean isInitialized();

    void setTrimSilence(boolean enabled);

    void setCompletionListener(PlayerCompletionListener listener);
}
