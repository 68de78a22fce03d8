/*
 * Holds a session key and count fixed at construction; running it passes both unchanged to
 * UserCacheManager.updateSessionCount.
 */
package ai.belmetor.library.internal.orchestrator;

import ai.belmetor.library.internal.storage.cache.user.UserCacheManager;

/**
 * Session-count update action invoked from the orchestrator pipeline.
 */
public class SessionCountUpdateAction implements Action {

    /**
     * Both values are captured once, so running the same action again repeats the same update.
     */
    private final String sessionKey;
    private final int sessionCount;

    public SessionCountUpdateAction(String sessionKey, int sessionCount) {
        this.sessionKey = sessionKey;
        this.sessionCount = sessionCount;
    }

    @Override
    public void run() {
        UserCacheManager.updateSessionCount(sessionKey, sessionCount);
    }

}
