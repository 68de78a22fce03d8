/*
 * Builds the SessionLogController behind getSessionLogController from the shared monitoring store
 * and configurations; because MonitoringHandlerFactory reads this controller, building the monitor
 * builds it first.
 */
package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.sessionreplay.monitoring.SessionLogController;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class SessionLogControllerFactory extends Lambda implements Function0 {
    public static final SessionLogControllerFactory instance = new SessionLogControllerFactory();

    public SessionLogControllerFactory() {
        super(0);
    }

    @Override
    public final SessionLogController invoke() {
        SessionReplayDependencies sessionReplayDependencies = SessionReplayDependencies.instance;
        // Going through the singleton's getters initializes the store and configurations lazies
        // here if nothing has read them yet.
        return new SessionLogController(sessionReplayDependencies.getMonitoringDataStore(), sessionReplayDependencies.getConfigurations());
    }
}
