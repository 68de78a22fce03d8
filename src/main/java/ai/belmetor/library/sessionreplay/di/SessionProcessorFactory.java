package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.sessionreplay.ScreenshotWriterImpl;

import unnamed.LambdaBase;
import unnamed.Producer;

final class SessionProcessorFactory extends LambdaBase implements Producer {
    public static final SessionProcessorFactory instance = new SessionProcessorFactory();

    public SessionProcessorFactory() {
        super(0);
    }

    /**
     * Depends on the log writer, so building it first also builds the log writer, directory
     * provider, storage limiter and log controller.
     */
    @Override
    public final ScreenshotWriterImpl invoke() {
        SessionReplayDependencies sessionReplayDependencies = SessionReplayDependencies.instance;
        return new ScreenshotWriterImpl(sessionReplayDependencies.getSessionSyncHandler(), sessionReplayDependencies.getStorageHandler(), CoreServiceLocator.getOrderedExecutor(), sessionReplayDependencies.getSessionSyncDataProvider(), sessionReplayDependencies.getMonitoringGateway());
    }
}
