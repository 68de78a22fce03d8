package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.SessionSyncListener;

import unnamed.LambdaBase;
import unnamed.Producer;

final class SyncListenerSupplier extends LambdaBase implements Producer {
    public static final SyncListenerSupplier instance = new SyncListenerSupplier();

    public SyncListenerSupplier() {
        super(0);
    }

    /**
     * Reads the listener set via setSessionSyncListener on each invoke. Returns null if none has
     * been set.
     */
    @Override
    public final SessionSyncListener invoke() {
        return SessionReplayDependencies.getSyncListener();
    }
}
