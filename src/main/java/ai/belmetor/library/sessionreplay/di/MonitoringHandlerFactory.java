/*
 * Assembles the SRMonitor that getMonitoringHandler returns. Its inputs are the shared ordered
 * executor, log controller, monitoring store and configurations, the screenshot analytics event
 * bus, a new monitoring directory factory and a new garbage collector.
 */
package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.sessionV3.di.SessionServiceLocator;
import ai.belmetor.library.sessionreplay.monitoring.SessionGarbageCollector;
import ai.belmetor.library.sessionreplay.monitoring.SRMonitor;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class MonitoringHandlerFactory extends Lambda implements Function0 {
    public static final MonitoringHandlerFactory instance = new MonitoringHandlerFactory();

    public MonitoringHandlerFactory() {
        super(0);
    }

    @Override
    public final SRMonitor invoke() {
        SessionReplayDependencies sessionReplayDependencies = SessionReplayDependencies.instance;
        // The garbage collector pairs the v3 session cache manager with the same monitoring store
        // the monitor receives, so both work on one store object.
        SessionGarbageCollector garbageCollector = new SessionGarbageCollector(SessionServiceLocator.getSessionCacheManager(), sessionReplayDependencies.getMonitoringDataStore());
        // Building the monitor also triggers the log controller and monitoring store lazies; the
        // log controller itself reads the store, yet the store is built only once and then reused.
        return new SRMonitor(CoreServiceLocator.getOrderedExecutor(), sessionReplayDependencies.getSessionLogController(), sessionReplayDependencies.getMonitoringDataStore(), SessionReplayDependencies.getMonitoringDirectoryFactory(sessionReplayDependencies), CoreServiceLocator.getScreenshotsAnalyticsEventBus(), sessionReplayDependencies.getConfigurations(), garbageCollector);
    }
}
