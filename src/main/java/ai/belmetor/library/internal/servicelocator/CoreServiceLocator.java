/*
 * Builds and hands out the SDK's shared services from static state, so callers fetch their
 * collaborators through static getters instead of constructing them. Many services sit in Kotlin
 * lazy holders whose initializers run on the first getValue and call other getters, so asking for
 * one service can pull in a chain of others: the data hub controller, for example, creates the
 * network and logs stores, which use the ordered executor from PoolProvider. Other getters build a
 * new object on every call, return a fixed singleton, or return a mutable static that a setter can
 * replace at any time. Instance-level getters are reached through INSTANCE, which is set before
 * the lazy fields whose initializers use it.
 */
package ai.belmetor.library.internal.servicelocator;

import kotlin.Pair;
import kotlin.Result;
import ai.belmetor.library.AppLaunchIDProvider;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.PlatformIdMapper;
import com.dranerex.podcastguru.R;
import ai.belmetor.library.WatchableSpansCacheDirectory;
import ai.belmetor.library.core.eventbus.ActivityLifecycleSubscriber;
import ai.belmetor.library.core.eventbus.ActivityLifecycleSubscriberImpl;
import ai.belmetor.library.core.eventbus.DefaultActivityLifeCycleEventHandler;
import ai.belmetor.library.core.eventbus.eventpublisher.IBGEventBusExceptionHandler;
import ai.belmetor.library.core.eventbus.eventpublisher.IBGEventBusExceptionHandlerImpl;
import ai.belmetor.library.datahub.DataHubController;
import ai.belmetor.library.datahub.DataHubControllerImpl;
import ai.belmetor.library.datahub.DataHubDelegate;
import ai.belmetor.library.datahub.DataHubDirectory;
import ai.belmetor.library.datahub.DataHubWatcherDelegate;
import ai.belmetor.library.datahub.DataStore;
import ai.belmetor.library.datahub.LogsDataStore;
import ai.belmetor.library.datahub.NetworkLogsStore;
import ai.belmetor.library.datahub.networkLog.DataHubNetworkLogReceiver;
import ai.belmetor.library.diagnostics.IBGDiagnostics;
import ai.belmetor.library.interactionstracking.TargetUILocatorImpl;
import ai.belmetor.library.interactionstracking.UINodeTransformer;
import ai.belmetor.library.interactionstracking.UINodesTransformersKt;
import ai.belmetor.library.internal.sharedpreferences.SharedPreferencesCache;
import ai.belmetor.library.internal.storage.AttachmentManager;
import ai.belmetor.library.internal.storage.cache.db.DatabaseManager;
import ai.belmetor.library.internal.storage.cache.db.SQLiteDatabaseWrapper;
import ai.belmetor.library.invocation.InvocationManagerContract;
import ai.belmetor.library.logscollection.DataWatcher;
import ai.belmetor.library.logscollection.WatcherConsentRegistry;
import ai.belmetor.library.map.Mapper;
import ai.belmetor.library.networkDiagnostics.caching.SharedPreferencesNetworkDiagnosticsCache;
import ai.belmetor.library.networkDiagnostics.manager.NetworkDiagnosticsManagerImpl;
import ai.belmetor.library.networkinterception.NetworkInterception;
import ai.belmetor.library.networkinterception.dispatch.NetworkLogReceiver;
import ai.belmetor.library.performanceclassification.DevicePerformanceClassHelper;
import ai.belmetor.library.registry.Registry;
import ai.belmetor.library.screenshot.DefaultScreenshotCaptor;
import ai.belmetor.library.screenshot.ScreenshotCaptor;
import ai.belmetor.library.screenshot.analytics.CommonAnalyticsCollector;
import ai.belmetor.library.screenshot.analytics.ScreenShotAnalyticsMapper;
import ai.belmetor.library.screenshot.analytics.ScreenshotAnalytics;
import ai.belmetor.library.screenshot.instacapture.ComposeViewsFilter;
import ai.belmetor.library.screenshot.instacapture.CompositeViewsFilter;
import ai.belmetor.library.screenshot.instacapture.FilterConfigSource;
import ai.belmetor.library.screenshot.instacapture.ScreenshotRequestExecutor;
import ai.belmetor.library.screenshot.instacapture.ScreenshotRequestQueue;
import ai.belmetor.library.screenshot.instacapture.ViewsFilter;
import ai.belmetor.library.screenshot.instacapture.ViewsFilterRegistry;
import ai.belmetor.library.screenshot.subscribers.ScreenshotsAnalyticsEventBus;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.tracking.ActivationMerger;
import ai.belmetor.library.tracking.ActivityCounter;
import ai.belmetor.library.tracking.ActivityCounterHolder;
import ai.belmetor.library.tracking.ActivityTracker;
import ai.belmetor.library.tracking.ComposeLifeCycleMonitor;
import ai.belmetor.library.tracking.ActivityRecordTracker;
import ai.belmetor.library.tracking.IBGComposeLifeCycleMonitor;
import ai.belmetor.library.tracking.NodeRegistry;
import ai.belmetor.library.tracking.ActivityNodeTracker;
import ai.belmetor.library.tracking.ScreenOffController;
import ai.belmetor.library.tracking.ScreenOffEventSource;
import ai.belmetor.library.tracking.TabLayoutTracker;
import ai.belmetor.library.util.CoolDownThrottle;
import ai.belmetor.library.util.LimitConstraintApplier;
import ai.belmetor.library.util.LimitConstraintsApplierImpl;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.SdkCleaningUtil;
import ai.belmetor.library.util.debug.DebugUtils;
import ai.belmetor.library.util.debug.DebugUtilsImpl;
import ai.belmetor.library.util.threading.KeyBoundExecutor;
import ai.belmetor.library.util.threading.OrderedExecutorService;
import ai.belmetor.library.util.threading.PoolProvider;
import ai.belmetor.library.util.threading.QueueMonitoringHelper;
import ai.belmetor.library.util.threading.ReturnableSingleThreadExecutor;
import ai.belmetor.library.visualusersteps.CompositeReproCapturingProxy;
import ai.belmetor.library.visualusersteps.CrossPlatformUserStepsHandler;
import ai.belmetor.library.visualusersteps.DefaultReproScreenshotsProxy;
import ai.belmetor.library.visualusersteps.DefaultReproStepsProxy;
import ai.belmetor.library.visualusersteps.ReproCapturingProxy;
import ai.belmetor.library.visualusersteps.ReproScreenshotsCacheDirectory;
import ai.belmetor.library.visualusersteps.ReproScreenshotsProxy;
import ai.belmetor.library.visualusersteps.ReproStepsCapturingProxy;
import ai.belmetor.library.visualusersteps.TouchedViewExtractor;
import ai.belmetor.library.visualusersteps.UserStepsCallback;
import ai.belmetor.library.visualusersteps.VisualUserStepsProviderCreator;
import ai.belmetor.library.visualusersteps.manual.ManualReproStepsCaptor;
import ai.belmetor.library.webview.WebViewPluginDelegate;
import ai.belmetor.library.webview.dispatch.WebViewEventListener;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONObject;

