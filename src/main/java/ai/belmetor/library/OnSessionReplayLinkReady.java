package ai.belmetor.library;

/**
 * Receives the link to the current session's replay, or null when it could not be retrieved.
 */
public interface OnSessionReplayLinkReady {
    void onSessionReplayLinkReady(String link);
}
