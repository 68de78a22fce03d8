/*
 * Wraps a new SessionReplayDataController in a SessionDataControllerHolder for the
 * featureSessionHost lazy, which exposes it as a FeatureSessionDataControllerHost.
 */
package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.sessionreplay.monitoring.MonitoringJsonMapper;
import ai.belmetor.library.sessionreplay.monitoring.SessionDataControllerHolder;
import ai.belmetor.library.sessionreplay.monitoring.SessionReplayDataController;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class SessionDataControllerHolderFactory extends Lambda implements Function0 {
    public static final SessionDataControllerHolderFactory instance = new SessionDataControllerHolderFactory();

    public SessionDataControllerHolderFactory() {
        super(0);
    }

    @Override
    public final SessionDataControllerHolder invoke() {
        // The data controller reads the shared monitoring store, so it sees the same entries the
        // monitor and log controller work with, and gets its own new MonitoringJsonMapper.
        return new SessionDataControllerHolder(new SessionReplayDataController(SessionReplayDependencies.instance.getMonitoringDataStore(), new MonitoringJsonMapper()));
    }
}
