package unnamed;

import kotlin.collections.CollectionsKt;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Triple;

/**
 * The session lifecycle surface: owns the running session entry, foreground/background
 * transitions, the heartbeat ticker, rotation, recovery of sessions left running and the
 * shutdown finalization.
 *
 * <p>Every read-modify-write of {@link #currentSession} and {@link #foreground} happens under
 * {@link #lock}. Each heartbeat tick is posted onto {@link #taskRunner} as one unit of work.
 */
public final class SessionSurface implements SessionHost {
    public static final Companion Companion = new Companion(null);

    // -- immutable deps (set at construction) --
    public final SessionRecordStore store;
    /**
     * Monotonic time drives durations and anchors; wall time drives session start times and ids.
     */
    public final Clock2 sessionClock;
    public final SessionStore3 tracker;
    public final Scheduler2 dispatcher;
    public final TaskDispatcher2 taskRunner;
    public final TimeSource timeSource;
    public final int sessionType;
    public final Logger3 logger;
    public final Diagnostics3 tracer;

    // -- mutable session lifecycle state --
    /** Current session entry; null when no session is running. Owned by {@link #lock}. */
    public volatile TimedEntry currentSession;
    /** True only while the app is in foreground. Written under {@link #lock}. */
    public volatile boolean foreground;
    /** Heartbeat ticker. */
    public final TickScheduler tickScheduler;

    /** Guards {@link #currentSession} and {@link #foreground}. */
    public final Object lock = new Object();

    /** Set once by {@link #shutdown()}; checked first by the lifecycle entry points and every
     *  {@link #onHeartbeat()}, so a tick still queued after shutdown does nothing. */
    public final AtomicBoolean shutdownFlag = new AtomicBoolean(false);

    /**
     * @param store           session store, also used for restart recovery
     * @param sessionClock    wall + monotonic clock
     * @param tracker         shared {@link SessionStore3} tracker
     * @param dispatcher      ticker-registration dispatcher
     * @param taskRunner      data-queue task dispatcher that runs every heartbeat
     * @param timeSource      source of the heartbeat intervals
     * @param sessionType     session type passed to new sessions
     * @param logger          logger
     * @param tracer          trace section provider
     */
    public SessionSurface(
            SessionRecordStore store,
            Clock2 sessionClock,
            SessionStore3 tracker,
            Scheduler2 dispatcher,
            TaskDispatcher2 taskRunner,
            TimeSource timeSource,
            int sessionType,
            Logger3 logger,
            Diagnostics3 tracer
    ) {
        this.store = store;
        this.sessionClock = sessionClock;
        this.tracker = tracker;
        this.dispatcher = dispatcher;
        this.taskRunner = taskRunner;
        this.timeSource = timeSource;
        this.sessionType = sessionType;
        this.logger = logger;
        this.tracer = tracer;
        // The ticker is built on the same dispatcher passed in, and every re-arm below goes
        // through it.
        this.tickScheduler = new TickScheduler(dispatcher);
    }

    // -------------------- Accessors --------------------

    public static final SessionStore3 trackerOf(SessionSurface surface) {
        return surface.tracker;
    }

    /**
     * Used by PendingRotation.commit so its tracker and store updates take this same lock.
     */
    public static final Object lockOf(SessionSurface surface) {
        return surface.lock;
    }

    public static final SessionRecordStore storeOf(SessionSurface surface) {
        return surface.store;
    }

    /** Returns the tracker's current session. */
    @Override
    public Session3 current() {
        return tracker.current();
    }

    // -------------------- Recovery --------------------

