/*
 * Builds the MonitoringDataStore returned by getMonitoringDataStore, which the session log
 * controller, the session data controller holder, the garbage collector and the monitor all read.
 */
package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.sessionreplay.monitoring.MonitoringDataStore;
import ai.belmetor.library.util.DelayedDispatcher;
import ai.belmetor.library.util.threading.PoolProvider;

import java.util.Objects;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class MonitoringDataStoreFactory extends Lambda implements Function0 {
    public static final MonitoringDataStoreFactory instance = new MonitoringDataStoreFactory();

    public MonitoringDataStoreFactory() {
        super(0);
    }

    @Override
    public final MonitoringDataStore invoke() {
        SessionReplayDependencies sessionReplayDependencies = SessionReplayDependencies.instance;
        // The store gets the ordered executor, a DelayedDispatcher on the pool's scheduled
        // executor and a new monitoring directory factory. If the scheduled executor is null,
        // requireNonNull throws NullPointerException; the lazy then stays unset, and the next
        // access runs this again.
        return new MonitoringDataStore(SessionReplayDependencies.getOrderedExecutor(sessionReplayDependencies), new DelayedDispatcher(Objects.requireNonNull(PoolProvider.getInstance().getScheduledExecutor())), SessionReplayDependencies.getMonitoringDirectoryFactory(sessionReplayDependencies));
    }
}
