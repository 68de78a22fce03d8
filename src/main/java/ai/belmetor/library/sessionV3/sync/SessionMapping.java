package ai.belmetor.library.sessionV3.sync;

import ai.belmetor.library.model.v3Session.SessionBundle;

import java.util.List;

/**
 * Turns session maps into the bundle that is sent for sync.
 */
public interface SessionMapping {
    /**
     * Marks the keys as per-session, so they are never hoisted into the common map.
     */
    void removeKeys(Iterable keys);

    SessionBundle mapSessions(List sessions);
}
