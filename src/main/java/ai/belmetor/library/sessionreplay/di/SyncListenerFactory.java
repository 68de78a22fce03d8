/*
 * Builds the TimeoutSessionSyncListener held by syncListenerProvider from the pool's IO executor,
 * the shared configurations, a timeout value of 10 and SyncListenerSupplier.
 */
package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.sessionreplay.TimeoutSessionSyncListener;
import ai.belmetor.library.util.threading.PoolProvider;

import java.util.Objects;
import java.util.concurrent.ExecutorService;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class SyncListenerFactory extends Lambda implements Function0 {
    public static final SyncListenerFactory instance = new SyncListenerFactory();

    public SyncListenerFactory() {
        super(0);
    }

    @Override
    public final TimeoutSessionSyncListener invoke() {
        // It receives the supplier rather than the current listener, so the listener can still be
        // reached after setSessionSyncListener runs; requireNonNull fails the build if the IO
        // executor is null.
        return new TimeoutSessionSyncListener((ExecutorService) Objects.requireNonNull(PoolProvider.getInstance().getIOExecutor()), SessionReplayDependencies.instance.getConfigurations(), 10L, SyncListenerSupplier.instance);
    }
}
