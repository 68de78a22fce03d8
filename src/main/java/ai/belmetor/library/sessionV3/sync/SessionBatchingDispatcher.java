/*
 * Runs batching filters off the caller's thread: submitFilter queues the filter on a shared
 * executor, and the queued task syncs sessions and starts the network job only while the v3
 * session feature is enabled. The executor, syncer, configuration checker and network job are each
 * resolved lazily from the service locator on first use and then cached.
 */
package ai.belmetor.library.sessionV3.sync;

import ai.belmetor.library.InstabugNetworkJob;
import ai.belmetor.library.sessionV3.configurations.SessionConfigurationChecker;

import java.util.concurrent.Executor;
import kotlin.Lazy;
import kotlin.LazyKt;


public final class SessionBatchingDispatcher implements SessionBatchingSubmitter {

    public static final SessionBatchingDispatcher instance = new SessionBatchingDispatcher();

    private static final Lazy networkJob = LazyKt.lazy(NetworkJobProvider.INSTANCE);
    private final InstabugNetworkJob getNetworkJob() {
        return (InstabugNetworkJob) networkJob.getValue();
    }
    private static final Lazy executor = LazyKt.lazy(ExecutorProvider.INSTANCE);
    private final Executor getExecutor() {
        return (Executor) executor.getValue();
    }
    private static final Lazy syncer = LazyKt.lazy(SyncerProvider.INSTANCE);
    private static final Lazy configurations = LazyKt.lazy(ConfigurationsProvider.INSTANCE);
    private final SessionConfigurationChecker getConfigurations() {
        return (SessionConfigurationChecker) configurations.getValue();
    }
    private final SessionBatchingSyncer getSyncer() {
        return (SessionBatchingSyncer) syncer.getValue();
    }

    private static void runFilterIfEnabled(SessionBatchingFilter filter) {
        SessionBatchingDispatcher dispatcher;
        // The flag is read on the executor thread when the task runs, so a filter submitted while
        // enabled is dropped if the feature is off by then.
        if (((dispatcher = SessionBatchingDispatcher.instance).getConfigurations().isV3SessionEnabled())) {
            dispatcher.getSyncer().syncFilteredSessions(filter);
            dispatcher.getNetworkJob().start();
        }
    }

    @Override
    public void submitFilter(final SessionBatchingFilter filter) {
        getExecutor().execute(() -> {
         runFilterIfEnabled(filter);
        });
    }

    private SessionBatchingDispatcher() {
    }
}
