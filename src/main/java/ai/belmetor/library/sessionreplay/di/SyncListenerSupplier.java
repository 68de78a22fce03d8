/*
 * Reads the static sync listener from SessionReplayDependencies on every invoke, so the result
 * follows the latest setSessionSyncListener call and can be null.
 */
package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.SessionSyncListener;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class SyncListenerSupplier extends Lambda implements Function0 {
    public static final SyncListenerSupplier instance = new SyncListenerSupplier();

    public SyncListenerSupplier() {
        super(0);
    }

    @Override
    public final SessionSyncListener invoke() {
        return SessionReplayDependencies.getSyncListener();
    }
}
