package ai.belmetor.library.sessionV3.manager;

import ai.belmetor.library.model.common.Session;
import ai.belmetor.library.model.v3Session.SessionState2;

/**
 * Holds the v3 session state and announces its changes to the core.
 */
public interface SessionStateManager {
    Session getSession();

    void setState(SessionState2 state);
}