    /** Splits the persisted sessions into ended ones and the one left running (hanging). */
    @Override
    public RecoveryResult recoverSessions() {
        TraceSection tr = tracer.beginSection("phx-session-recovery-load");
        try {
            Iterable<TimedEntry> sessions = store.getEntries();
            // Sessions without an end cause were still running; the rest already ended.
            List<TimedEntry> recovered = new ArrayList<TimedEntry>();
            TimedEntry hanging = null;

            // The store's entries are walked twice, once per split, so the iterable must be
            // re-iterable.
            List<TimedEntry> preCrashRunning = new ArrayList<TimedEntry>();
            for (TimedEntry s : sessions) {
                if (s.getEndCause() == EndCause.NONE) preCrashRunning.add(s);
            }
            for (TimedEntry s : sessions) {
                if (s.getEndCause() != EndCause.NONE) recovered.add(s);
            }

            if (preCrashRunning.isEmpty()) {
                // No session was left running.
                hanging = null;
            } else if (preCrashRunning.size() == 1) {
                // Exactly one running session becomes the hanging one as is.
                hanging = preCrashRunning.get(0);
            } else {
                // Ascending start time, so the last element is the most recently started running
                // session.
                List<TimedEntry> sorted = CollectionsKt.sortedWith(
                        preCrashRunning, new StartTimeComparator());
                // Two running sessions are tolerated without a warning; three or more are logged.
                if (preCrashRunning.size() > 2) {
                    Log2.warn(logger, "LCQ-Core", "session",
                            "recover: " + preCrashRunning.size() + " RUNNING — cascading prior "
                                    + "crashes (Decision #14 single-process scope)");
                }
                int i = 0;
                for (TimedEntry s : CollectionsKt.dropLast(sorted, 1)) {
                    TimedEntry next = sorted.get(i + 1);
                    long dur = MathUtil.max(next.getStartTime() - s.getStartTime(), 0L);
                    // Every running session except the last sorted one is closed here with cause
                    // NORMAL and joins the ended list.
                    recovered.add(TimedEntry.copy$default(
                            s,
                            null,
                            0,
                            0L,
                            0L,
                            dur,
                            0L,
                            false,
                            EndCause.NORMAL,
                            111,
                            null
                    ));
                    i++;
                }
                // Only the latest-started running session survives as hanging.
                hanging = CollectionsKt.last(sorted);
            }

            Log2.info(logger, "LCQ-Core", "session",
                    "recover: " + recovered.size() + " ended, hanging=" + (hanging != null));
            return new RecoveryResult(recovered, hanging);
        } finally {
            tr.end();
        }
    }

    /** Adopts a ghost session as the current, backgrounded session. */
    @Override
    public void adoptGhostSession(GhostSession session) {
        TraceSection tr = tracer.beginSection("phx-session-adopt");
        try {
            // The adopted entry starts without an end time, unstitched and with no end cause.
            TimedEntry recoveredPrimary = new TimedEntry(
                    new Session3(session.getSession().getId(), session.getSession().getOwnerId(), null),
                    session.getSessionType(),
                    session.getStartTimeMicros(),
                    session.getAnchorTimeMicros(),
                    5_000_000L,
                    -1L,
                    false,
                    EndCause.NONE
            );
            // The current entry, the foreground flag, the store and the tracker change together
            // under the lock, so no lifecycle call sees them half-updated.
            synchronized (lock) {
                currentSession = recoveredPrimary;
                // An adopted session starts backgrounded; the next onForegroundEntered promotes
                // it.
                foreground = false;
                store.addEntry(recoveredPrimary);
                tracker.setCurrent(session.getSession());
            }
            // Runs outside the lock. The end time is -1, so scheduleNext uses the elapsed
            // interval, the same one set on background entry.
            scheduleNext(recoveredPrimary);
            Log2.debug(logger, "LCQ-Core", "session",
                    "adopted ghost session: " + session.getSession().getId());
        } finally {
            tr.end();
        }
    }

    /** Removes a session from the store. */
    @Override
    public void removeSession(String sessionId) {
        store.remove(sessionId);
    }

    // -------------------- Foreground --------------------

    /**
     * Called when the app enters foreground. Promotes the current session; stitching is
     * evaluated via {@link StitchPolicy} when the session has no end time yet.
     */
    @Override
    public void onForegroundEntered(long timestampMicros) {
        // Lifecycle transitions must run on the data lane, the same lane heartbeats are posted to.
        DataLane.assertOn("SessionSurface.onForegroundEntered");
        if (shutdownFlag.get()) return;
        TimedEntry promoted;
        synchronized (lock) {
            TimedEntry s = currentSession;
            // No running session, or already in foreground: nothing changes and the ticker is not
            // re-armed.
            if (s == null) return;
            if (foreground) return;
            foreground = true;
            // An end time of -1 means the session was never promoted, so stitching is decided now
            // from the background timestamp saved by onBackgroundEntered; later promotions keep
            // the earlier decision.
            boolean needsStitchCheck = (s.getEndTime() == -1L);
            boolean shouldStitch = needsStitchCheck
                    ? StitchPolicy.DEFAULT.shouldStitch(timestampMicros, store.getTimestamp(), timeSource)
                    : s.isStitched();
            // The first promotion fixes the end time at this timestamp; later ones leave it
            // unchanged.
            long freshEndTime = needsStitchCheck ? timestampMicros : s.getEndTime();
            promoted = TimedEntry.copy$default(
                    s,
                    null,
                    0,
                    0L,
                    0L,
                    timestampMicros - s.getStartTime(),
                    freshEndTime,
                    shouldStitch,
                    null,
                    143,
                    null
            );
            currentSession = promoted;
            store.removeEntry(promoted);
        }
        // Micros to millis, for example 30_000_000 micros give a 30_000 ms delay.
        long delayMs = timeSource.getNowMicros() / 1_000L;
        // A zero or negative interval stops the ticker instead of scheduling it.
        if (delayMs > 0L) {
            tickScheduler.schedule(MathUtil.max(delayMs, 1L), new ScheduleTickRefB(this));
        } else {
            tickScheduler.cancel();
        }
        Log2.debug(logger, "LCQ-Core", "session",
                "foreground promotion " + promoted.getSession().getId()
                        + " stitched=" + promoted.isStitched());
    }

