/*
 * Gathers the session replay delegate's collaborators behind the provider interface. The
 * constructor reads SessionReplayDependencies.instance and CoreServiceLocator once and keeps what
 * they return in final fields, so those getters return the same objects for this provider's whole
 * life. The other getters ask the locators again on each call, so they see whatever the locators
 * hold at that moment.
 */
package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.core.eventbus.V3SessionSyncResultEventBus;
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.sessionV3.di.SessionServiceLocator;
import ai.belmetor.library.sessionreplay.CompositeFileOperation;
import ai.belmetor.library.sessionreplay.FrameListener;
import ai.belmetor.library.sessionreplay.SessionCache;
import ai.belmetor.library.sessionreplay.SessionEvaluator;
import ai.belmetor.library.sessionreplay.SessionReplayDependencyProvider;
import ai.belmetor.library.sessionreplay.SessionReplayDirectoryProvider;
import ai.belmetor.library.sessionreplay.SessionReplaySyncJob;
import ai.belmetor.library.sessionreplay.StorageLimitsController;
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations;
import ai.belmetor.library.sessionreplay.monitoring.MonitoringHandler;
import ai.belmetor.library.sessionreplay.recorder.ScreenshotCaptureControl;
import ai.belmetor.library.util.threading.OrderedExecutorService;
import ai.belmetor.library.visualusersteps.ReproCapturingProxy;

/**
 * Bundle of dependencies handed to SessionReplayDelegate. Most values are captured once in the
 * constructor. The sync event bus, capture control, repro proxy, monitoring handler and session
 * evaluator are looked up on every call.
 */
public final class SessionReplayDependencyProviderImpl implements SessionReplayDependencyProvider {

    private final CompositeFileOperation fileOperation;
    private final SessionReplaySyncJob sessionSyncJob;
    /**
     * Comes from the same getDirectoryProvider accessor whose result the sync job receives.
     */
    private final SessionReplayDirectoryProvider directoryProvider;
    private final StorageLimitsController storageLimitsController;
    /**
     * Taken from CoreServiceLocator, not from SessionReplayDependencies, and read only once, at
     * construction.
     */
    private final OrderedExecutorService executor;
    /**
     * Comes from the same getDbStorage accessor whose result the sync job receives, so the cache
     * handed out here and the job's storage come from one source.
     */
    private final SessionCache sessionCache;
    /**
     * Comes from the same getConfigurations accessor whose result the sync job receives.
     */
    private final SessionReplayConfigurations replayConfigurations;
    /**
     * The frame listener handed out is whatever getListenerRegistry returned when this provider
     * was built.
     */
    private final FrameListener frameListener;

    public SessionReplayDependencyProviderImpl() {
        // This file operation belongs to this delegate alone; each delegate gets its own.
        fileOperation = new CompositeFileOperation(null, null, 3, null);

        // Reads the singleton once into a local, so every field below comes from the same
        // dependencies instance.
        SessionReplayDependencies dependencies = SessionReplayDependencies.instance;
        // The sync job is new for each delegate but shares the network manager, cache, directory
        // provider and configurations singletons.
        sessionSyncJob = new SessionReplaySyncJob(dependencies.getNetworkManager(), dependencies.getDbStorage(), dependencies.getDirectoryProvider(), dependencies.getConfigurations());
        directoryProvider = dependencies.getDirectoryProvider();
        storageLimitsController = dependencies.getStorageLimitsController();
        executor = CoreServiceLocator.getOrderedExecutor();
        sessionCache = dependencies.getDbStorage();
        replayConfigurations = dependencies.getConfigurations();
        frameListener = dependencies.getListenerRegistry();
    }

    @Override
    public SessionReplayConfigurations getConfigurations() {
        return replayConfigurations;
    }

    @Override
    public SessionReplayDirectoryProvider getDirectoryProvider() {
        return directoryProvider;
    }

    @Override
    public FrameListener getFrameListener() {
        return frameListener;
    }

    @Override
    public V3SessionSyncResultEventBus getSyncResultEventBus() {
        // Looked up on each call, so callers get the bus the session locator holds now rather than
        // one fixed at construction.
        return SessionServiceLocator.INSTANCE.getSessionSyncResultEventBus();
    }

    /**
     * Returns a new recorder on every call, so a caller needing one recorder must keep the result.
     */
    @Override
    public ScreenshotCaptureControl getScreenshotCaptureControl() {
        return SessionReplayDependencies.instance.createSessionRecorder$sessionreplay_release();
    }

    @Override
    public ReproCapturingProxy getReproCapturingProxy() {
        // Asked of CoreServiceLocator on each call, not kept in a field.
        return CoreServiceLocator.getReproCompositeProxy();
    }

    @Override
    public OrderedExecutorService getOrderedExecutor() {
        return executor;
    }

    @Override
    public MonitoringHandler getMonitoringHandler() {
        // Looked up through a static accessor on each call, not kept in a field.
        return SessionReplayDependencies.getMonitoringHandler();
    }

    @Override
    public SessionEvaluator getSessionEvaluator() {
        // The evaluator is the platform session replay object of the shared dependencies, and it
        // is fetched again on each call.
        return SessionReplayDependencies.instance.getPlatformSessionReplay();
    }

    @Override
    public SessionCache getSessionCache() {
        return sessionCache;
    }

    @Override
    public StorageLimitsController getStorageLimitsController() {
        return storageLimitsController;
    }

    @Override
    public CompositeFileOperation getFileOperation() {
        // Unlike the recorder, this returns the same instance on every call.
        return fileOperation;
    }

    @Override
    public SessionReplaySyncJob getSessionSyncJob() {
        // Returns the one sync job built in the constructor, so repeated calls never make another.
        return sessionSyncJob;
    }

}
