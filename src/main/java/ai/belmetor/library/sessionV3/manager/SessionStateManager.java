package ai.belmetor.library.sessionV3.manager;

import ai.belmetor.library.model.common.Session;
import ai.belmetor.library.model.v3Session.V3SessionState;

/**
 * Holds the v3 session state and announces its changes to the core.
 */
public interface SessionStateManager {
    Session getSession();

    void setState(V3SessionState state);
}
