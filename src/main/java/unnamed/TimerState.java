package unnamed;

/**
 * Read and write access to sync scheduling state: enablement, pause, sync times and retry delay.
 */
public interface TimerState {

    boolean isEnabled();

    boolean isSyncing();

    long getNextSyncTime();

    long getLastSyncTime();

    long getRetryDelay();

    void setPaused(boolean paused);

    void setNextSyncTime(long nextSyncTime);

    void setLastSyncTime(long notebookLastSyncMillis);

    void setRetryDelay(long retryDelayMillis);

    boolean isPaused();

    void setSyncEnabled(boolean syncEnabled);

}