    // -------------------- Background --------------------

    /**
     * Called when the app enters background. Stores the timestamp for the next stitching
     * decision and re-arms the heartbeat with the background interval.
     */
    @Override
    public void onBackgroundEntered(long timestampMicros) {
        DataLane.assertOn("SessionSurface.onBackgroundEntered");
        if (shutdownFlag.get()) return;
        String sessionId;
        synchronized (lock) {
            // Without a running session, or when already backgrounded, the stored timestamp stays
            // as it was.
            if (currentSession == null) return;
            if (!foreground) return;
            foreground = false;
            // Read back by the next onForegroundEntered to decide stitching.
            store.setTimestamp(timestampMicros);
            TimedEntry _s = currentSession;
            Session3 session;
            sessionId = _s != null && (session = _s.getSession()) != null ? session.getId() : null;
        }
        // Background uses the elapsed interval; foreground uses the now interval.
        long delayMs = timeSource.getElapsedMicros() / 1_000L;
        if (delayMs > 0L) {
            tickScheduler.schedule(MathUtil.max(delayMs, 1L), new ScheduleTickRefA(this));
        } else {
            tickScheduler.cancel();
        }
        Log2.info(logger, "LCQ-Core", "session",
                "background entered " + sessionId + " at tsMicros=" + timestampMicros);
    }

    // -------------------- Heartbeat onto the data lane --------------------

    /** Ticker callback: posts the heartbeat onto the data lane as one unit of work. */
    private void scheduleTick() {
        SessionSurface self = this;
        // The tick is not run on the ticker's thread; it is queued so onHeartbeat runs as one task
        // on the runner.
        taskRunner.post(() -> runTick(self));
    }

    /**
     * Static bridge called by the ScheduleTickRef classes, since scheduleTick is private.
     */
    public static final void runScheduleTick(SessionSurface surface) {
        surface.scheduleTick();
    }

    public static final void runTick(SessionSurface surface) {
        surface.onHeartbeat();
    }

    /**
     * One heartbeat pulse: updates the current session's duration from the monotonic clock.
     * A session without an end time stops accruing at 2 minutes and the ticker is cancelled.
     * No-op when no session is running.
     */
    public final void onHeartbeat() {
        // Covers ticks that were already queued when shutdown ran.
        if (shutdownFlag.get()) return;
        synchronized (lock) {
            TimedEntry session = currentSession;
            if (session == null) return;

            // Clamped at zero, so an anchor later than the clock reading gives 0, not a negative
            // duration.
            long activeMicros = Durations.nonNegative(
                    sessionClock.getMonotonicMicros() - session.getAnchorTime()
            );

            // 120_000_000 micros = 2 minutes
            if (session.getEndTime() == -1L && activeMicros >= 120_000_000L) {
                // Once capped, later ticks do not rewrite the entry or the store.
                if (session.getDuration() != 120_000_000L) {
                    currentSession = TimedEntry.copy$default(
                            session,
                            null,
                            0,
                            0L,
                            0L,
                            120_000_000L,
                            0L,
                            false,
                            null,
                            239,
                            null
                    );
                    store.removeEntry(currentSession);
                }
                // No further pulses until a foreground, background, rotate or adopt call re-arms
                // the ticker.
                tickScheduler.cancel();
                Log2.debug(logger, "LCQ-Core", "session",
                        "background heartbeat capped at 2m — duration frozen for "
                                + session.getSession().getId());
                return;
            }

            // Below the cap the duration follows the monotonic clock, for example anchor
            // 10_000_000 and now 70_000_000 give 60_000_000 micros.
            currentSession = TimedEntry.copy$default(
                    session,
                    null,
                    0,
                    0L,
                    0L,
                    activeMicros,
                    0L,
                    false,
                    null,
                    239,
                    null
            );
            store.removeEntry(currentSession);
        }
    }

    // -------------------- Rotation --------------------

