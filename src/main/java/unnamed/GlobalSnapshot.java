/*
 * Represents the global snapshot, which cannot be applied or read and written through directly and
 * serves as the parent for new nested and mutable snapshots. Its write observer passes each
 * written object to every registered global write observer under the store lock. When a session is
 * current, taking a child snapshot first enters the session to obtain the observers to use. It
 * then creates the child and exits the session, handing back the map that the entry returned.
 */
package unnamed;

import java.util.List;
import java.util.Map;
import kotlin.Unit;

public final class GlobalSnapshot extends BaseSnapshot {
    public GlobalSnapshot(long snapshotId, InvalidSnapshotIds invalid) {
        // No read observer is passed, and notifyGlobalWriteObservers is the write observer, so
        // writes here reach the global observers.
        super(snapshotId, invalid, null, GlobalSnapshot::notifyGlobalWriteObservers);
    }

    @Override
    public ApplyOutcome apply() {
        // Always throws; the global snapshot only moves forward through advanceGlobalSnapshot.
        throw new IllegalStateException("Cannot apply the global snapshot directly. Call Snapshot.advanceGlobalSnapshot");
    }

    @Override
    public void dispose() {
        // Unregisters under the same store lock that the snapshot factories take when handing out
        // ids.
        synchronized (SnapshotStore.getLock()) {
            unregister();
            Unit unit = Unit.INSTANCE;
        }
    }

    @Override
    public void notifyChanges() {
        SnapshotStore.sendApplyNotifications();
    }

    @Override
    public void recordRead(AbstractSnapshot snapshot) {
        // Direct reads and writes on the global snapshot are disallowed, so both record methods
        // always throw.
        throwOnRead(snapshot);
    }

    @Override
    public void recordWrite(AbstractSnapshot snapshot) {
        throwOnWrite(snapshot);
    }

    @Override
    public BaseSnapshot takeNestedSnapshot(ObjectFunction readObserver, ObjectFunction writeObserver) {
        Map map;
        Session2 session2 = SnapshotSessions.getCurrentSession();
        if (session2 != null) {
            // Passes false here and true in takeMutableSnapshot; the returned pair holds the
            // possibly wrapped observers and a map that exitSession needs back.
            ValuePair enteredSession = SnapshotSessions.enterSession(session2, null, false, readObserver, writeObserver);
            ObserverPair enterSession = (ObserverPair) enteredSession.first();
            readObserver = enterSession.getReadObserver();
            writeObserver = enterSession.getWriteObserver();
            map = (Map) enteredSession.second();
        } else {
            map = null;
        }

        BaseSnapshot invoke = (BaseSnapshot) SnapshotStore.takeNewSnapshot(new NestedSnapshotFactory(readObserver, writeObserver));
        if (session2 != null) {
            // The session is exited only if it was entered, and exitSession receives the new
            // snapshot with the map from entry.
            SnapshotSessions.exitSession(session2, null, invoke, map);
        }
        return invoke;
    }

    @Override
    public AbstractSnapshot takeMutableSnapshot(ObjectFunction readObserver) {
        Map map;
        Session2 session2 = SnapshotSessions.getCurrentSession();
        if (session2 != null) {
            ValuePair enteredSession = SnapshotSessions.enterSession(session2, null, true, readObserver, null);
            ObserverPair enterSession = (ObserverPair) enteredSession.first();
            readObserver = enterSession.getReadObserver();
            // The session's write observer is fetched and dropped, since the mutable factory takes
            // only a read observer.
            enterSession.getWriteObserver();
            map = (Map) enteredSession.second();
        } else {
            map = null;
        }

        ReadObservingSnapshot invoke = (ReadObservingSnapshot) SnapshotStore.takeNewSnapshot(new MutableSnapshotFactory(readObserver));
        if (session2 != null) {
            SnapshotSessions.exitSession(session2, null, invoke, map);
        }
        return invoke;
    }

    public Void throwOnRead(AbstractSnapshot snapshot) {
        // Reports the disallowed access first, then throws, so the Void return is never reached.
        SnapshotPolicies.reportDisallowedAccess();
        throw new UnexpectedCallException();
    }

    public Void throwOnWrite(AbstractSnapshot snapshot) {
        SnapshotPolicies.reportDisallowedAccess();
        throw new UnexpectedCallException();
    }

    /**
     * Invokes each global write observer in list order with the written object, holding the store
     * lock for the whole loop; the size is read once before looping.
     */
    public static Unit notifyGlobalWriteObservers(Object it) {
        synchronized (SnapshotStore.getLock()) {
            List observers = SnapshotStore.getGlobalWriteObservers();
            int count = observers.size();
            for (int i = 0; i < count; i++) {
                ((ObjectFunction) observers.get(i)).invoke(it);
            }
        }
        return Unit.INSTANCE;
    }
}