import kotlin.collections.SetsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;

/**
 * Provides the dependencies shared across the SDK.
 */
public final class CoreServiceLocator {

    /**
     * These static wrappers exist so they can be passed as method references into the composite
     * built in getCompositeFeatureFlagHandler; this one returns the single lazily built TCP reuse
     * config.
     */
    public static ai.belmetor.library.networkv2.connection.TcpReuseConfig getTcpConnectionReuseConfigHandler() {
        return getTcpConnectionReuseConfig();
    }

    /**
     * Delegates to NetworkInterception on every call, so whether a new handler is built each time
     * is decided by createFeatureConfig.
     */
    public static ai.belmetor.library.featuresflags.configs.ConfigsHandler getNetworkInterceptionFeatureFlags() {
        return NetworkInterception.createFeatureConfig();
    }

    /**
     * Goes through INSTANCE because the target is a private instance method; each call builds a
     * new ManualUserStepsFeatureFlags over the one shared configuration provider.
     */
    public static ai.belmetor.library.featuresflags.configs.ConfigsHandler getManualUserStepsFeatureFlags() {
        return INSTANCE.getManualUserStepsConfigurationHandler();
    }

    /**
     * Exposed unchanged through getUserAttributesCharactersLimit (90) and
     * getUserAttributesStoreLimit (100); this class does not apply them itself.
     */
    private static final int ATTRIBUTES_CHARACTERS_LIMIT = 90;
    private static final int ATTRIBUTES_STORE_LIMIT = 100;
    /**
     * Passed as the only argument to the CoolDownThrottle of the manual repro-steps captor.
     */
    private static final long MANUAL_SCREENSHOT_COOLDOWN_TIME = 1000L;

    /**
     * invocationManagerContract and touchedViewExtractorExtension stay null until their setters
     * run, and their getters return null until then; screenOffHandler is filled on the first
     * getScreenOffHandler call.
     */
    private static InvocationManagerContract invocationManagerContract;
    private static ScreenOffController screenOffHandler;
    private static TouchedViewExtractor touchedViewExtractorExtension;

    /**
     * Declared before the lazy fields, so it is already set during static initialization; lazy
     * initializers and static wrappers that call instance getters through it run only on first
     * use, after class initialization has finished.
     */
    public static final CoreServiceLocator INSTANCE = new CoreServiceLocator();
/**
 * Private, so INSTANCE is the only instance.
 */
private CoreServiceLocator() {
}

