package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.sessionreplay.LogWriterImpl;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class LogWriterFactory extends Lambda implements Function0 {
    public static final LogWriterFactory instance = new LogWriterFactory();

    public LogWriterFactory() {
        super(0);
    }

    /**
     * Shares the ordered executor, directory provider, storage limiter and monitor with the
     * screenshot writer, so both writers queue on one executor.
     */
    @Override
    public final LogWriterImpl invoke() {
        SessionReplayDependencies sessionReplayDependencies = SessionReplayDependencies.instance;
        return new LogWriterImpl(CoreServiceLocator.getOrderedExecutor(), sessionReplayDependencies.getDirectoryProvider(), sessionReplayDependencies.getStorageLimitsController(), SessionReplayDependencies.getMonitoringHandler());
    }
}
