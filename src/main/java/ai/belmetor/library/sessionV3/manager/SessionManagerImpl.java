package ai.belmetor.library.sessionV3.manager;

import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventPublisher;
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent;
import ai.belmetor.library.model.common.Session;
import ai.belmetor.library.model.v3Session.SessionState2;
import ai.belmetor.library.util.threading.PoolProvider;
import kotlin.jvm.internal.Intrinsics;


final public class SessionManagerImpl implements SessionStateManager {
    public final static SessionManagerImpl INSTANCE = new SessionManagerImpl();
    /**
     * Static and volatile. setState writes it and getSession reads it, both under the INSTANCE
     * lock.
     */
    private static volatile SessionState2 currentState = null;

    private SessionManagerImpl() {
    }

    @Override
    public Session getSession() {
        synchronized (this) {
            SessionState2 state = currentState;
            // Any state other than WithSession, including null before the first setState, yields
            // no session.
            if (state instanceof SessionState2.WithSession) {
                return ((SessionState2.WithSession) state).getSession();
            }
            return null;
        }
    }

    private final static void applyStateAsync(final SessionState2 state) {
        INSTANCE.applyState(state);
    }

    private final void postSessionStarted(Session session) {
        IBGCoreEventPublisher.post(new IBGSdkCoreEvent.V3Session.V3SessionStarted(session));
    }

    private final void postSessionFinished() {
        IBGCoreEventPublisher.post(IBGSdkCoreEvent.V3Session.V3SessionFinished.INSTANCE);
    }

    private final void applyState(SessionState2 state) {
        if (state instanceof SessionState2.WithSession) {
            final Session session = ((SessionState2.WithSession) state).getSession();
            postSessionStarted(session);
        } else if (Intrinsics.areEqual(state, SessionState2.None.INSTANCE)) {
            postSessionFinished();
        }
    }

    @Override
    public void setState(SessionState2 state) {
        synchronized (this) {
            currentState = state;
        }
        // Events run on the ordered "V3-Event" IO queue, so started and finished posts keep
        // setState order without blocking the caller. Each task posts the state captured here, not
        // whatever is current when it runs.
        PoolProvider.postOrderedIOTask("V3-Event", () -> SessionManagerImpl.applyStateAsync(state));
    }
}
