/*
 * Exposes SessionManager's running session through the state-provider interface while holding no
 * state of its own.
 */
package ai.belmetor.library.sessionV3.manager;

import ai.belmetor.library.model.v3Session.IBGSession;

/**
 * Reads the state straight from SessionManager on every call.
 */
public final class SessionManagerStateProviderImpl implements SessionManagerStateProvider {
    public static final SessionManagerStateProviderImpl INSTANCE = new SessionManagerStateProviderImpl();

    private SessionManagerStateProviderImpl() {
    }

    @Override
    public IBGSession getCurrentSession() {
        return SessionManager.currentSession();
    }

    @Override
    public boolean isSessionRunning() {
        // Running means a non-null current session, so this turns false as soon as finishSession
        // clears it.
        return SessionManager.currentSession() != null;
    }
}
