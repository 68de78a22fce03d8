package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.sessionreplay.LogWriterImpl;

import unnamed.LambdaBase;
import unnamed.Producer;

final class SessionSyncHandlerFactory extends LambdaBase implements Producer {
    public static final SessionSyncHandlerFactory instance = new SessionSyncHandlerFactory();

    public SessionSyncHandlerFactory() {
        super(0);
    }

    /**
     * Shares the ordered executor, directory provider, storage limiter and log controller with the
     * screenshot writer, so both writers queue on one executor.
     */
    @Override
    public final LogWriterImpl invoke() {
        SessionReplayDependencies sessionReplayDependencies = SessionReplayDependencies.instance;
        return new LogWriterImpl(CoreServiceLocator.getOrderedExecutor(), sessionReplayDependencies.getStorageHandler(), sessionReplayDependencies.getSessionSyncDataProvider(), sessionReplayDependencies.getMonitoringGateway());
    }
}
