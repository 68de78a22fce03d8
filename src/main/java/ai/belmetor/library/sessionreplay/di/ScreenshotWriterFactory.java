package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.sessionreplay.ScreenshotWriterImpl;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class ScreenshotWriterFactory extends Lambda implements Function0 {
    public static final ScreenshotWriterFactory instance = new ScreenshotWriterFactory();

    public ScreenshotWriterFactory() {
        super(0);
    }

    /**
     * Depends on the log writer, so building it first also builds the log writer, directory
     * provider, storage limiter and monitor.
     */
    @Override
    public final ScreenshotWriterImpl invoke() {
        SessionReplayDependencies sessionReplayDependencies = SessionReplayDependencies.instance;
        return new ScreenshotWriterImpl(sessionReplayDependencies.getLogWriter(), sessionReplayDependencies.getDirectoryProvider(), CoreServiceLocator.getOrderedExecutor(), sessionReplayDependencies.getStorageLimitsController(), SessionReplayDependencies.getMonitoringHandler());
    }
}
