package ai.belmetor.library.sessionreplay;

/**
 * Told when the session replay frame, the recording of the current session, changes state.
 */
public interface FrameListener {
    /**
     * @param changed true when a new frame started, false when it stopped.
     */
    void onFrameChanged(boolean changed);
}
