/*
 * Starts and ends app sessions stored in a SessionRepository and keeps the running session in
 * memory. saveSession creates a start task once. The task passes through the exception handler
 * onto the session executor and, under APMPlugin.lock, inserts the session only if none is
 * current; it then stores it as current and pending, fires the first-session callback and trims
 * old sessions. setActiveSessionId ends the current session by storing its duration and the given
 * id on the executor, and clears the current reference and the start task so that a later
 * saveSession can start again. Most other calls pass straight to the repository.
 */
package unnamed;

import ai.belmetor.apm.APMPlugin;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.internal.utils.stability.execution.Executable;
import ai.belmetor.library.internal.utils.stability.handler.exception.ExceptionHandler;
import ai.belmetor.library.model.common.Session;

import java.util.List;
import java.util.concurrent.Executor;

public class SessionManager implements SessionStore {
    public final SessionStateListener stateListener;
    public final ConfigStore configuration;
    public final SessionRepository repository;
    public final ExceptionHandler exceptionHandler;
    public final ErrorLogger2 sessionLogger;
    public final Executor executor;

    /**
     * currentSession holds the running session, is read through getLastSession and is cleared when
     * a session ends. pendingSession is read through getCurrentSession and is set at start but not
     * cleared here.
     */
    public volatile ApmSession currentSession;
    public volatile ApmSession pendingSession;

    /**
     * Set from the first saveSession until setActiveSessionId clears it; while set, further
     * saveSession calls start nothing.
     */
    public Runnable startRunnable;

    public SessionManager(ConfigStore sdkConfigurations,
                          SessionStateListener v3SessionStateListener,
                          SessionRepository repository,
                          ExceptionHandler exceptionHandler,
                          ErrorLogger2 sessionLogger) {
        this.configuration = sdkConfigurations;
        this.stateListener = v3SessionStateListener;
        this.repository = repository;
        this.exceptionHandler = exceptionHandler;
        this.sessionLogger = sessionLogger;
        // Session inserts and updates run on this executor, while recordEvent uses a separate
        // background executor.
        this.executor = LogManager.getSessionExecutor();
    }

    @Override
    public void saveSession(Session session) {
        // A start needs sessions enabled, no current session and no start task; a second call made
        // before the first task finishes finds startRunnable set and returns.
        if (configuration.isSessionsEnabled()) {
            if (getLastSession() == null) {
                if (startRunnable == null) {
                    startRunnable = createStartRunnable(session);
                    if (configuration.isSessionsEnabled()) {
                        // run passes the work through the exception handler to the session
                        // executor, so the insert can happen after saveSession returns.
                        startRunnable.run();
                    }
                }
            }
        }
    }

