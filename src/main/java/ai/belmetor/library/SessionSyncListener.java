package ai.belmetor.library;

import ai.belmetor.library.sessionreplay.model.SessionMetadata;

/**
 * Host app callback asked, once per session, whether a session's replay may be synced.
 */
public interface SessionSyncListener {
    /**
     * Returns true to sync the session, false to drop its replay.
     */
    boolean onSessionReadyToSync(SessionMetadata metadata);
}