    /**
     * Two-stage rotation. The prior session is closed with reason Normal and a new session
     * opens at the current wall-clock instant with a fresh monotonic anchor.
     *
     * <p>{@link PendingRotation#commit()} publishes the new session to the tracker and removes
     * the prior one from the store.
     */
    @Override
    public RotationHandle rotate() {
        DataLane.assertOn("SessionSurface.rotate");
        TraceSection tr = tracer.beginSection("phx-session-rotate");
        try {
            Triple rotationOut;
            synchronized (lock) {
                TimedEntry current = currentSession;
                // Callers must have a running session; rotating an empty surface throws.
                if (current == null) {
                    throw new IllegalStateException("rotate with no running session");
                }

                Clock2 clock = sessionClock;
                // The prior session's duration is its monotonic time since its anchor, clamped at
                // zero.
                TimedEntry archivedPrevious = TimedEntry.copy$default(
                        current,
                        null,
                        0,
                        0L,
                        0L,
                        Durations.nonNegative(clock.getMonotonicMicros() - current.getAnchorTime()),
                        0L,
                        false,
                        EndCause.NORMAL,
                        111,
                        null
                );
                // New session id derived from the wall-clock instant.
                long wallMicros = clock.getWallMicros();
                // The wall instant is read once, so the new id and the new start time agree.
                Session3 nextSession = new Session3(
                        SessionIds.INSTANCE.generate(wallMicros),
                        current.getSession().getOwnerId(),
                        null
                );
                TimedEntry nextPrimary = new TimedEntry(
                        nextSession,
                        sessionType,
                        wallMicros,
                        sessionClock.getMonotonicMicros(),
                        5_000_000L,
                        -1L,
                        false,
                        EndCause.NONE
                );

                store.addEntry(nextPrimary);
                store.removeEntry(archivedPrevious);
                currentSession = nextPrimary;
                // The new session starts backgrounded, with no end time, so its first foreground
                // entry runs the stitch check.
                foreground = false;
                // The values are carried out of the lock so scheduling and logging run without
                // holding it.
                rotationOut = new Triple(archivedPrevious, current.getSession().getId(), nextSession);
            }
            TimedEntry archivedPrevious = (TimedEntry) rotationOut.getFirst();
            String previousId = (String) rotationOut.getSecond();
            Session3 next = (Session3) rotationOut.getThird();
            // Re-arm the heartbeat for the new session.
            long delayMs = timeSource.getElapsedMicros() / 1_000L;
            if (delayMs > 0L) {
                tickScheduler.schedule(MathUtil.max(delayMs, 1L), new ScheduleTickRefD(this));
            } else {
                tickScheduler.cancel();
            }
            Log2.debug(logger, "LCQ-Core", "session",
                    "rotated " + previousId + " → " + next.getId());
            // The tracker still reports the previous session until the caller commits the handle.
            return new PendingRotation(archivedPrevious, this, next, previousId);
        } finally {
            tr.end();
        }
    }

    // -------------------- Teardown --------------------

    /**
     * Called on app shutdown. Finalizes the current session with reason Normal in the store
     * so it can be recovered, then clears the current session.
     */
    @Override
    public void shutdown() {
        // Seal first so a tick already enqueued does nothing after the final persist below.
        if (!shutdownFlag.compareAndSet(false, true)) return;
        // The ticker is cancelled before the lock is taken; any tick already queued is stopped by
        // the flag.
        tickScheduler.cancel();
        synchronized (lock) {
            TimedEntry s = currentSession;
            if (s != null) {
                long elapsed = Durations.nonNegative(
                        sessionClock.getMonotonicMicros() - s.getAnchorTime()
                );
                // The timestamp is written only for a session that has been promoted, that is one
                // with an end time.
                if (s.getEndTime() != -1L) {
                    store.setTimestamp(sessionClock.getWallMicros());
                }
                // The entry is finalized with cause NORMAL and its monotonic duration before the
                // in-memory state is cleared.
                store.removeEntry(TimedEntry.copy$default(
                        s,
                        null,
                        0,
                        0L,
                        0L,
                        elapsed,
                        0L,
                        false,
                        EndCause.NORMAL,
                        111,
                        null
                ));
            }
            currentSession = null;
            foreground = false;
            // The tracker is cleared under the same lock as the current entry.
            tracker.setCurrent(null);
        }
        Log2.debug(logger, "LCQ-Core", "session",
                "shutdown — session finalized on disk for recovery");
    }

    // -------------------- Internals --------------------

    /**
     * Re-arms the heartbeat for {@code session}: the foreground interval when the session has
     * an end time, the background interval otherwise.
     */
    public final void scheduleNext(TimedEntry session) {
        long delayMs;
        // A promoted session uses the now interval; a session with no end time uses the elapsed
        // interval.
        if (session.getEndTime() != -1L) {
            delayMs = timeSource.getNowMicros() / 1_000L;
        } else {
            delayMs = timeSource.getElapsedMicros() / 1_000L;
        }
        // Unlike the lifecycle paths, a non-positive interval leaves any existing ticker
        // untouched.
        if (delayMs <= 0L) {
            return;
        }
        // Reschedule, not schedule, so an earlier pending tick is replaced.
        tickScheduler.reschedule(MathUtil.max(delayMs, 1L), new ScheduleTickRefF(this));
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
