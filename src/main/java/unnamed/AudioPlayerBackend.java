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
     * startPositionMs is where playback begins in the new source.
     */
    void setSource(Stoppable source, long startPositionMs);

    void startPlaying(boolean startPaused, long positionMs);

    void seekTo(long positionMS);

    void setVolume(float leftChannel);

    void setVolumeBoost(boolean enabled);

    void setListener(PlayerListener listener);

    void setErrorListener(RangeMatcher listener);

    void setSpeed(float speed);

    String getUrl();

    boolean isReady();

    boolean isCasting();

    boolean isLoading();

    void setTrimSilence(boolean enabled);

    void setDataSource(PlayerCallbacks dataSource);
}