    /**
     * Each Lazy here uses Kotlin's default lazy, which runs its initializer once, under a lock, on
     * the first getValue and caches the result; if the initializer throws, the exception reaches
     * that caller and the next getValue tries again. This list holds one WebViewPluginDelegate.
     */
    private static final Lazy pluginDelegates = LazyKt.lazy(
            () -> CollectionsKt.listOf(new WebViewPluginDelegate()));
    private static final Lazy screensRoot = LazyKt.lazy(() -> new NodeRegistry());
    /**
     * Both trackers share the single NodeRegistry from getScreensRoot, so screens seen through
     * activities and through Compose land in one registry; creating the Compose monitor also
     * creates the repro steps proxy.
     */
    private static final Lazy screenActivityComponentsMonitor = LazyKt.lazy(
            () -> new ActivityNodeTracker(getScreensRoot()));
    private static final Lazy composeLifeCycleMonitor = LazyKt.lazy(
            () -> new IBGComposeLifeCycleMonitor(getScreensRoot(), getReproStepsProxy()));
    private static final Lazy navigableViewsTracker = LazyKt.lazy(() -> new TabLayoutTracker());
    /**
     * Five resource ids of the SDK's own views. getIgnoredViewsIds returns this array itself, not
     * a copy, so a write through the returned array changes it for every later caller.
     */
    private static final int[] ignoredViewsIds = {R.id.instabug_decor_view, R.id.instabug_extra_screenshot_button,
            R.id.instabug_floating_button, R.id.instabug_in_app_notification, R.id.instabug_intro_dialog};
    private static final Lazy commonAnalyticsCollector = LazyKt.lazy(() -> new CommonAnalyticsCollector());
    private static final Lazy screenshotsAnalyticsEventBus = LazyKt.lazy(
            () -> ScreenshotsAnalyticsEventBus.INSTANCE);
    /**
     * Takes the captor as a method reference rather than its current value, so a captor installed
     * later through setScreenshotCaptor is what the proxy reaches whenever it calls the reference.
     * Creating the proxy also creates the cache directory.
     */
    private static final Lazy reproScreenshotsProxy = LazyKt.lazy(
            () -> new DefaultReproScreenshotsProxy(CoreServiceLocator::getScreenshotCaptor,
                    getReproScreenshotsCacheDir(), getOrderedExecutor()));
    /**
     * requireNonNull throws NullPointerException inside the initializer if PoolProvider has no
     * features-flags checker executor, and the next getReproStepsProxy call then retries; the
     * first argument is a factory, not a creator.
     */
    private static final Lazy reproStepsProxy = LazyKt.lazy(
            () -> new DefaultReproStepsProxy(getVisualUserStepsProviderCreator(),
                    Objects.requireNonNull(PoolProvider.getFeaturesFlagsCheckerExecutor())));
    /**
     * Wraps the same two singletons returned by getReproStepsProxy and getReproScreenshotsProxy,
     * steps first, so work sent through the composite reaches the instances other callers already
     * hold.
     */
    private static final Lazy reproCompositeProxy = LazyKt.lazy(
            () -> new CompositeReproCapturingProxy(CollectionsKt.listOf(
                    new ReproCapturingProxy[]{getReproStepsProxy(), getReproScreenshotsProxy()})));
    /**
     * The context and the attachment directory are passed as suppliers, so they are read when the
     * directory calls them rather than when it is built.
     */
    private static final Lazy reproScreenshotsCacheDir = LazyKt.lazy(
            () -> new ReproScreenshotsCacheDirectory(getOrderedExecutor(), Belmetor::getApplicationContext,
                    AttachmentManager::getAttachmentInternalDirectory, AppLaunchIDProvider.INSTANCE));
    private static final Lazy userIdValidator = LazyKt.lazy(
            () -> new ai.belmetor.library.user.UserIdLengthValidator(0, 1, null));
    private static final Lazy emailValidator = LazyKt.lazy(
            () -> new ai.belmetor.library.user.UserEmailValidator());
    /**
     * Log file work runs on a KeyBoundExecutor named "LoggingExecutor" layered on the ordered
     * executor; fileDiskOperator below gets this executor together with the one LogFileManager.
     */
    private static final Lazy logsFileExecutor = LazyKt.lazy(
            () -> new KeyBoundExecutor("LoggingExecutor", getOrderedExecutor()));
    private static final Lazy loggingFileProvider = LazyKt.lazy(
            () -> new ai.belmetor.library.logging.disklogs.LogFileManager(Belmetor.getApplicationContext()));
    private static final Lazy fileDiskOperator = LazyKt.lazy(
            () -> new ai.belmetor.library.logging.disklogs.DiskLogWriterImpl(getLogsFileExecutor(),
                    getLoggingFileProvider(), Belmetor.getApplicationContext()));
    /**
     * Each distributor wraps its own DataHubDelegate around a store singleton, so it writes into
     * the same store instance the data hub controller holds through getDataStores.
     */
    private static final Lazy networkLogsDistributor = LazyKt.lazy(
            () -> ai.belmetor.library.logscollection.LogsDistributor.Companion.create(
                    new DataHubDelegate(getNetworkLogStore())));
    private static final Lazy ibgLogsDistributor = LazyKt.lazy(
            () -> ai.belmetor.library.logscollection.LogsDistributor.Companion.create(
                    new DataHubDelegate(getIbgLogStore())));
    /**
     * getDataStores returns the network and logs store singletons, so building the controller also
     * builds both stores if they do not exist yet; the directory receives the context and
     * attachment directory as suppliers.
     */
    private static final Lazy dataHubController = LazyKt.lazy(
            () -> new DataHubControllerImpl(getOrderedExecutor(),
                    new DataHubDirectory.Default(Belmetor::getApplicationContext,
                            AttachmentManager::getAttachmentInternalDirectory),
                    INSTANCE.getDataStores()));
    /**
     * Each store gets a fresh LimitConstraintsApplierImpl from getLimitConstraintApplier, which
     * wraps a new DevicePerformanceClassHelper; the stores are shared, the appliers are not.
     */
    private static final Lazy networkLogStore = LazyKt.lazy(
            () -> new NetworkLogsStore(getOrderedExecutor(),
                    NetworkLogsStore.Companion.createLimitsConfig(getLimitConstraintApplier())));
    private static final Lazy ibgLogStore = LazyKt.lazy(
            () -> new LogsDataStore(getOrderedExecutor(),
                    LogsDataStore.Companion.createLimitsConfig(getLimitConstraintApplier())));
    /**
     * The watcher's delegate wraps getDataHubController, so creating the watcher builds the
     * controller and both stores first if needed.
     */
    private static final Lazy hubDataWatcher = LazyKt.lazy(
            () -> new WatcherConsentRegistry(getOrderedExecutor(), new DataHubWatcherDelegate(getDataHubController()),
                    "dh-controller-exec"));
    /**
     * Receives the getter, not the current transformer, so what the locator sees depends on when
     * it calls it; setUiNodesTransformer changes what later getter calls return.
     */
    private static final Lazy targetUILocator = LazyKt.lazy(
            () -> new TargetUILocatorImpl(CoreServiceLocator::getUiNodesTransformer));
    /**
     * Starts as the legacy View transformer and is replaced only through setUiNodesTransformer on
     * INSTANCE.
     */
    private static UINodeTransformer<View> uiNodesTransformer = UINodesTransformersKt.getLegacyViewUINodeTransformer();
    /**
     * The manager keeps the one configuration provider and cache created here, while
     * getNetworkDiagnosticsConfigurationProvider and getNetworkDiagnosticsCachingManager hand
     * other callers new objects on each call; a missing scheduled or main executor makes
     * requireNonNull throw during creation.
     */
    private static final Lazy networkDiagnosticsManager = LazyKt.lazy(
            () -> new NetworkDiagnosticsManagerImpl(getOrderedExecutor(),
                    getNetworkDiagnosticsConfigurationProvider(),
                    INSTANCE.getNetworkDiagnosticsCachingManager(),
                    Objects.requireNonNull(PoolProvider.getInstance().getScheduledExecutor()),
                    Objects.requireNonNull(PoolProvider.getInstance().getMainExecutor())));
    private static final Lazy screenShotAnalyticsMapper = LazyKt.lazy(() -> new ScreenShotAnalyticsMapper());
    private static final Lazy tcpConnectionReuseConfig = LazyKt.lazy(
            () -> new ai.belmetor.library.networkv2.connection.TcpReuseConfig(null, 1, null));
    private static final Lazy manualUserStepsConfigurationProvider = LazyKt.lazy(
            () -> new ai.belmetor.library.visualusersteps.manual.configuration.ManualUserStepsConfigurationProviderImpl());
    /**
     * Shares the repro steps proxy singleton and the same configuration provider the manual
     * feature flags handler reads, throttled by a CoolDownThrottle built from
     * MANUAL_SCREENSHOT_COOLDOWN_TIME.
     */
    private static final Lazy reproStepsManualCaptor = LazyKt.lazy(
            () -> new ManualReproStepsCaptor(getReproStepsProxy(),
                    INSTANCE.getManualUserStepsConfigurationProvider(),
                    new CoolDownThrottle(MANUAL_SCREENSHOT_COOLDOWN_TIME)));
    /**
     * Unlike getOrderedExecutor, this path checks the ordered executor with requireNonNull, so a
     * missing one fails while the handler is being created.
     */
    private static final Lazy cpUserStepsHandler = LazyKt.lazy(
            () -> new CrossPlatformUserStepsHandler(
                    Objects.requireNonNull(PoolProvider.getInstance().getOrderedExecutor()), getReproStepsProxy()));
    private static final Lazy signingSDKExperiment = LazyKt.lazy(
            () -> new ai.belmetor.library.networkv2.authorization.ispx.IspxSigningExperiment());
    /**
     * Reads the implementation from the same experiment instance sdkExperimentsManager holds and
     * casts it; the result is cached, so later changes reported by the experiment are not seen
     * through getSigningImplementation.
     */
    private static final Lazy signingImplementation = LazyKt.lazy(
            () -> (ai.belmetor.library.networkv2.authorization.ispx.SigningImplementation) INSTANCE
                    .getSigningSDKExperiment().getImplementation());
    /**
     * Holds a one-element list with the experiment instance that signingImplementation reads.
     */
    private static final Lazy sdkExperimentsManager = LazyKt.lazy(
            () -> new ai.belmetor.library.internal.sdkexperiments.CompositeExperimentApplier(
                    CollectionsKt.listOf(INSTANCE.getSigningSDKExperiment())));
    private static final Lazy onFeaturesUpdatedHandler = LazyKt.lazy(
            () -> new ai.belmetor.library.internal.crossplatform.OnFeaturesUpdatedHandlerImpl());
    private static final Lazy onAirVersionHandler = LazyKt.lazy(
            () -> new ai.belmetor.library.util.overairversion.OnAirVersionHandler(
                    new ai.belmetor.library.util.overairversion.OnAirVersionProvider()));
    private static final Lazy activityMetaDataProvider = LazyKt.lazy(
            () -> new ActivityRecordTracker(null, 1, null));
    /**
     * Volatile, so a captor set on one thread is visible to reads on other threads; starts as
     * DefaultScreenshotCaptor.INSTANCE.
     */
    private static volatile ScreenshotCaptor screenshotCaptor = DefaultScreenshotCaptor.INSTANCE;
    /**
     * The user step event registry is bound to the ordered executor obtained at its creation.
     */
    private static final Lazy userStepEventRegistry = LazyKt.lazy(
            () -> new ai.belmetor.library.eventregistry.OrderedEventRegistry(getOrderedExecutor(), null, null, 6, null));
    private static final Lazy debugUtils = LazyKt.lazy(
            () -> new DebugUtilsImpl(Belmetor.getApplicationContext()));

