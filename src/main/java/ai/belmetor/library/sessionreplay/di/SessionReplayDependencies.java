/*
 * Session-replay service locator: each shared component lives in a static Kotlin Lazy whose
 * factory object builds it on first getValue. The factories read other components back through
 * this singleton, so the first call to one getter can build a whole chain; getScreenshotWriter,
 * for example, also builds the log writer, directory provider, storage limiter, monitor, log
 * controller and monitoring store. Lazy's default synchronized mode runs each initializer at most
 * once; an initializer that throws leaves the value unset, to be retried on the next access.
 * Methods named create build a new object per call, while getters return the lazily held shared
 * ones.
 */
package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.SessionSyncListener;
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.logscollection.LogsCollector;
import ai.belmetor.library.map.Mapper;
import ai.belmetor.library.networkinterception.NetworkInterception;
import ai.belmetor.library.networkinterception.dispatch.NetworkLogReceiver;
import ai.belmetor.library.networkv2.INetworkManager;
import ai.belmetor.library.sessionV3.di.SessionServiceLocator;
import ai.belmetor.library.sessionV3.providers.FeatureSessionDataControllerHost;
import ai.belmetor.library.sessionreplay.CachedBitmapProcessor;
import ai.belmetor.library.sessionreplay.DuplicateFrameSanitizer;
import ai.belmetor.library.sessionreplay.ListenerRegistryContract;
import ai.belmetor.library.sessionreplay.LogWriterImpl;
import ai.belmetor.library.sessionreplay.ScreenshotWriter;
import ai.belmetor.library.sessionreplay.SessionCache;
import ai.belmetor.library.sessionreplay.SessionEvaluator;
import ai.belmetor.library.sessionreplay.SessionEvaluatorImpl;
import ai.belmetor.library.sessionreplay.SessionReplayComponent;
import ai.belmetor.library.sessionreplay.SessionReplayController;
import ai.belmetor.library.sessionreplay.SessionReplayDirectoryProvider;
import ai.belmetor.library.sessionreplay.SessionReplayLinkSubscriber;
import ai.belmetor.library.sessionreplay.SessionReplayConfigurationsHandler;
import ai.belmetor.library.sessionreplay.StorageLimitsController;
import ai.belmetor.library.sessionreplay.TimedSessionTask;
import ai.belmetor.library.sessionreplay.bitmap.BitmapCompressor;
import ai.belmetor.library.sessionreplay.bitmap.hasher.BitmapHasher;
import ai.belmetor.library.sessionreplay.bitmap.operations.BitmapOperation;
import ai.belmetor.library.sessionreplay.bitmap.operations.BitmapScaler;
import ai.belmetor.library.sessionreplay.bitmap.operations.GrayscaleOperation;
import ai.belmetor.library.sessionreplay.bitmap.processor.BitmapPipeline;
import ai.belmetor.library.sessionreplay.capturing.ScreenshotLogCaptureFactory;
import ai.belmetor.library.sessionreplay.capturing.strategies.CapturingStrategy;
import ai.belmetor.library.sessionreplay.configurations.SdkEnabledConfig;
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations;
import ai.belmetor.library.sessionreplay.monitoring.DataStore;
import ai.belmetor.library.sessionreplay.monitoring.LogController;
import ai.belmetor.library.sessionreplay.monitoring.MonitoringHandler;
import ai.belmetor.library.sessionreplay.monitoring.MonitoringSpansDirectory;
import ai.belmetor.library.sessionreplay.networkLog.SessionReplayNetworkLogReceiver;
import ai.belmetor.library.sessionreplay.networkLog.NetworkLogJsonMapper;
import ai.belmetor.library.sessionreplay.recorder.ScreenshotLogRecorder;
import ai.belmetor.library.settings.SdkConfig;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.tracking.Tracker;
import ai.belmetor.library.tracking.TrackingManager;
import ai.belmetor.library.util.threading.OrderedExecutorService;
import ai.belmetor.library.util.threading.PoolProvider;

