package ai.belmetor.library.sessionreplay;

/**
 * Looks at the sessions recorded so far and decides which of their replays get synced.
 */
public interface SessionEvaluator {
    void evaluateSessions();
}
