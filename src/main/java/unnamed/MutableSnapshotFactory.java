/*
 * Builds a ReadObservingSnapshot when invoked with the invalid-id set, giving each snapshot the
 * next id from SnapshotStore and the captured read observer.
 */
package unnamed;

public final class MutableSnapshotFactory implements ObjectFunction {
    public final ObjectFunction readObserver;

    public MutableSnapshotFactory(ObjectFunction readObserver) {
        this.readObserver = readObserver;
    }

    public final ReadObservingSnapshot createSnapshot(InvalidSnapshotIds invalid) {
        long nextSnapshotId;
        // Reads and bumps the counter under the store lock so two threads never get the same id:
        // counter 7 gives this snapshot 7 and leaves 8.
        synchronized (SnapshotStore.getLock()) {
            nextSnapshotId = SnapshotStore.getNextSnapshotId();
            SnapshotStore.setNextSnapshotId(SnapshotStore.getNextSnapshotId() + 1L);
        }
        ObjectFunction read = readObserver;
        return new ReadObservingSnapshot(nextSnapshotId, invalid, read);
    }

    @Override
    public Object invoke(Object o) {
        return createSnapshot((InvalidSnapshotIds) o);
    }
}
