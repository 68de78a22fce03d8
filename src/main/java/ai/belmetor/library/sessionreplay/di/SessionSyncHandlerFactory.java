package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.sessionreplay.LogWriterImpl;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class SessionSyncHandlerFactory extends Lambda implements Function0 {
    public static final SessionSyncHandlerFactory instance = new SessionSyncHandlerFactory();

    public SessionSyncHandlerFactory() {
        super(0);
    }

    /**
     * Shares the ordered executor, directory provider, storage limiter and monitor with the
     * screenshot writer, so both writers queue on one executor.
     */
    @Override
    public final LogWriterImpl invoke() {
        SessionReplayDependencies sessionReplayDependencies = SessionReplayDependencies.instance;
        return new LogWriterImpl(CoreServiceLocator.getOrderedExecutor(), sessionReplayDependencies.getStorageHandler(), sessionReplayDependencies.getStorageLimitsController(), SessionReplayDependencies.getMonitoringHandler());
    }
}
