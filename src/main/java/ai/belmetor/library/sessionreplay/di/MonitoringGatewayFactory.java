package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.sessionreplay.monitoring.SessionLogController;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class MonitoringGatewayFactory extends Lambda implements Function0 {
    public static final MonitoringGatewayFactory instance = new MonitoringGatewayFactory();

    public MonitoringGatewayFactory() {
        super(0);
    }

    /**
     * The log controller reads and writes the shared monitoring data store, so spans and logs land
     * in one store instance.
     */
    @Override
    public final SessionLogController invoke() {
        SessionReplayDependencies sessionReplayDependencies = SessionReplayDependencies.instance;
        return new SessionLogController(sessionReplayDependencies.getMonitoringRunner(), sessionReplayDependencies.getConfigurations());
    }
}
