package ai.belmetor.library.sessionV3.sync;

import ai.belmetor.library.sessionV3.di.SessionServiceLocator;

import unnamed.LambdaBase;
import unnamed.Producer;

/**
 * Lazy producer of the syncer that the dispatcher hands each submitted filter to.
 */
final class SyncerProvider extends LambdaBase implements Producer {

    public static final SyncerProvider INSTANCE = new SyncerProvider();

    public SyncerProvider() {
        super(0);
    }

    @Override
    public final SessionBatchingSyncer invoke() {
        return SessionServiceLocator.getSyncManager();
    }
}
