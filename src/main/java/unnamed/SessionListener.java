/*
 * Is told the old and the new session when the session changes.
 */
package unnamed;

import ai.belmetor.library.model.common.Session;

public interface SessionListener {
    void onSessionChanged(Session oldSession, Session newSession);
}
