/*
 * Keeps the current V3 session state and announces each new state on the core event bus. setState
 * stores the state under the instance lock, then queues an IO task under the key "V3-Event". That
 * task publishes V3SessionStarted with the session for a WithSession state, or V3SessionFinished
 * for None. getSession reads the same state under that lock.
 */
package ai.belmetor.library.sessionV3.manager;

import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventPublisher;
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent;
import ai.belmetor.library.model.common.Session;
import ai.belmetor.library.model.v3Session.V3SessionState;
import ai.belmetor.library.util.threading.PoolProvider;
import kotlin.jvm.internal.Intrinsics;


final public class SessionManagerImpl implements SessionStateManager {
    public final static SessionManagerImpl INSTANCE = new SessionManagerImpl();
    /**
     * Null until the first setState, and while null, getSession returns null.
     */
    private static volatile V3SessionState currentState = null;

    private SessionManagerImpl() {
    }

    @Override
    public Session getSession() {
        synchronized (this) {
            V3SessionState state = currentState;
            if (state instanceof V3SessionState.WithSession) {
                return ((V3SessionState.WithSession) state).getSession();
            }
            return null;
        }
    }

    private final static void applyStateAsync(final V3SessionState state) {
        INSTANCE.applyState(state);
    }

    private final void postSessionStarted(Session session) {
        IBGCoreEventPublisher.post(new IBGSdkCoreEvent.V3Session.V3SessionStarted(session));
    }

    private final void postSessionFinished() {
        IBGCoreEventPublisher.post(IBGSdkCoreEvent.V3Session.V3SessionFinished.INSTANCE);
    }

    private final void applyState(V3SessionState state) {
        if (state instanceof V3SessionState.WithSession) {
            final Session session = ((V3SessionState.WithSession) state).getSession();
            postSessionStarted(session);
        } else if (Intrinsics.areEqual(state, V3SessionState.None.INSTANCE)) {
            postSessionFinished();
        }
    }

    @Override
    public void setState(V3SessionState state) {
        synchronized (this) {
            currentState = state;
        }
        // The lambda captures the argument and not currentState, so each queued task publishes the
        // state it was given even if a later call has already replaced it.
        PoolProvider.postOrderedIOTask("V3-Event", () -> SessionManagerImpl.applyStateAsync(state));
    }
}
