package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.sessionreplay.monitoring.SessionLogController;

import unnamed.LambdaBase;
import unnamed.Producer;

final class MonitoringGatewayFactory extends LambdaBase implements Producer {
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