    @Override
    public void setActiveSessionId(final int sessionId) {
        exceptionHandler.execute(new Executable() {
            @Override
            public void execute() {
                // Clearing the start task first lets a later saveSession start again, even when no
                // session was running.
                startRunnable = null;
                final ApmSession lastSession = getLastSession();

                if (lastSession != null) {
                    long startNanoTime = lastSession.getStartNanoTime();
                    long endNanoTime = System.nanoTime();
                    // Microseconds from nanoseconds: a 2,500,000 ns run gives a duration of 2500.
                    long duration = (endNanoTime - startNanoTime) / 1000;
                    // Copies the running session's fields, adds the computed duration and passes
                    // sessionId and -1 as the last two arguments.
                    final ApmSession endedSession = new ApmSession(
                            lastSession.getId(),
                            lastSession.getCoreSessionId(),
                            lastSession.getOs(),
                            lastSession.getAppVersion(),
                            lastSession.getUuid(),
                            duration,
                            lastSession.getStartTimestampMicros(),
                            lastSession.getStartNanoTime(),
                            lastSession.getVersion(),
                            sessionId,
                            -1);

                    // The in-memory reference is cleared at once, while the repository update runs
                    // later on the executor, so getLastSession returns null before the ended row
                    // is stored.
                    assignCurrentSession(null);
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            repository.update(endedSession);
                        }
                    });
                    sessionLogger.info("Ending session #" + endedSession.getId());
                } else {
                    sessionLogger.warn("Attempted to end session without calling start");
                }

                // Runs whether or not a session was ended, refreshing the V3 session flag from the
                // core setting.
                configuration.setV3SessionEnabled(InstabugCore.isV3SessionEnabled());
            }
        });
    }

    @Override
    public List filterSessions(List sessions) {
        return repository.filter(sessions);
    }

    @Override
    public void recordEvent(final String uuid, final long activeTime, final int eventType) {
        LogManager.getBackgroundExecutor2()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        repository.recordEvent(uuid, activeTime, eventType);
                    }
                });
    }

    @Override
    public List getSessions() {
        return repository.getAll();
    }

    @Override
    public ApmSession getEntry(String sessionId) {
        return repository.findById(sessionId);
    }

    @Override
    public void trimSessions(List sessions, int count) {
        repository.trim(sessions, count);
    }

    @Override
    public void deleteSessionById(int sessionId) {
        repository.delete(sessionId);
    }

    @Override
    public void deleteSessions(List sessions) {
       repository.delete(sessions);
    }

    @Override
    public String getStoredValue(String sessionId) {
        // Returns the id of the session the repository finds for sessionId, or null when the
        // argument is null or nothing matches.
        if (sessionId != null) {
            ApmSession session = repository.lookup(sessionId);
            if (session != null) {
                return session.getId();
            }
        }
        return null;
    }

    @Override
    public String getCurrentSessionId() {
        ApmSession session = currentSession;
        return session != null ? session.getCoreSessionId() : null;
    }

    public void onSessionStart(ApmSession session) {
        if ("1".equals(session.getId())) {
            if (stateListener != null) {
                stateListener.onFirstSessionStarted();
            }
        }
    }

    /**
     * The start runs in three nested steps: this runnable enters the exception handler,
     * StartSessionExecutable moves the work onto the session executor, and StartSessionTask does
     * the insert. Each step holds the one before it to reach the manager and the session.
     */
    private static final class SessionStartRunnable implements Runnable {

        private final Session session;
        private final SessionManager manager;

        SessionStartRunnable(SessionManager manager, Session session) {
            this.manager = manager;
            this.session = session;
        }

        @Override
        public void run() {
            manager.exceptionHandler.execute(new StartSessionExecutable(this));
        }

        private static final class StartSessionExecutable implements Executable {

            private final SessionStartRunnable runnable;

            StartSessionExecutable(SessionStartRunnable runnable) {
                this.runnable = runnable;
            }

            @Override
            public void execute() {
                runnable.manager.executor.execute(new StartSessionTask(this));
            }

            private static final class StartSessionTask implements Runnable {

                private final StartSessionExecutable executable;

                StartSessionTask(StartSessionExecutable executable) {
                    this.executable = executable;
                }

                @Override
                public void run() {
                    // The plugin-wide lock makes the null check and the insert one step for every
                    // start that takes the same lock.
                    synchronized (APMPlugin.lock) {
                        SessionManager manager = executable.runnable.manager;
                        ApmSession lastSession = manager.getLastSession();

                        // Checked again because another start may have finished after saveSession
                        // looked.
                        if (lastSession == null) {
                            ApmSession session = manager.repository.insert(executable.runnable.session);

                            manager.assignCurrentSession(session);
                            manager.assignPendingSession(session);

                            // The current reference is read again rather than using the insert
                            // result, so a null insert result skips the callbacks.
                            ApmSession pendingSession = manager.getLastSession();
                            if (pendingSession != null) {
                                manager.onSessionStart(pendingSession);
                                manager.flushSessionTelemetry();
                                SessionListenerHelper.notifyNewSession(pendingSession, manager.repository.lookup(pendingSession.getId()));
                            }
                        } else {
                            manager.sessionLogger.warn("Attempted to start session while another session is already running. Skipping..");
                        }
                    }
                }
            }
        }
    }

    public void flushSessionTelemetry() {
        // Trimming runs only with a listener and the store-limit setting on; the listener hears
        // only when deleteExpired removed at least one row.
        if (stateListener != null && configuration != null && configuration.isSessionStoreLimitEnabled()) {
            int storeLimit = configuration.getSessionStoreLimit();
            int deletedRows = repository.deleteExpired(storeLimit);
            if (deletedRows > 0) {
                stateListener.onSessionsDropped(deletedRows);
            }
        }
    }

    public final synchronized void assignPendingSession(ApmSession session) {
        pendingSession = session;
    }

    public final synchronized void assignCurrentSession(ApmSession session) {
        currentSession = session;
    }

    /**
     * Returns currentSession, the running session; getCurrentSession below returns pendingSession.
     */
    @Override
    public synchronized ApmSession getLastSession() {
        return currentSession;
    }

    @Override
    public synchronized ApmSession getCurrentSession() {
        return pendingSession;
    }

    /**
     * Each call makes a new task bound to this manager and session; saveSession keeps it in
     * startRunnable.
     */
    public final Runnable createStartRunnable(Session session) {
        return new SessionStartRunnable(this, session);
    }
}
