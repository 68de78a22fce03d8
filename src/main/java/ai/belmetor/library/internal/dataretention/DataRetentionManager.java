package ai.belmetor.library.internal.dataretention;

import ai.belmetor.library.internal.dataretention.core.DataRetentionTarget;
import ai.belmetor.library.internal.dataretention.core.Disposable;

import java.util.LinkedList;
import java.util.List;

/**
 * Collects the disposable entries of the given targets into one disposer.
 */
public final class DataRetentionManager {

    private DataRetentionManager() {
    }

    public static DataRetentionSession startSession() {
        return new DataRetentionSession();
    }

    public static final class DataRetentionSession {
        private final List<DataRetentionTarget> targets = new LinkedList<>();
        private Disposable disposer;

        public void addTarget(DataRetentionTarget target) {
            targets.add(target);
        }

        public DataRetentionSession build() {
            List<Disposable> entries = new LinkedList<>();
            for (DataRetentionTarget target : targets) {
                entries.addAll(target.collectEntries());
            }
            disposer = new Disposable.CompositeDisposable(entries);
            return this;
        }

        public Disposable getDisposer() {
            return disposer;
        }
    }
}