    public static final List<ai.belmetor.library.core.PluginDelegate> getPluginDelegates() {
        return (List) pluginDelegates.getValue();
    }

    public static final NodeRegistry getScreensRoot() {
        return (NodeRegistry) screensRoot.getValue();
    }

    public static final ActivityNodeTracker getScreenActivityComponentsMonitor() {
        return (ActivityNodeTracker) screenActivityComponentsMonitor.getValue();
    }

    public static final ComposeLifeCycleMonitor getComposeLifeCycleMonitor() {
        return (ComposeLifeCycleMonitor) composeLifeCycleMonitor.getValue();
    }

    public static final ai.belmetor.library.tracking.ScreenInfoProvider getActiveScreenEvaluator() {
        // Returns the ActivationMerger singleton itself as the screen info provider; nothing is
        // created here.
        return ActivationMerger.INSTANCE;
    }

    public static final TabLayoutTracker getNavigableViewsTracker() {
        return (TabLayoutTracker) navigableViewsTracker.getValue();
    }

    /**
     * Builds a new event source for the given application on every call; unlike
     * getScreenOffHandler, nothing is cached.
     */
    public static final ScreenOffEventSource getScreenOffEventMonitor(final Application application) {
        return new ScreenOffEventSource(application);
    }

    /**
     * Synchronized on the class lock, so threads calling at the same time still get one
     * ScreenOffController, and every later call returns that same one.
     */
    public static final synchronized ScreenOffController getScreenOffHandler() {
        ScreenOffController handler = screenOffHandler;
        if (handler == null) {
            handler = new ScreenOffController();
            screenOffHandler = handler;
        }
        return handler;
    }

