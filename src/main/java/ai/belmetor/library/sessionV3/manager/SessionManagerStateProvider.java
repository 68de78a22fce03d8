package ai.belmetor.library.sessionV3.manager;

import ai.belmetor.library.model.v3Session.IBGSession;

/**
 * Read-only view of the v3 session manager's state.
 */
public interface SessionManagerStateProvider {
    IBGSession getCurrentSession();

    boolean isSessionRunning();
}
