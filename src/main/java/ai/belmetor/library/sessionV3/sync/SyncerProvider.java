/*
 * Supplies the syncer for SessionBatchingDispatcher from SessionServiceLocator; the dispatcher's
 * Lazy calls it once and reuses that syncer for every later filter run.
 */
package ai.belmetor.library.sessionV3.sync;

import ai.belmetor.library.sessionV3.di.SessionServiceLocator;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class SyncerProvider extends Lambda implements Function0 {

    public static final SyncerProvider INSTANCE = new SyncerProvider();

    public SyncerProvider() {
        super(0);
    }

    @Override
    public final SessionBatchingSyncer invoke() {
        return SessionServiceLocator.getSyncManager();
    }
}