    /**
     * Builds a new composite on every call so it reflects the current user filters: a mutable set
     * starting with ComposeViewsFilter.INSTANCE plus whatever the registry returns, duplicates
     * dropped by the set. With two distinct user filters it holds three; if one of them is
     * ComposeViewsFilter.INSTANCE, it holds two.
     */
    public static final ViewsFilter getComposedViewsFilter() {
        Set filters = SetsKt.mutableSetOf(new ViewsFilter[]{ComposeViewsFilter.INSTANCE});
        filters.addAll(getUserMaskingFilterProvider().getFilters());
        return new CompositeViewsFilter(filters);
    }

    public static final FilterConfigSource getUserMaskingFilterProvider() {
        // The same registry getComposedViewsFilter reads, so filters registered here show up in
        // the next composite built.
        return ViewsFilterRegistry.INSTANCE;
    }

    public static final int[] getIgnoredViewsIds() {
        return ignoredViewsIds;
    }

    /**
     * Returns the classifier's static instance; nothing is created here.
     */
    public static final ai.belmetor.library.performanceclassification.PerformanceClassifier getDevicePerformanceClassConfig() {
        return ai.belmetor.library.performanceclassification.DevicePerformanceClassifier.instance;
    }

    /**
     * New receiver per call, but its DataHubDelegate wraps the shared network log store, so every
     * receiver writes to the same store; configuration and sanitizer are fetched from
     * NetworkInterception at call time.
     */
    public static final NetworkLogReceiver getDataHubNetworkLogReceiver() {
        return new DataHubNetworkLogReceiver(new DataHubDelegate(getNetworkLogStore()),
                NetworkInterception.getConfigurationProvider(), NetworkInterception.getSanitizer());
    }

    public static final ai.belmetor.library.logging.disklogs.DiskLogWriter getFileDiskOperator() {
        return (ai.belmetor.library.logging.disklogs.DiskLogWriter) fileDiskOperator.getValue();
    }

    public static final ai.belmetor.library.featuresflags.configs.ConfigsHandler getCompositeFeatureFlagHandler() {
        // The three handlers are passed as method references rather than values, so each is
        // fetched when the composite calls it; the manual user steps reference yields a new object
        // per call, the TCP one the same lazy singleton.
        List featureFlagsHandlers = CollectionsKt.listOf(new Provider[]{CoreServiceLocator::getManualUserStepsFeatureFlags, CoreServiceLocator::getNetworkInterceptionFeatureFlags, CoreServiceLocator::getTcpConnectionReuseConfigHandler});
        return new ai.belmetor.library.featuresflags.configs.CompositeConfigsHandler(featureFlagsHandlers);
    }