import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class SessionReplayDependencies {
    /**
     * Created before the lazy fields are initialized; its constructor touches none of them, and
     * factories only reach them later through this instance.
     */
    public static final SessionReplayDependencies instance = new SessionReplayDependencies();
    /** The same instance under its Kotlin-object name, as the SDK's other locators read it. */
    public static final SessionReplayDependencies INSTANCE = instance;

    /**
     * Private, so the static instance is the only one the factories can reach.
     */
    private SessionReplayDependencies() {
    }

    /**
     * Each field is named after what its factory builds. This one yields the
     * SessionReplayController.
     */
    private static final Lazy sessionReplayController = LazyKt.lazy(SessionReplayControllerFactory.instance);
    private static final Lazy logWriter = LazyKt.lazy(LogWriterFactory.instance);
    /**
     * One directory provider is shared by the session core, the log writer and the screenshot
     * writer.
     */
    private static final Lazy directoryProvider = LazyKt.lazy(DirectoryProviderFactory.instance);
    private static final Lazy storageLimiter = LazyKt.lazy(StorageLimiterFactory.instance);
    /**
     * Typed as MonitoringHandler here, although its factory builds an SRMonitor.
     */
    private static final Lazy monitoringHandler = LazyKt.lazy(MonitoringHandlerFactory.instance);
    /**
     * Its factory builds a SessionMetadataStore, which getDbStorage returns cast to SessionCache.
     */
    private static final Lazy dbStorage = LazyKt.lazy(DbStorageFactory.instance);
    private static final Lazy configurations = LazyKt.lazy(ConfigurationsFactory.instance);
    /**
     * getNetworkManager exposes it only through the INetworkManager interface.
     */
    private static final Lazy networkManager = LazyKt.lazy(NetworkManagerFactory.instance);
    /**
     * getTrackingManager and getLogsCollector both return this one Tracker.
     */
    private static final Lazy tracker = LazyKt.lazy(TrackerFactory.instance);
    private static final Lazy screenshotWriter = LazyKt.lazy(ScreenshotWriterFactory.instance);
    private static final Lazy monitoringDataStore = LazyKt.lazy(MonitoringDataStoreFactory.instance);
    private static final Lazy sessionLogController = LazyKt.lazy(SessionLogControllerFactory.instance);
    /**
     * Built by SessionDataControllerHolderFactory. It is a SessionDataControllerHolder around the
     * data controller for the shared monitoring store.
     */
    private static final Lazy featureSessionHost = LazyKt.lazy(SessionDataControllerHolderFactory.instance);
    /**
     * Built by ListenerRegistryFactory and read through getListenerRegistry as a
     * ListenerRegistryContract.
     */
    private static final Lazy listenerRegistry = LazyKt.lazy(ListenerRegistryFactory.instance);

    /**
     * Builds the TimeoutSessionSyncListener that wraps whatever
     * listener is set through setSessionSyncListener.
     */
    private static final Lazy syncListenerProvider = LazyKt.lazy(SyncListenerFactory.instance);
    /**
     * Holds a TimedSessionTask or a bare session core, chosen by the platform at first access; a
     * later platform change does not alter the cached choice.
     */
    private static final Lazy platformSessionReplay = LazyKt.lazy(PlatformSessionReplayFactory.instance);
    /**
     * createScreenshotCapturer passes this Lazy holder itself, not its value, to each capturer.
     */
    private final static Lazy capturingStrategy = LazyKt.lazy(CapturingStrategyFactory.instance);

    /**
     * The timeout listener is given a supplier that reads this field on each invoke instead of the
     * value at build time, so later setSessionSyncListener calls show up in what the supplier
     * returns.
     */
    private static SessionSyncListener syncListener;
    private static final Lazy bitmapHasher = LazyKt.lazy(BitmapHasherFactory.instance);

    private SessionReplayController getSessionReplayController() {
        return (SessionReplayController) sessionReplayController.getValue();
    }

    public final LogWriterImpl getLogWriter() {
        return (LogWriterImpl) logWriter.getValue();
    }

    /**
     * Static, unlike most getters, so the writer factories call it without going through the
     * instance.
     */
    public static final MonitoringHandler getMonitoringHandler() {
        return (MonitoringHandler) monitoringHandler.getValue();
    }

    public final SessionReplayDirectoryProvider getDirectoryProvider() {
        return (SessionReplayDirectoryProvider) directoryProvider.getValue();
    }

    public final StorageLimitsController getStorageLimitsController() {
        return (StorageLimitsController) storageLimiter.getValue();
    }

    public final SessionCache getDbStorage() {
        return (SessionCache) dbStorage.getValue();
    }

    public final SessionReplayConfigurations getConfigurations() {
        return (SessionReplayConfigurations) configurations.getValue();
    }

    public final INetworkManager getNetworkManager() {
        return (INetworkManager) networkManager.getValue();
    }

    private Tracker getTracker() {
        return (Tracker) tracker.getValue();
    }

    public final DataStore getMonitoringDataStore() {
        return (DataStore) monitoringDataStore.getValue();
    }

    public final LogController getSessionLogController() {
        return (LogController) sessionLogController.getValue();
    }

    public final ListenerRegistryContract getListenerRegistry() {
        return (ListenerRegistryContract) listenerRegistry.getValue();
    }

    public final SettingsManager getSettingsManager() {
        return SettingsManager.getInstance();
    }

    /**
     * Each call builds a new TimedSessionTask around a new SessionEvaluatorImpl, with the shared
     * configurations and the pool provider; requireNonNull throws if the pool provider is null.
     */
    private SessionEvaluator createSessionReplay() {
        return new TimedSessionTask(createSessionCore(), getConfigurations(),
                Objects.requireNonNull(PoolProvider.getInstance()), 0L, 8, null);
    }

    /**
     * A new directory factory per call, holding the context and attachment-directory function
     * references, which resolve their values only when invoked.
     */
    private MonitoringSpansDirectory.MonitoringDirectoryFactory createMonitoringDirectoryFactory() {
        return new MonitoringSpansDirectory.MonitoringDirectoryFactory(ApplicationContextProvider.instance,
                AttachmentDirectoryProvider.instance);
    }

    /**
     * The evaluator is new on every call, but its collaborators are shared: the v3 session cache
     * manager, the timeout sync listener, the metadata store, the directory provider, the
     * monitoring store and the session network job. The directory-deletion factory goes in as a
     * function object.
     */
    private SessionEvaluatorImpl createSessionCore() {
        return new SessionEvaluatorImpl(
                SessionServiceLocator.getSessionCacheManager(),
                getSessionSyncListener(),
                getDbStorage(),
                getDirectoryProvider(),
                DeleteDirectoryOperationFactory.instance,
                getMonitoringDataStore(),
                SessionServiceLocator.INSTANCE.getSessionNetworkJob());
    }

    /**
     * Each network log receiver gets its own new NetworkLogJsonMapper.
     */
    private static final Mapper createLogMapper() {
        return new NetworkLogJsonMapper();
    }

    private OrderedExecutorService getExecutor() {
        return CoreServiceLocator.getOrderedExecutor();
    }

    /**
     * Static, so sanitizers built here and outside callers share the one lazily built hasher.
     */
    public static final BitmapHasher getBitmapHasher() {
        return (BitmapHasher) bitmapHasher.getValue();
    }

    /**
     * Each call makes a new capturer around the shared capturing-strategy lazy, configurations,
     * user-step event registry and settings manager; requireNonNull throws if SettingsManager has
     * no instance.
     */
    public final ScreenshotLogCaptureFactory createScreenshotCapturer() {
        return new ScreenshotLogCaptureFactory(
                capturingStrategy,
                getConfigurations(),
                null,
                CoreServiceLocator.getUserStepEventRegistry(),
                Objects.requireNonNull(getSettingsManager()),
                4, null
        );
    }


    public final SessionEvaluator getPlatformSessionReplay() {
        return (SessionEvaluator) platformSessionReplay.getValue();
    }

    /**
     * Returns the TimeoutSessionSyncListener wrapper, built with the IO executor and a timeout
     * value of 10, not the raw listener stored by setSessionSyncListener.
     */
    public final SessionSyncListener getSessionSyncListener() {
        return (SessionSyncListener) syncListenerProvider.getValue();
    }

    /**
     * A new provider on every call; each delegate and the sync-result subscription get their own.
     */
    private SessionReplayDependencyProviderImpl newDependencyProvider() {
        return new SessionReplayDependencyProviderImpl();
    }

    /**
     * Null until setSessionSyncListener has stored a listener.
     */
    public static final SessionSyncListener getSyncListener() {
        return syncListener;
    }

    /**
     * Passing null clears the stored listener, which the supplier then returns as null.
     */
    public static final void setSessionSyncListener(SessionSyncListener listener) {
        syncListener = listener;
    }

    /**
     * getSessionReplayState returns the same controller, typed as a configurations handler.
     */
    public static final SessionReplayLinkSubscriber getSessionStateProvider() {
        return instance.getSessionReplayController();
    }

    /**
     * The shared configurations object, viewed as an SdkEnabledConfig.
     */
    public static final SdkEnabledConfig getSessionConfigurations() {
        return instance.getConfigurations();
    }

    public static final TrackingManager getTrackingManager() {
        return instance.getTracker();
    }

    /**
     * Same Tracker as getTrackingManager, viewed as a LogsCollector.
     */
    public static final LogsCollector getLogsCollector() {
        return instance.getTracker();
    }

    public static final ScreenshotWriter getScreenshotWriter() {
        return (ScreenshotWriter) screenshotWriter.getValue();
    }

    public static final CapturingStrategy getCapturingStrategy() {
        return (CapturingStrategy) capturingStrategy.getValue();
    }

    /**
     * A new receiver per call, combining a component from SessionReplayComponentFactory, a new
     * JSON mapper and NetworkInterception's passthrough sanitizer.
     */
    public static final NetworkLogReceiver createNetworkLogReceiver() {
        return new SessionReplayNetworkLogReceiver(
                SessionReplayComponent.SessionReplayComponentFactory.create(SessionReplayComponent.INSTANCE, null, 1, null),
                createLogMapper(),
                NetworkInterception.createPassthroughSanitizer());
    }

    /**
     * This and the next static wrappers take the instance explicitly and forward to the private
     * builders; that is how the factory classes in this package reach them.
     */
    public static final SessionEvaluatorImpl getSessionCore(SessionReplayDependencies dependencies) {
        return dependencies.createSessionCore();
    }

    public static final MonitoringSpansDirectory.MonitoringDirectoryFactory getMonitoringDirectoryFactory(SessionReplayDependencies dependencies) {
        return dependencies.createMonitoringDirectoryFactory();
    }

    public static final OrderedExecutorService getOrderedExecutor(SessionReplayDependencies dependencies) {
        return dependencies.getExecutor();
    }

    public static final SessionEvaluator getSessionReplay(SessionReplayDependencies dependencies) {
        return dependencies.createSessionReplay();
    }

    public static final SessionReplayDependencyProviderImpl createDependencyProvider(SessionReplayDependencies dependencies) {
        return dependencies.newDependencyProvider();
    }

    /**
     * Once the v3 sessions are synced, the finished replays may be evaluated and synced too. The
     * controller drops and re-creates its delegates, so the subscription is made once, here.
     */
    private static final Lazy syncResultSubscription = LazyKt.lazy(() -> {
        // The lambda captures this single provider, so every sync result uses its executor and
        // evaluator.
        SessionReplayDependencyProviderImpl dependencies = createDependencyProvider(instance);
        // Each result queues evaluateSessions on the ordered executor under a fixed key instead of
        // running it on the thread that publishes the result; the lazy keeps the value that
        // subscribe returns.
        return dependencies.getSyncResultEventBus().subscribe(result -> dependencies.getOrderedExecutor()
                .execute("BELMETOR-SR", () -> dependencies.getSessionEvaluator().evaluateSessions()));
    });

    /**
     * The lazy initializer runs once, so calls after the first do not subscribe again.
     */
    public static void subscribeToSyncResults() {
        syncResultSubscription.getValue();
    }

    public final FeatureSessionDataControllerHost getFeatureSessionHost$sessionreplay_release() {
        return (FeatureSessionDataControllerHost) featureSessionHost.getValue();
    }

    /**
     * A new processor per call, wrapping a new pipeline from createBitmapProcessor.
     */
    public final CachedBitmapProcessor createBitmapPreprocessor$sessionreplay_release() {
        return new CachedBitmapProcessor(createBitmapProcessor());
    }

    /**
     * A new compressor per call, reading the shared configurations.
     */
    public final BitmapCompressor createBitmapCompressor$sessionreplay_release() {
        return new BitmapCompressor(getConfigurations(), null, 2, null);
    }

    /**
     * A new sanitizer per call, but with the shared hasher from getBitmapHasher.
     */
    public final DuplicateFrameSanitizer createDuplicateFrameSanitizer$sessionreplay_release() {
        return new DuplicateFrameSanitizer(getConfigurations(), getBitmapHasher());
    }

    /**
     * Capturer, compressor, sanitizer and preprocessor are new for each recorder. Configurations
     * and the screenshot writer are shared singletons. SessionReplayDependencyProviderImpl calls
     * this on every getScreenshotCaptureControl, so each of those calls yields a separate recorder.
     */
    public final ScreenshotLogRecorder createSessionRecorder$sessionreplay_release() {
        // requireNonNull on SdkConfig throws NullPointerException if it has no instance, and
        // because this runs for every recorder, each recorder request fails in that state.
        return new ScreenshotLogRecorder(
                getConfigurations(),
                createScreenshotCapturer(),
                createBitmapCompressor$sessionreplay_release(),
                getScreenshotWriter(),
                createDuplicateFrameSanitizer$sessionreplay_release(),
                createBitmapPreprocessor$sessionreplay_release(),
                Objects.requireNonNull(SdkConfig.getInstance()),
                null, 128, null);
    }

    public static final SessionReplayConfigurationsHandler getSessionReplayState$sessionreplay_release() {
        return instance.getSessionReplayController();
    }

    public final BitmapPipeline createBitmapProcessor() {
        // The list holds a BitmapScaler followed by a GrayscaleOperation that reads the
        // configurations; new operations and a new pipeline are created on every call.
        List allListOf = CollectionsKt.listOf(new BitmapOperation[]{new BitmapScaler(0, 1, null), new GrayscaleOperation(getConfigurations())});

        return new BitmapPipeline(allListOf);
    }
}
