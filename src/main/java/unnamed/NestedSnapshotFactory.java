/*
 * Builds a BaseSnapshot when invoked with the invalid-id set, giving each one the next id from
 * SnapshotStore and the captured read and write observers.
 */
package unnamed;

public final class NestedSnapshotFactory implements ObjectFunction {
    public final ObjectFunction writeObserver;
    public final ObjectFunction readObserver;

    public NestedSnapshotFactory(ObjectFunction readObserver, ObjectFunction writeObserver) {
        this.readObserver = readObserver;
        this.writeObserver = writeObserver;
    }

    public final BaseSnapshot createSnapshot(InvalidSnapshotIds invalid) {
        long nextSnapshotId;
        // Reads and increments under the store lock so ids stay unique: counter 12 gives this
        // snapshot 12 and leaves 13 for the next caller.
        synchronized (SnapshotStore.getLock()) {
            nextSnapshotId = SnapshotStore.getNextSnapshotId();
            SnapshotStore.setNextSnapshotId(SnapshotStore.getNextSnapshotId() + 1L);
        }
        ObjectFunction read = readObserver;
        ObjectFunction write = writeObserver;
        return new BaseSnapshot(nextSnapshotId, invalid, read, write);
    }

    @Override
    public Object invoke(Object o) {
        return createSnapshot((InvalidSnapshotIds) o);
    }
}