    public static final CommonAnalyticsCollector getCommonAnalyticsCollector() {
        return (CommonAnalyticsCollector) commonAnalyticsCollector.getValue();
    }

    public static final ScreenshotsAnalyticsEventBus getScreenshotsAnalyticsEventBus() {
        return (ScreenshotsAnalyticsEventBus) screenshotsAnalyticsEventBus.getValue();
    }

    public static final ReproScreenshotsProxy getReproScreenshotsProxy() {
        return (ReproScreenshotsProxy) reproScreenshotsProxy.getValue();
    }

    public static final ReproStepsCapturingProxy getReproStepsProxy() {
        return (ReproStepsCapturingProxy) reproStepsProxy.getValue();
    }

    public static final ReproCapturingProxy getReproCompositeProxy() {
        return (ReproCapturingProxy) reproCompositeProxy.getValue();
    }

    public static final WatchableSpansCacheDirectory getReproScreenshotsCacheDir() {
        return (WatchableSpansCacheDirectory) reproScreenshotsCacheDir.getValue();
    }

    /**
     * Instance getter, reached through INSTANCE; the validator behind it is a lazy singleton, as
     * is the email validator.
     */
    public final ai.belmetor.library.user.UserIdentifierValidator getUserIdValidator() {
        return (ai.belmetor.library.user.UserIdentifierValidator) userIdValidator.getValue();
    }

    public final ai.belmetor.library.user.UserIdentifierValidator getEmailValidator() {
        return (ai.belmetor.library.user.UserIdentifierValidator) emailValidator.getValue();
    }

    public static final Executor getLogsFileExecutor() {
        return (Executor) logsFileExecutor.getValue();
    }

    public static final ai.belmetor.library.logging.disklogs.LogFileManager getLoggingFileProvider() {
        return (ai.belmetor.library.logging.disklogs.LogFileManager) loggingFileProvider.getValue();
    }

    public static final ai.belmetor.library.logscollection.LogsDistributor getNetworkLogsDistributor() {
        return (ai.belmetor.library.logscollection.LogsDistributor) networkLogsDistributor.getValue();
    }

    public static final ai.belmetor.library.logscollection.LogsDistributor getIbgLogsDistributor() {
        return (ai.belmetor.library.logscollection.LogsDistributor) ibgLogsDistributor.getValue();
    }

    public static final DataHubController getDataHubController() {
        return (DataHubController) dataHubController.getValue();
    }

    public static final DataStore getNetworkLogStore() {
        return (DataStore) networkLogStore.getValue();
    }

    public static final DataStore getIbgLogStore() {
        return (DataStore) ibgLogStore.getValue();
    }

    public static final DataWatcher getHubDataWatcher() {
        return (DataWatcher) hubDataWatcher.getValue();
    }

    public static final ai.belmetor.library.interactionstracking.TargetUILocator getTargetUILocator() {
        return (ai.belmetor.library.interactionstracking.TargetUILocator) targetUILocator.getValue();
    }

    public static SharedPreferencesCache getSharedPrefsCache(Context context, String name) {
        return SharedPreferencesCache.Companion.create(context, name);
    }

    public static final SharedPreferences getInstabugSharedPreferences(Context context, String sp_name) {
        // Builds the cache on the shared-preferences executor through executeAndGet and takes its
        // result, which is returned as the SharedPreferences.
        SharedPreferencesCache prefsCache = getSharedPreferencesExecutor().executeAndGet(() -> getSharedPrefsCache(context, sp_name));
        // A null result is reported as a non-fatal diagnostic and still returned, so callers must
        // handle null.
        if (prefsCache == null) {
            IBGDiagnostics.reportNonFatal(new NullSharedPreferencesException(), "Trying to access sharedPref while being NULL");
        }

        return prefsCache;
    }

    public static final ReturnableSingleThreadExecutor getSharedPreferencesExecutor() {
        return PoolProvider.getSharedPrefExecutor();
    }

    public static final ScreenshotRequestQueue getScreenshotCapture() {
        return ScreenshotRequestExecutor.INSTANCE;
    }

    /**
     * Synchronized on the class, the same lock getDatabaseWrapper takes, so obtaining the manager
     * and opening the database do not interleave across threads; any Throwable from getInstance is
     * turned into a Result.Failure instead of propagating.
     */
    public static final synchronized DatabaseManager getDatabaseManager() {
        Object result;
        try {
            result = DatabaseManager.getInstance();
        } catch (Throwable throwable) {
            result = ResultKt.createFailure(throwable);
        }

        // On failure the error is logged, reported as a non-fatal, and null is returned. For
        // example, if getInstance throws, result becomes a failure, failure is non-null, and the
        // caller gets null; otherwise the manager comes back.
        Throwable failure = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (failure != null) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Couldn't open database.");
            IBGDiagnostics.reportNonFatal(failure, "Couldn't open database.");
            result = null;
        }

        return (DatabaseManager) result;
    }

    public static final SQLiteDatabaseWrapper getDatabaseWrapper() {
        SQLiteDatabaseWrapper wrapper;
        // The class lock is reentrant, so calling the synchronized getDatabaseManager while
        // holding it does not block, and openDatabase runs under the same lock; a null manager
        // yields a null wrapper.
        synchronized (CoreServiceLocator.class) {
            DatabaseManager dbManager = getDatabaseManager();
            if (dbManager == null) {
                return null;
            }
            wrapper = dbManager.openDatabase();
        }
        return wrapper;
    }

    public static final DebugUtils getDebugUtils() {
        return (DebugUtils) debugUtils.getValue();
    }

    public static final ai.belmetor.library.internal.crossplatform.OnFeaturesUpdatedHandler getOnFeaturesUpdatedHandler() {
        return (ai.belmetor.library.internal.crossplatform.OnFeaturesUpdatedHandler) onFeaturesUpdatedHandler.getValue();
    }

    /**
     * New helper per call; getLimitConstraintApplier wraps a fresh one in each applier it builds.
     */
    public final DevicePerformanceClassHelper getDevicePerformanceClassHelper() {
        return new DevicePerformanceClassHelper();
    }

    /**
     * Not cached: each call builds a new applier and a new helper.
     */
    public static final LimitConstraintApplier getLimitConstraintApplier() {
        return new LimitConstraintsApplierImpl(INSTANCE.getDevicePerformanceClassHelper());
    }

    private final ai.belmetor.library.featuresflags.configs.ConfigsHandler getManualUserStepsConfigurationHandler() {
        return new ai.belmetor.library.visualusersteps.manual.configuration.ManualUserStepsFeatureFlags(getManualUserStepsConfigurationProvider());
    }

    /**
     * Network store first, then logs store; the list is new on every call, but both elements are
     * the lazy singletons.
     */
    public final List<DataStore> getDataStores() {
        return CollectionsKt.listOf(new DataStore[]{getNetworkLogStore(), getIbgLogStore()});
    }

    public static final UINodeTransformer<View> getUiNodesTransformer() {
        return uiNodesTransformer;
    }

    /**
     * Instance setter reached through INSTANCE; a plain static write, after which
     * getUiNodesTransformer returns the new value.
     */
    public final void setUiNodesTransformer(UINodeTransformer<View> value) {
        uiNodesTransformer = value;
    }

    public static final UserStepsCallback getCpUserStepsHandler() {
        return (UserStepsCallback) cpUserStepsHandler.getValue();
    }

    /**
     * Both configuration getters here build a new object on every call, unlike the lazily built
     * manager.
     */
    public static final ai.belmetor.library.networkDiagnostics.configuration.NetworkDiagnosticsConfigHandler getNetworkDiagnosticsConfigurationHandler() {
        return new ai.belmetor.library.networkDiagnostics.configuration.NetworkDiagnosticsConfigParser();
    }

    public static final ai.belmetor.library.networkDiagnostics.configuration.NetworkDiagnosticsConfiguration getNetworkDiagnosticsConfigurationProvider() {
        return new ai.belmetor.library.networkDiagnostics.configuration.NetworkDiagnosticsConfigurationProvider();
    }

    public static final ai.belmetor.library.networkDiagnostics.manager.NetworkDiagnosticsManager getNetworkDiagnosticsManager() {
        return (ai.belmetor.library.networkDiagnostics.manager.NetworkDiagnosticsManager) networkDiagnosticsManager.getValue();
    }

    /**
     * New cache per call, with the context passed as a supplier.
     */
    public final ai.belmetor.library.networkDiagnostics.caching.NetworkDiagnosticsCache getNetworkDiagnosticsCachingManager() {
        return new SharedPreferencesNetworkDiagnosticsCache(Belmetor::getApplicationContext);
    }

    public static final Mapper<ScreenshotAnalytics, JSONObject> getScreenShotAnalyticsMapper() {
        return (Mapper) screenShotAnalyticsMapper.getValue();
    }

    /**
     * New mapper per call.
     */
    public final Mapper<Pair, Integer> getPlatformMapper() {
        return new PlatformIdMapper();
    }

    /**
     * Threshold and interval each fall back to 0 when SettingsManager has no instance yet; the two
     * values read getInstance separately.
     */
    public final QueueMonitoringHelper getQueueMonitoringHelper() {
        SettingsManager thresholdSettings = SettingsManager.getInstance();
        long threshold = thresholdSettings != null ? thresholdSettings.getQueueWarningThreshold() : 0L;
        SettingsManager intervalSettings = SettingsManager.getInstance();
        long interval = intervalSettings != null ? intervalSettings.getQueueMonitoringInterval() : 0L;
        return new QueueMonitoringHelper(threshold, interval);
    }

    /**
     * Lazy singleton; getTcpConnectionReuseConfigHandler returns this same object.
     */
    public static final ai.belmetor.library.networkv2.connection.TcpReuseConfig getTcpConnectionReuseConfig() {
        return (ai.belmetor.library.networkv2.connection.TcpReuseConfig) tcpConnectionReuseConfig.getValue();
    }

    /**
     * Package-private instance getter shared by the manual feature flags handler and the manual
     * captor, so both use one provider.
     */
    final ai.belmetor.library.visualusersteps.manual.configuration.ManualUserStepsConfigurationProvider getManualUserStepsConfigurationProvider() {
        return (ai.belmetor.library.visualusersteps.manual.configuration.ManualUserStepsConfigurationProvider) manualUserStepsConfigurationProvider.getValue();
    }

    public static final ai.belmetor.library.visualusersteps.ReproStepsManualCaptor getReproStepsManualCaptor() {
        return (ai.belmetor.library.visualusersteps.ReproStepsManualCaptor) reproStepsManualCaptor.getValue();
    }

    public static final ActivityTracker getActivityMetaDataProvider() {
        return (ActivityTracker) activityMetaDataProvider.getValue();
    }

    public static final ai.belmetor.library.internal.sdkexperiments.ExperimentApplier getSdkExperimentsManager() {
        return (ai.belmetor.library.internal.sdkexperiments.ExperimentApplier) sdkExperimentsManager.getValue();
    }

    /**
     * New utility per call.
     */
    public static final SdkCleaningUtil getSdkCleaningUtil() {
        return new SdkCleaningUtil();
    }

    public static final InvocationManagerContract getInvocationManagerContract() {
        return invocationManagerContract;
    }

    public static final void setInvocationManagerContract( InvocationManagerContract value) {
        invocationManagerContract = value;
    }

    public static final ai.belmetor.library.util.overairversion.OnAirVersionHandler getOnAirVersionHandler() {
        return (ai.belmetor.library.util.overairversion.OnAirVersionHandler) onAirVersionHandler.getValue();
    }

    /**
     * Looks up PoolProvider on every call; each lazy initializer keeps whatever this returned at
     * its first use.
     */
    public static final OrderedExecutorService getOrderedExecutor() {
        return PoolProvider.getInstance().getOrderedExecutor();
    }

    public static final ai.belmetor.library.networkv2.authorization.ispx.SigningImplementation getSigningImplementation() {
        return (ai.belmetor.library.networkv2.authorization.ispx.SigningImplementation) signingImplementation.getValue();
    }

    final ai.belmetor.library.internal.sdkexperiments.SigningExperiment getSigningSDKExperiment() {
        return (ai.belmetor.library.internal.sdkexperiments.SigningExperiment) signingSDKExperiment.getValue();
    }

    /**
     * Returns the current captor; the repro screenshots proxy reaches it through a method
     * reference.
     */
    public static final ScreenshotCaptor getScreenshotCaptor() {
        return screenshotCaptor;
    }

    /**
     * Accepts any value, null included, and publishes it through the volatile field.
     */
    public static final void setScreenshotCaptor(ScreenshotCaptor value) {
        screenshotCaptor = value;
    }

    /**
     * Returns the shared ActivityCounterHolder instance rather than creating a counter.
     */
    public static final ActivityCounter getStartedActivitiesCounter() {
        return ActivityCounterHolder.INSTANCE;
    }

    /**
     * New subscriber per call around the given handler.
     */
    public static final ActivityLifecycleSubscriber createActivityLifecycleSubscriber( DefaultActivityLifeCycleEventHandler handler) {
        return new ActivityLifecycleSubscriberImpl(handler);
    }

    public static final ai.belmetor.library.eventregistry.EventRegistry getUserStepEventRegistry() {
        return (ai.belmetor.library.eventregistry.EventRegistry) userStepEventRegistry.getValue();
    }

    public static final TouchedViewExtractor getTouchedViewExtractorExtension() {
        return touchedViewExtractorExtension;
    }

    /**
     * Plain static write; the last value set wins.
     */
    public static final void setTouchedViewExtractorExtension(final TouchedViewExtractor extension) {
        touchedViewExtractorExtension = extension;
    }

    public static final int getUserAttributesCharactersLimit() {
        return ATTRIBUTES_CHARACTERS_LIMIT;
    }

    public static final int getUserAttributesStoreLimit() {
        return ATTRIBUTES_STORE_LIMIT;
    }

    public static final IBGEventBusExceptionHandler getEventBusExceptionHandler() {
        return IBGEventBusExceptionHandlerImpl.INSTANCE;
    }

    /**
     * Delegates to WebViewDependencies, so the registry is held there, not in this class.
     */
    public static final Registry<WebViewEventListener> getWebViewEventListenerRegistry() {
        return ai.belmetor.library.webview.di.WebViewDependencies.INSTANCE.getRegistry();
    }

    /**
     * Returns a factory rather than a creator; each call of the returned Function0 builds a new
     * VisualUserStepsProviderCreator over the "steps-executor" executor.
     */
    public static final Function0 getVisualUserStepsProviderCreator() {
        return () -> {
            return new VisualUserStepsProviderCreator(PoolProvider.getSingleThreadExecutor("steps-executor"));
        };
    }
}
