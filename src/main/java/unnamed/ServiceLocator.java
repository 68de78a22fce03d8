/*
 * Serves as a static, process-wide registry that builds the web view tracking, session,
 * configuration, storage, power and threading components and hands them out, wiring each one from
 * other getters here. Components have one of three lifetimes: strong singletons (double-checked on
 * volatile fields, or guarded by synchronized methods), weak caches held in a WeakReference and
 * rebuilt once collected, or a new instance on every call. Many builders return null while a
 * prerequisite is missing, such as the application context, SharedPreferences, the database
 * manager or the web view configuration. Cached getters that stored null try again on their next
 * call. Every lock is the ServiceLocator class monitor, so the synchronized static methods and the
 * synchronized blocks all exclude each other.
 */
package unnamed;

import ai.belmetor.library.AppLaunchIDProvider;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.SpanIDProvider;
import ai.belmetor.library.core.eventbus.OnSessionCrashedEventBus;
import ai.belmetor.library.factory.ParameterizedFactory;
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.internal.storage.cache.db.DatabaseManager;
import ai.belmetor.library.internal.utils.stability.handler.exception.ExceptionHandler;
import ai.belmetor.library.map.Mapper;
import ai.belmetor.library.networkinterception.NetworkInterceptionExternalServiceLocator;
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider;
import ai.belmetor.library.networkv2.NetworkManager;
import ai.belmetor.library.networkv2.utils.IBGDomainProvider;
import ai.belmetor.library.sessionV3.providers.FeatureSessionDataController;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.DeviceStateProvider;
import ai.belmetor.library.util.LimitConstraintApplier;
import ai.belmetor.library.util.debug.DebugUtils;
import ai.belmetor.library.util.debug.DebugUtilsImpl;
import ai.belmetor.library.util.threading.PoolProvider;
import ai.belmetor.library.util.threading.PriorityThreadFactory;
import ai.belmetor.library.webview.di.ExternalWebViewServiceLocator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Has only static members, so all state lives in the static fields below and nothing needs an
 * instance.
 */
public abstract class ServiceLocator {
    /**
     * Volatile fields are read outside the lock by double-checked getters. The volatile write
     * makes a fully built instance visible to threads that take the fast path and skip the
     * synchronized block.
     */
    public static volatile FragmentSpansManager fragmentSpansManager;
    public static volatile FragmentEventsHandler fragmentEventsHandler;
    public static volatile FeatureSessionDataController sessionDataController;
    /**
     * Not volatile. It is written and read only inside the synchronized getBatteryMonitor, which
     * builds it once an application context exists.
     */
    public static ai.belmetor.apm.util.powermanagement.a batteryMonitor;
    /**
     * Same lifecycle as batteryMonitor, owned by the synchronized getPowerStateMonitor.
     */
    public static ai.belmetor.apm.util.powermanagement.c powerStateMonitor;
    public static volatile ParameterizedFactory sessionFactory;
    public static volatile WebViewsConfigurationProvider webViewsConfigurationProvider;
    /**
     * Weak cache: the referent may be collected at any time, and the owning getter then builds a
     * new one. When a builder fails, a WeakReference to null is stored, which reads the same as a
     * collected referent.
     */
    public static volatile WeakReference databaseCacheRef;
    public static volatile WeakReference snapshotRef;
    public static volatile WebViewEventProcessor webViewEventProcessor;
    public static volatile WeakReference screenshotRef;
    public static volatile AppStateDispatcher appStateDispatcher;
    public static volatile RuntimeStateHolder runtimeStateHolder;
    public static volatile WeakReference observerRegistryRef;
    /**
     * Written by setAppContext. When it is null, getAppContext falls back to the library context
     * without storing it here.
     */
    public static Context appContext;
    /**
     * Most plain static fields from here on are read and written only inside synchronized getters,
     * so the class lock orders their accesses. powerPolicyProvider is locked only when it is
     * reached through getPowerSavingPolicy or getBatteryStatePolicy.
     */
    public static ConfigurationProviderImpl configurationProvider;
    public static SettingsHandler settingsHandler;
    public static ConfigurationSyncManager configurationSyncManager;
    public static ServiceRegistry serviceRegistry;
    /**
     * Maps an executor name to its ThreadPoolExecutor. getPriorityExecutor creates it on first use
     * and publishes it.
     */
    public static Map executorsByName;
    public static RateLimiter rateLimiter;
    public static VisibilityTracker visibilityTracker;
    public static EventsProcessor eventsProcessor;
    public static WeakReference dataStoreRef;
    public static WeakReference bundleLoaderRef;
    public static WeakReference lifecycleRef;
    public static WeakReference cacheStoreRef;
    public static UserAttributesStore userAttributesStore;
    public static ExecutionTraceStore executionTraceStore;
    public static WeakReference databaseManagerRef;
    public static UuidProvider uuidProvider;
    public static PowerPolicyProvider powerPolicyProvider;
    public static MemoryMonitor memoryMonitor;
    public static DispatcherSettings dispatcherSettings;
    public static DeviceSpecs deviceSpecs;
    public static ViewEventDispatcher viewEventDispatcher;
    public static NetworkLogSanitizer networkLogSanitizer;
    /**
     * Volatile, like the fields at the top, because its getter is double-checked.
     */
    public static volatile DatabaseSink databaseSink;
    public static volatile PendingWriteQueue pendingWriteQueue;
    public static volatile SessionSyncer sessionSyncer;

    /**
     * Returns the same cached PowerPolicyProvider as getBatteryStatePolicy, typed as
     * PowerSavingPolicy. Holding the class lock here serializes the lazy build in getPowerPolicy,
     * which takes no lock itself.
     */
    public static synchronized PowerSavingPolicy getPowerSavingPolicy() {
        return getPowerPolicy();
    }

    /**
     * Built once from the shared configuration provider and a preferences store. If
     * SharedPreferences are not yet available, the field stays null, null is returned and the next
     * call tries again.
     */
    public static synchronized SettingsHandler getSettingsHandler() {
        if (settingsHandler == null) {
            ConfigurationProvider config = getConfigStore();
            PreferencesStore preferencesStore = getPreferencesStore();
            if (preferencesStore != null && config != null) {
                settingsHandler = new SettingsHandlerImpl(config, preferencesStore, new SettingsParser());
            }
        }
        return settingsHandler;
    }

    /**
     * Double-checked lookup on a weak reference. createScreenshotCapturer returns null when there
     * is no context or web view configuration, so the result can be null and the build is tried
     * again on the next call.
     */
    public static ScreenshotCapturer getScreenshotCapturer() {
        ScreenshotCapturer capturer = (ScreenshotCapturer) get(screenshotRef);
        if (capturer == null) {
            synchronized (ServiceLocator.class) {
                capturer = (ScreenshotCapturer) get(screenshotRef);
                if (capturer == null) {
                    capturer = createScreenshotCapturer();
                    screenshotRef = new WeakReference<>(capturer);
                }
            }
        }
        return capturer;
    }

    /**
     * Builds a new provider on each call; getWebViewsConfigurationProvider is the caching entry
     * point. getConfigStore always returns an instance, so in practice the preferences store
     * decides whether a provider is built.
     */
    public static WebViewsConfigurationProvider createWebViewsConfigurationProvider() {
        ConfigurationProvider config = getConfigStore();
        PreferencesStore preferencesStore = getPreferencesStore();
        LimitConstraintApplier applier = getLimitConstraintApplier();
        if (preferencesStore != null && config != null) {
            return new WebViewsConfigurationProviderImpl(config, applier, preferencesStore,
                    ExternalWebViewServiceLocator.INSTANCE.getExternalWebViewConfigurationsProvider());
        }
        return null;
    }

    /**
     * Builds the policy only when both power monitors exist, which needs an application context.
     * Until then it returns null and retries on later calls.
     */
    public static PowerPolicyProvider getPowerPolicy() {
        if (powerPolicyProvider == null) {
            ai.belmetor.apm.util.powermanagement.a battery = getBatteryMonitor();
            ai.belmetor.apm.util.powermanagement.c powerState = getPowerStateMonitor();
            if (battery != null && powerState != null) {
                powerPolicyProvider = new PowerPolicyProvider(battery, powerState, getRefreshPolicy(), getConfigStore(),
                        getInternalLogger(), PowerPolicyDefaults.getBatteryDefaults(), PowerPolicyDefaults.getPowerSaveDefaults());
            }
        }
        return powerPolicyProvider;
    }

    /**
     * Strongly cached after the first call, under the class lock, and wired to the manual
     * sanitizer listener provider from the network interception locator.
     */
    public static synchronized NetworkLogSanitizer getNetworkLogSanitizer() {
        NetworkLogSanitizer sanitizer = networkLogSanitizer;
        if (sanitizer == null) {
            sanitizer = new NetworkLogSanitizerImpl(NetworkInterceptionExternalServiceLocator.getManualSanitizerListenerProvider());
            networkLogSanitizer = sanitizer;
        }
        return sanitizer;
    }

    /**
     * Returns a new handler per call, or null when there is no web view configuration.
     * createSpanHandlers relies on that null to skip building the handler chain.
     */
    public static WebViewSpanHandler getConfigurableSpanHandler() {
        WebViewsConfigurationProvider configurationProvider = getWebViewsConfigurationProvider();
        if (configurationProvider != null) {
            return new WebViewConfigSpanHandler(configurationProvider);
        }
        return null;
    }

    /**
     * Needs the database cache, the data store and the web view configuration. If any of them is
     * null, it returns null, and getSnapshotManager retries on its next call.
     */
    public static SnapshotManager createSnapshotManager() {
        DatabaseCache dbCache = getDatabaseCache();
        DataStore store = getDataStore();
        WebViewsConfigurationProvider configurationProvider = getWebViewsConfigurationProvider();
        // getDataStore never returns null, so in practice the database cache and the web view
        // configuration decide whether a manager is built.
        if (dbCache != null && store != null && configurationProvider != null) {
            return new SnapshotManagerImpl(
                    dbCache,
                    store,
                    configurationProvider,
                    getInternalLogger()
            );
        }
        return null;
    }

    /**
     * Each call returns a new dispatcher with its own DatabaseManagerProvider. Nothing is shared
     * with getSessionHandler, which builds its own in the same way.
     */
    public static SessionDispatcher createSessionDispatcher() {
        return new SessionDispatcherImpl(new DatabaseManagerProvider());
    }

    public static SessionHandler getSessionHandler() {
        return new SessionHandlerImpl(new DatabaseManagerProvider());
    }

    /**
     * Double-checked lookup on a weak reference. The unlocked read is the fast path, and the
     * second read under the class lock keeps two threads from both building a cache. If
     * createDatabaseCache returns null, a reference to null is stored and the next call tries
     * again.
     */
    public static DatabaseCache getDatabaseCache() {
        DatabaseCache cache = (DatabaseCache) get(databaseCacheRef);
        if (cache == null) {
            synchronized (ServiceLocator.class) {
                cache = (DatabaseCache) get(databaseCacheRef);
                if (cache == null) {
                    cache = createDatabaseCache();
                    databaseCacheRef = new WeakReference<>(cache);
                }
            }
        }
        return cache;
    }

    public static WebViewEventProcessor createWebViewEventProcessor() {
        WebViewsConfigurationProvider configurationProvider = getWebViewsConfigurationProvider();
        ConfigurationProvider config = getConfigStore();

        if (configurationProvider != null && config != null) {
            // The snapshot manager and logger go in as method references, so they are looked up
            // each time the processor asks for them, not at build time. A snapshot manager missing
            // now can still be supplied later.
            ValueProvider snapshotProvider = ServiceLocator::getSnapshotManager;
            ValueProvider loggerProvider = ServiceLocator::getInternalLogger;
            return new WebViewEventProcessorImpl(
                    configurationProvider,
                    config,
                    snapshotProvider,
                    loggerProvider,
                    getWebViewExecutor(),
                    CoreServiceLocator.getWebViewEventListenerRegistry());
        }
        return null;
    }

    /**
     * Reuses the weakly held manager while it is alive. Otherwise, if a context exists, it asks
     * DatabaseManager.getInstance and weakly caches the result. Any exception is logged at debug
     * level and becomes null, which createDatabaseSink and createDatabaseCache treat as "no
     * database".
     */
    public static synchronized DatabaseManager getDatabaseManager() {
        Reference reference = databaseManagerRef;
        if (reference != null && reference.get() != null) {
            return (DatabaseManager) databaseManagerRef.get();
        }
        if (getAppContext() != null) {
            try {
                return (DatabaseManager) (databaseManagerRef = new WeakReference<>(DatabaseManager.getInstance())).get();
            } catch (Exception e) {
                getInternalLogger().d("Error while getting database manager: " + e.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * New instance on every call. Trackers returned from here are never shared between callers.
     */
    public static BackgroundTracker getBackgroundTracker() {
        return new BackgroundTrackerImpl();
    }

    /**
     * Returns a new dispatcher per call, or null when there is no web view configuration yet.
     */
    public static NetworkDispatcher getNetworkDispatcher() {
        WebViewsConfigurationProvider configurationProvider = getWebViewsConfigurationProvider();
        if (configurationProvider != null) {
            return new NetworkDispatcherImpl(configurationProvider);
        }
        return null;
    }

    public static ValueProvider getSessionData() {
        return new SessionDataSupplier();
    }

    public static DebugUtils getDebugUtils() {
        return new DebugUtilsImpl(getAppContext());
    }

    public static UiLoadingTracker getUiLoadingTracker() {
        return new UiLoadingTrackerImpl();
    }

    /**
     * Double-checked on the volatile field. A null from createWebViewsConfigurationProvider is
     * stored as null, so the build is retried until preferences exist. Once a provider is built,
     * it is never replaced.
     */
    public static WebViewsConfigurationProvider getWebViewsConfigurationProvider() {
        if (webViewsConfigurationProvider != null) {
            return webViewsConfigurationProvider;
        }
        WebViewsConfigurationProvider provider;
        synchronized (ServiceLocator.class) {
            if (webViewsConfigurationProvider == null) {
                webViewsConfigurationProvider = createWebViewsConfigurationProvider();
                // Returns the value just written while still inside the lock, instead of reading
                // the field again after releasing it.
                return webViewsConfigurationProvider;
            }
            provider = webViewsConfigurationProvider;
        }
        return provider;
    }

    public static Mapper getMapper() {
        return new NetworkLogMapper();
    }

    /**
     * Returns a new policy on every call. getPowerPolicy gets a fresh one when it first builds the
     * provider.
     */
    public static RefreshPolicy getRefreshPolicy() {
        return new RefreshPolicyImpl();
    }

    /**
     * Each call builds a new manager with its own session handler and dispatcher. The
     * configuration provider and the weakly cached data store are the shared ones.
     */
    public static SessionPatchManager getSessionPatchManager() {
        return new SessionPatchManagerImpl(
                getSessionHandler(),
                createSessionDispatcher(),
                getConfigStore(),
                getDataStore()
        );
    }

    /**
     * Returns a factory whose single method forwards its Long argument to getWebViewRequest, so
     * each request builds its own tracker. The factory can produce null when getWebViewRequest
     * does.
     */
    public static ParameterizedFactory getRequestFactory() {
        return ServiceLocator::getWebViewRequest;
    }

    public static DefaultPolicy getDefaultPolicy() {
        return DefaultPolicy.INSTANCE;
    }

    /**
     * Returns a new handler per call. Its penalty logs through a fresh InternalLogger bound to the
     * shared configuration.
     */
    public static ExceptionHandler createExceptionHandler() {
        return new ExceptionHandler()
                .withPenalty(new LoggingPenalty(getInternalLogger()));
    }

    public static TrackedScreenSupplier getTrackedScreenSupplier() {
        return new TrackedScreenSupplier();
    }

    /**
     * Double-checked lookup on a weak reference. It returns null while createSnapshotManager
     * cannot build a manager.
     */
    public static SnapshotManager getSnapshotManager() {
        SnapshotManager manager = (SnapshotManager) get(snapshotRef);
        if (manager == null) {
            synchronized (ServiceLocator.class) {
                manager = (SnapshotManager) get(snapshotRef);
                if (manager == null) {
                    manager = createSnapshotManager();
                    snapshotRef = new WeakReference<>(manager);
                }
            }
        }
        return manager;
    }

    /**
     * Returns a new wrapper around the SharedPreferences on each call, or null whenever
     * getSharedPreferences returns null. getSettingsHandler and
     * createWebViewsConfigurationProvider then return null as well.
     */
    public static PreferencesStore getPreferencesStore() {
        SharedPreferences preferences = getSharedPreferences();
        if (preferences != null) {
            return new PreferencesStoreImpl(preferences);
        }
        return null;
    }

    /**
     * Double-checked singleton with no null path: the first call always caches a factory built on
     * the shared configuration and a new mapper chain.
     */
    public static ParameterizedFactory getSessionFactory() {
        if (sessionFactory == null) {
            synchronized (ServiceLocator.class) {
                if (sessionFactory == null) {
                    sessionFactory = new SessionCacheFactory(getConfigStore(),
                            new SessionCacheMapper(new SessionEntryMapper(), new SessionMetadataMapper()));
                }
            }
        }
        return sessionFactory;
    }

    public static NetworkManager getNetworkManager() {
        return new NetworkManager();
    }

    /**
     * Double-checked. A null from createWebViewEventProcessor leaves the field null, so later
     * calls try again until the web view configuration exists.
     */
    public static WebViewEventProcessor getWebViewEventProcessor() {
        if (webViewEventProcessor == null) {
            synchronized (ServiceLocator.class) {
                if (webViewEventProcessor == null) {
                    webViewEventProcessor = createWebViewEventProcessor();
                }
            }
        }
        return webViewEventProcessor;
    }

    /**
     * Double-checked singleton. The volatile field is copied into a local so that the fast path
     * costs a single volatile read.
     */
    public static RuntimeStateHolder getRuntimeStateHolder() {
        RuntimeStateHolder holder = runtimeStateHolder;
        if (holder == null) {
            RuntimeStateHolder created;
            synchronized (ServiceLocator.class) {
                created = runtimeStateHolder;
                if (created == null) {
                    created = new RuntimeStateHolder();
                    runtimeStateHolder = created;
                }
            }
            return created;
        }
        return holder;
    }

    public static UiStateTracker getUiStateTracker() {
        return new UiStateTrackerImpl();
    }

    /**
     * The whole method holds the class lock, so a single null check is enough. Every other
     * synchronized getter of this shape works the same way.
     */
    public static synchronized MemoryMonitor getMemoryMonitor() {
        MemoryMonitor monitor = memoryMonitor;
        if (monitor == null) {
            monitor = new MemoryMonitorImpl();
            memoryMonitor = monitor;
        }
        return monitor;
    }

    /**
     * Returns a new SanitizingMapper around a freshly created default sanitizer mapper on every
     * call.
     */
    public static Mapper getSanitizers() {
        return new SanitizingMapper(getSanitizerDefaultProcessor());
    }

    public static ValueProvider getEventSupplier() {
        return new EventSupplier();
    }

    /**
     * Double-checked. While there is no database manager, createDatabaseSink returns null, the
     * field stays null and the next call retries.
     */
    public static DatabaseSink getDatabaseSink() {
        DatabaseSink sink = databaseSink;
        if (sink == null) {
            DatabaseSink created;
            synchronized (ServiceLocator.class) {
                created = databaseSink;
                if (created == null) {
                    created = createDatabaseSink();
                    databaseSink = created;
                }
            }
            return created;
        }
        return sink;
    }

    public static OnSessionCrashedEventBus getSessionCrashedEventBus() {
        return OnSessionCrashedEventBus.getInstance();
    }

    /**
     * Defers createSpanHandlers until the provider is asked. The handler chain then reflects the
     * web view configuration at that moment, and the provider may yield null.
     */
    public static ValueProvider getSpanHandlersProvider() {
        return () -> createSpanHandlers();
    }

    /**
     * Double-checked lookup on a weak reference. The method returns the strong local rather than
     * reading the reference again, so a newly built registry cannot be collected before the caller
     * holds it.
     */
    public static ObserverRegistry getObserverRegistry() {
        ObserverRegistry registry = (ObserverRegistry) get(observerRegistryRef);
        if (registry == null) {
            ObserverRegistry created;
            synchronized (ServiceLocator.class) {
                created = (ObserverRegistry) get(observerRegistryRef);
                if (created == null) {
                    created = new ObserverRegistryImpl();
                    observerRegistryRef = new WeakReference<>(created);
                }
            }
            return created;
        }
        return registry;
    }

    /**
     * Double-checked singleton. It has no null path, so the first call always caches a queue.
     */
    public static PendingWriteQueue getPendingWriteQueue() {
        PendingWriteQueue queue = pendingWriteQueue;
        if (queue == null) {
            PendingWriteQueue created;
            synchronized (ServiceLocator.class) {
                created = pendingWriteQueue;
                if (created == null) {
                    created = new PendingWriteQueueImpl();
                    pendingWriteQueue = created;
                }
            }
            return created;
        }
        return queue;
    }

    /**
     * Built from the application context on the first call that finds one, then kept. Before that
     * it returns null, and each call retries.
     */
    public static synchronized ai.belmetor.apm.util.powermanagement.c getPowerStateMonitor() {
        if (powerStateMonitor == null) {
            Context context = getAppContext();
            if (context != null) {
                powerStateMonitor = new ai.belmetor.apm.util.powermanagement.c(context);
            }
        }
        return powerStateMonitor;
    }

    /**
     * Each call builds a store with a new empty HashMap, the shared snapshot manager, a lazy span
     * handler provider and new sanitizers. It returns null if the web view configuration or the
     * snapshot manager is missing.
     */
    public static AppFlowStore createRequestHandlerStore() {
        WebViewsConfigurationProvider configurationProvider = getWebViewsConfigurationProvider();
        SnapshotManager snapshotManager = getSnapshotManager();
        if (configurationProvider != null && snapshotManager != null) {
            return new AppFlowStoreImpl(configurationProvider, snapshotManager, getSpanHandlersProvider(), getSanitizers(), new HashMap<>());
        }
        return null;
    }

    public static DeviceStateMonitor getDeviceStateMonitor() {
        // Android 10 and above get their own implementation
        if (Build.VERSION.SDK_INT >= 29) {
            return new DeviceStateMonitorApi29();
        }
        return new LegacyDeviceStateMonitor();
    }

    /**
     * Double-checked and retried while createSessionSyncer returns null. Building it takes the
     * class lock again through getDatabaseSink and getPendingWriteQueue. Java monitors are
     * reentrant, so these nested acquisitions do not block.
     */
    public static SessionSyncer getSessionSyncer() {
        SessionSyncer syncer = sessionSyncer;
        if (syncer == null) {
            SessionSyncer created;
            synchronized (ServiceLocator.class) {
                created = sessionSyncer;
                if (created == null) {
                    created = createSessionSyncer();
                    sessionSyncer = created;
                }
            }
            return created;
        }
        return syncer;
    }

    /**
     * Wraps the same SharedPreferences as getPreferencesStore in a different store class. It is
     * likewise null when there are no preferences.
     */
    public static PreferencesStore getSecondaryPreferencesStore() {
        SharedPreferences preferences = getSharedPreferences();
        if (preferences != null) {
            return new SecondaryPreferencesStore(preferences);
        }
        return null;
    }

    public static WebViewTrackerListener getWebViewTrackerListener() {
        return new WebViewTrackerListenerImpl();
    }

    /**
     * Built once, using the shared configuration, the settings handler as it stands at the first
     * call, and new sync-state, session-data and logger objects. Later calls return that instance.
     */
    public static synchronized ConfigurationSyncManager getConfigurationSyncManager() {
        ConfigurationSyncManager manager = configurationSyncManager;
        return manager == null
                ? (configurationSyncManager = new ConfigurationSyncManagerImpl(getConfigStore(), getSettingsHandler(),
                getSyncStateProvider(), getSessionData(), createSyncLogger()))
                : manager;
    }

    /**
     * Double-checked. createFragmentSpansManager reaches getFragmentEventsHandler, which may take
     * the class lock again. This is reentrant, so it is fine.
     */
    public static FragmentSpansManager getFragmentSpansManager() {
        FragmentSpansManager manager = fragmentSpansManager;
        if (manager == null) {
            FragmentSpansManager created;
            synchronized (ServiceLocator.class) {
                created = fragmentSpansManager;
                if (created == null) {
                    created = createFragmentSpansManager();
                    fragmentSpansManager = created;
                }
            }
            return created;
        }
        return manager;
    }

    public static ValueProvider getSyncStateProvider() {
        return new SyncStateProvider();
    }

    public static WebViewSpanHandler getFallbackSpanHandler() {
        return new FallbackWebViewSpanHandler();
    }

    /**
     * Returns the single ConfigurationProviderImpl typed as ConfigurationProvider.
     * getNetworkInterceptionSettings returns the same object under another interface.
     */
    public static ConfigurationProvider getConfigStore() {
        return getConfigurationProviderImpl();
    }

    /**
     * Returns a new NamedExecutor on each call, labelled FragmentEventDispatcher and wrapping the
     * pool provider's ordered executor.
     */
    public static Executor getFragmentEventExecutor() {
        return getNamedExecutor("FragmentEventDispatcher");
    }

    public static MigrationFactory getMigrationFactory() {
        return new MigrationFactoryImpl();
    }

    public static Mapper getSanitizerDefaultProcessor() {
        return SanitizerMappers.createDefault();
    }

    /**
     * Never returns null. The first call builds the provider from the limit applier and the
     * network interception configuration, and every later call returns that instance. As a result,
     * null checks on getConfigStore elsewhere here always pass.
     */
    public static synchronized ConfigurationProviderImpl getConfigurationProviderImpl() {
        ConfigurationProviderImpl provider = configurationProvider;
        if (provider == null) {
            provider = new ConfigurationProviderImpl(getLimitConstraintApplier(), getNetworkInterceptionConfigurationProvider());
            configurationProvider = provider;
        }
        return provider;
    }

    /**
     * Builds a fresh factory around a new URL provider and a new secondary builder, then passes
     * count to its create method. Nothing is reused between calls.
     */
    public static SyncRequest createSyncRequest(int count) {
        return new SyncRequestFactory(createRequestUrlProvider(), getSecondaryBuilder()).create(count);
    }

    public static Class getServiceLocatorClass() {
        return ServiceLocator.class;
    }

    public static SpanIDProvider getSpanIdProvider() {
        return AppLaunchIDProvider.INSTANCE;
    }

    /**
     * The eventsProvider argument matters only on the first call that builds the handler. Later
     * calls return the cached handler and ignore the argument they pass.
     */
    public static FragmentEventsHandler getFragmentEventsHandler(ValueProvider eventsProvider) {
        FragmentEventsHandler handler = fragmentEventsHandler;
        if (handler == null) {
            FragmentEventsHandler created;
            synchronized (ServiceLocator.class) {
                created = fragmentEventsHandler;
                if (created == null) {
                    created = new FragmentEventsHandlerImpl(eventsProvider, getEventsProcessor());
                    fragmentEventsHandler = created;
                }
            }
            return created;
        }
        return handler;
    }

    public static SyncLogger createSyncLogger() {
        return new SyncLogger(getInternalLogger());
    }

    public static synchronized SharedPreferences getSharedPreferences() {
        return PreferencesProvider.getPreferences();
    }

    /**
     * The context and enabled arguments are used only on the first call. Every later call returns
     * the settings built then, whatever it passes.
     */
    public static synchronized DispatcherSettings getDispatcherSettings(Context context, boolean enabled) {
        DispatcherSettings settings = dispatcherSettings;
        if (settings == null) {
            settings = new DispatcherSettings(context, enabled);
            dispatcherSettings = settings;
        }
        return settings;
    }

    /**
     * Double-checked singleton over a new session data provider. It has no null path.
     */
    public static FeatureSessionDataController getSessionDataController() {
        if (sessionDataController == null) {
            synchronized (ServiceLocator.class) {
                if (sessionDataController == null) {
                    sessionDataController = new ApmSessionDataController(getSessionDataProvider());
                }
            }
        }
        return sessionDataController;
    }

    /**
     * Weak cache: a new loader is built once the old one has been collected. The strong local that
     * is returned keeps the new loader alive for the caller.
     */
    public static synchronized BundleLoader getBundleLoader() {
        Reference reference = bundleLoaderRef;
        if (reference != null && reference.get() != null) {
            return (BundleLoader) bundleLoaderRef.get();
        }
        BundleLoaderImpl loader = new BundleLoaderImpl();
        bundleLoaderRef = new WeakReference<>(loader);
        return loader;
    }

    /**
     * Returns a new factory per call, bound to the given store and to a fresh web view executor
     * wrapper.
     */
    public static ParameterizedFactory getResponseParser(AppFlowStore store) {
        return new ResponseParserFactory(store, getWebViewExecutor());
    }

    /**
     * Returns a new logger on each call, over the shared configuration provider. Callers across
     * this class each hold their own instance.
     */
    public static InternalLogger getInternalLogger() {
        return new InternalLogger(getConfigStore());
    }

    public static FeatureTracker getFeatureTracker() {
        return new FeatureTrackerImpl();
    }

    /**
     * Returns null when getDatabaseManager finds no manager, for example when there is no context
     * or getInstance threw. getDatabaseSink then stays empty and retries.
     */
    public static DatabaseSinkImpl createDatabaseSink() {
        DatabaseManager dbManager = getDatabaseManager();
        if (dbManager == null) {
            return null;
        }
        return new DatabaseSinkImpl(getInternalLogger(), dbManager, getSpanIdProvider());
    }

    public static ValueProvider getExternalWebViewPermissionsProvider() {
        return new ExternalWebViewPermissionsProvider();
    }

    public static synchronized Executor getSyncExecutor() {
        return PoolProvider.getSyncExecutor();
    }

    /**
     * Builds one tracker per request, stamped with timeStamp. It is wired to a fresh request
     * store, a new state store and response parser, the weakly cached screenshot capturer, the web
     * view executor and the main-thread executor.
     */
    public static WebViewTracker getWebViewRequest(Long timeStamp) {
        // Android 8.0 and above only
        if (DeviceStateProvider.getOSVersion() >= 26) {
            AppFlowStore store = createRequestHandlerStore();
            ScreenshotCapturer capturer = getScreenshotCapturer();
            // Both parts can be null: the store needs the configuration and snapshot manager, and
            // the capturer needs a context. If either is missing, the method falls through to
            // null.
            if (store != null && capturer != null) {
                return new WebViewTrackerImpl(
                        timeStamp,
                        store,
                        capturer,
                        createWebViewStateStore(),
                        getResponseParser(store),
                        getWebViewExecutor(),
                        PoolProvider.getInstance().getMainThreadExecutor(),
                        getWebViewTrackerListener()
                );
            }
        }
        return null;
    }

    public static VisibilityPolicy getVisibilityPolicy() {
        return new VisibilityPolicyImpl();
    }

    /**
     * Holds the class lock but still returns a new provider on every call.
     */
    public static synchronized PowerAwareProvider getPowerAwareProvider() {
        return new PowerAwareProviderImpl();
    }

    public static Boolean isBatteryLow(Context context) {
        return BatteryStateChecker.isBatteryLow(context);
    }

    /**
     * Built once, under the lock. One ExceptionHandler and one logger are shared by the error
     * handler and the processor itself.
     */
    public static synchronized EventsProcessor getEventsProcessor() {
        EventsProcessor processor = eventsProcessor;
        if (processor == null) {
            ExceptionHandler handler = createExceptionHandler();
            InternalLogger logger = getInternalLogger();
            EventsErrorHandler errorHandler = new EventsErrorHandler(handler, logger);
            return eventsProcessor = new EventsProcessorImpl(getConfigStore(), getNetworkInterceptionSettings(), errorHandler, handler, logger);
        }
        return processor;
    }

    /**
     * Writes the field on every call, even when it already holds the store. Callers always receive
     * the same singleton.
     */
    public static synchronized ExecutionTraceStore getExecutionTraceStore() {
        ExecutionTraceStore store = executionTraceStore;
        if (store == null) {
            store = new ExecutionTraceStoreImpl();
        }
        executionTraceStore = store;
        return store;
    }

    /**
     * Returns the referent of the given reference.
     *
     * @param reference a weak reference, may be {@code null}.
     * @return the referent, or {@code null}.
     */
    public static Object get(WeakReference reference) {
        if (reference != null) {
            return reference.get();
        }
        return null;
    }

    /**
     * Same object as getConfigStore, typed as NetworkInterceptionSettings.
     */
    public static NetworkInterceptionSettings getNetworkInterceptionSettings() {
        return getConfigurationProviderImpl();
    }

    public static synchronized RateLimiter getRateLimiter() {
        RateLimiter limiter = rateLimiter;
        if (limiter == null) {
            limiter = new RateLimiterImpl();
            rateLimiter = limiter;
        }
        return limiter;
    }

    /**
     * Returns a new NamedExecutor wrapper per call, all wrapping the pool provider's single
     * ordered executor.
     */
    public static Executor getNamedExecutor(String name) {
        return new NamedExecutor(name, PoolProvider.getInstance().getOrderedExecutor());
    }

    /**
     * Weak cache: when the old supplier has been collected, a new one is built with a fresh
     * permissions provider and returned through a strong local.
     */
    public static synchronized ActivityLifecycleSupplier getActivityLifeCycleSupplier() {
        Reference reference = lifecycleRef;
        if (reference != null && reference.get() != null) {
            return (ActivityLifecycleSupplier) lifecycleRef.get();
        }
        ActivityLifecycleSupplierImpl supplier = new ActivityLifecycleSupplierImpl(getExternalWebViewPermissionsProvider());
        lifecycleRef = new WeakReference<>(supplier);
        return supplier;
    }

    /**
     * Returns a new handler per call, over a new monitor chosen by API level and a fresh logger.
     */
    public static DeviceStateHandler getDeviceStateHandler() {
        return new DeviceStateHandlerImpl(getDeviceStateMonitor(), getInternalLogger());
    }

    /**
     * Hands the runnable to PoolProvider's ordered IO task method under the key
     * network_log_thread_executor, and returns without waiting for it to run.
     */
    public static void postNetworkLogTask(Runnable runnable) {
        PoolProvider.postOrderedIOTask("network_log_thread_executor", runnable);
    }

    public static synchronized ServiceRegistry getServiceRegistry() {
        ServiceRegistry registry = serviceRegistry;
        if (registry == null) {
            registry = new ServiceRegistryImpl();
            serviceRegistry = registry;
        }
        return registry;
    }

    /**
     * Double-checked. If another thread built the dispatcher first, the method returns that
     * instance inside the lock. Otherwise the field and the local are assigned in one expression
     * and the new dispatcher is returned.
     */
    public static AppStateDispatcher getAppStateDispatcher() {
        AppStateDispatcher dispatcher = appStateDispatcher;
        if (dispatcher == null) {
            AppStateDispatcher created;
            synchronized (ServiceLocator.class) {
                AppStateDispatcher current = appStateDispatcher;
                if (current != null) {
                    return current;
                }
                created = appStateDispatcher = new AppStateDispatcher(getNamedExecutor("app_state_dispatcher_executor"));
            }
            return created;
        }
        return dispatcher;
    }

    public static Executor getBackgroundExecutor() {
        return PoolProvider.getInstance().getBackgroundExecutor();
    }

    /**
     * Rebuilt whenever the weak referent has been collected. The value is returned through a
     * strong local.
     */
    public static synchronized DataStore getDataStore() {
        Reference reference = dataStoreRef;
        DataStore store = reference == null ? null : (DataStore) reference.get();
        if (store == null) {
            store = new DataStoreImpl();
            dataStoreRef = new WeakReference<>(store);
        }
        return store;
    }

    public static RequestRepository getRequestRepository() {
        return new RequestRepositoryImpl();
    }

    /**
     * Chains three handlers in this order inside a composite: configuration-based, default,
     * fallback. The same fallback instance is also passed on its own to WebViewSpanHandlers.
     * Returns null when there is no web view configuration.
     */
    public static WebViewSpanHandlers createSpanHandlers() {
        WebViewSpanHandler configHandler = getConfigurableSpanHandler();
        if (configHandler != null) {
            WebViewSpanHandler fallbackHandler = getFallbackSpanHandler();
            ArrayList handlers = new ArrayList<>();
            handlers.add(configHandler);
            handlers.add(getDefaultSpanHandler());
            handlers.add(fallbackHandler);
            CompositeWebViewSpanHandler composite = new CompositeWebViewSpanHandler(handlers);
            return new WebViewSpanHandlers(composite, fallbackHandler);
        }
        return null;
    }

    /**
     * Synchronized lazy singleton with no null path.
     */
    public static synchronized VisibilityTracker getVisibilityTracker() {
        VisibilityTracker tracker = visibilityTracker;
        if (tracker == null) {
            tracker = new VisibilityTrackerImpl();
            visibilityTracker = tracker;
        }
        return tracker;
    }

    public static String getAppToken() {
        return SettingsManager.getInstance().getAppToken();
    }

    /**
     * getDataStore never returns null, so in practice whether a syncer is built depends on the
     * database sink.
     */
    public static SessionSyncer createSessionSyncer() {
        DatabaseSink sink = getDatabaseSink();
        DataStore store = getDataStore();
        if (sink != null && store != null) {
            return new SessionSyncerImpl(sink, getPendingWriteQueue(), store, getConfigStore(), getInternalLogger());
        }
        return null;
    }

    public static ValueProvider getSessionDataProvider() {
        return new SessionDataProvider();
    }

    /**
     * Synchronized lazy singleton; the first call always caches a store.
     */
    public static synchronized UserAttributesStore getUserAttributesStore() {
        UserAttributesStore store = userAttributesStore;
        if (store == null) {
            store = new UserAttributesStoreImpl();
            userAttributesStore = store;
        }
        return store;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return DeviceStateProvider.getDisplayMetrics(context);
    }

    public static synchronized DeviceSpecs getDeviceSpecs() {
        DeviceSpecs specs = deviceSpecs;
        if (specs == null) {
            specs = new DeviceSpecs();
            deviceSpecs = specs;
        }
        return specs;
    }

    /**
     * Captures the context at call time. The returned supplier recomputes display metrics from
     * that context on each call. Returns null when there is no context, which makes
     * createScreenshotCapturer return null.
     */
    public static ValueProvider getContextSupplier() {
        Context context = getAppContext();
        if (context != null) {
            return () -> getDisplayMetrics(context);
        }
        return null;
    }

    /**
     * The battery lambda captures the first call's context and asks BatteryStateChecker each time
     * it runs. Arguments passed on later calls are ignored once the dispatcher is cached.
     */
    public static synchronized ViewEventDispatcher getViewEventDispatcher(Context context, boolean enabled) {
        ViewEventDispatcher dispatcher = viewEventDispatcher;
        if (dispatcher == null) {
            dispatcher = new ViewEventDispatcherImpl(() -> isBatteryLow(context), enabled, getPowerAwareProvider());
            viewEventDispatcher = dispatcher;
        }
        return dispatcher;
    }

    /**
     * Like getExecutionTraceStore, it writes the field on every call and always returns the same
     * provider.
     */
    public static synchronized UuidProvider getUuidProvider() {
        UuidProvider provider = uuidProvider;
        if (provider == null) {
            provider = new UuidProviderImpl();
        }
        uuidProvider = provider;
        return provider;
    }

    /**
     * Weak cache: a new store with a fresh repository, migration factory and cleaner is built only
     * after the previous one has been collected.
     */
    public static synchronized CacheStore getCacheStore() {
        Reference reference = cacheStoreRef;
        if (reference != null && reference.get() != null) {
            return (CacheStore) cacheStoreRef.get();
        }
        CacheStoreImpl store = new CacheStoreImpl(getRequestRepository(), getMigrationFactory(), new CacheCleaner());
        cacheStoreRef = new WeakReference<>(store);
        return store;
    }

    public static synchronized Executor getSingleThreadExecutor(String name) {
        return PoolProvider.getSingleThreadExecutor(name);
    }

    /**
     * Built from the application context on the first call that finds one, then kept. It returns
     * null and retries while there is no context.
     */
    public static synchronized ai.belmetor.apm.util.powermanagement.a getBatteryMonitor() {
        if (batteryMonitor == null) {
            Context context = getAppContext();
            if (context != null) {
                batteryMonitor = new ai.belmetor.apm.util.powermanagement.a(context);
            }
        }
        return batteryMonitor;
    }

    /**
     * Returns a new URL provider per call. It uses the settings handler as it stands now, which
     * may still be null.
     */
    public static RequestUrlProvider createRequestUrlProvider() {
        return new RequestUrlProvider(getSettingsHandler(), IBGDomainProvider.INSTANCE);
    }

    /**
     * Returns a new manager on each call, all sharing the weakly cached store from getCacheStore.
     */
    public static CacheManager getCacheManager() {
        return new CacheManagerImpl(getCacheStore());
    }

    /**
     * Creates one FragmentEventsProvider and passes it both to getFragmentEventsHandler and to the
     * manager. The two share that provider only when the handler is built by this call; an already
     * cached handler keeps the provider it was built with.
     */
    public static FragmentSpansManager createFragmentSpansManager() {
        FragmentEventsProvider eventsProvider = new FragmentEventsProvider();
        return new FragmentSpansManagerImpl(
                getConfigStore(),
                getFragmentEventsHandler(eventsProvider),
                eventsProvider,
                getFragmentEventExecutor(),
                getInternalLogger()
        );
    }

    /**
     * A context set through setAppContext takes precedence. Otherwise the Belmetor application
     * context is returned, but only once Belmetor is built. That fallback is never stored.
     */
    public static Context getAppContext() {
        Context context;
        synchronized (ServiceLocator.class) {
            context = appContext;
            if (context == null) {
                if (Belmetor.isBuilt()) {
                    return Belmetor.getApplicationContext();
                }
                return null;
            }
        }
        return context;
    }

    /**
     * Keeps one executor per name: core and maximum pool size 1, threads made by
     * PriorityThreadFactory with the name and priority 10, an unbounded LinkedBlockingQueue so
     * tasks queue rather than being rejected, and a 30-minute keep-alive. For example, two calls
     * with "db" return the same pool, while "db" and "net" give two pools.
     */
    public static synchronized Executor getPriorityExecutor(String name) {
        Map executors = executorsByName;
        if (executors == null) {
            executors = new ConcurrentHashMap<>();
        }
        ThreadPoolExecutor executor = (ThreadPoolExecutor) executors.get(name);
        if (executor == null) {
            ThreadPoolExecutor created = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.MINUTES,
                    new LinkedBlockingQueue(), new PriorityThreadFactory(name, 10));
            executors.put(name, created);
            // The map is stored in the field only when a new executor is added. On the first call,
            // this is also when the map is first published.
            executorsByName = executors;
            return created;
        }
        return executor;
    }

    /**
     * Returns a new builder per call. Its sanitizer is the shared cached one, and its mapper and
     * logger are fresh.
     */
    public static SecondaryFactory getSecondaryBuilder() {
        return new SecondaryFactory(getMapper(), getConfigStore(), getNetworkLogSanitizer(), getInternalLogger());
    }

    /**
     * Writes the field under the class lock, the same lock under which getAppContext reads it.
     */
    public static void setAppContext(Context context) {
        synchronized (ServiceLocator.class) {
            appContext = context;
        }
    }

    public static IBGNetworkInterceptionConfigurationProvider getNetworkInterceptionConfigurationProvider() {
        return NetworkInterceptionExternalServiceLocator.getConfigurationProvider();
    }

    public static WebViewStateStore createWebViewStateStore() {
        return new WebViewStateStore();
    }

    /**
     * Built the same way as getNamedExecutor("WebViewExecutor"): a new wrapper per call over the
     * shared ordered executor.
     */
    public static Executor getWebViewExecutor() {
        return new NamedExecutor("WebViewExecutor", PoolProvider.getInstance().getOrderedExecutor());
    }

    /**
     * Needs a context supplier and the web view configuration. If either is missing, it returns
     * null.
     */
    public static ScreenshotCapturer createScreenshotCapturer() {
        ValueProvider contextSupplier = getContextSupplier();
        WebViewsConfigurationProvider configurationProvider = getWebViewsConfigurationProvider();
        if (contextSupplier != null && configurationProvider != null) {
            return new ScreenshotCapturer(contextSupplier, configurationProvider);
        }
        return null;
    }

    /**
     * Returns the same PowerPolicyProvider as getPowerSavingPolicy, typed as BatteryStatePolicy.
     * It is null while there is no context.
     */
    public static synchronized BatteryStatePolicy getBatteryStatePolicy() {
        return getPowerPolicy();
    }

    /**
     * Delegates to the core locator, so this class and ConfigurationProviderImpl use whatever
     * applier the core locator hands out.
     */
    public static LimitConstraintApplier getLimitConstraintApplier() {
        return CoreServiceLocator.getLimitConstraintApplier();
    }

    public static WebViewSpanHandler getDefaultSpanHandler() {
        return new DefaultWebViewSpanHandler();
    }

    /**
     * Returns null when there is no database manager. getDatabaseCache treats that as "not built
     * yet".
     */
    public static DatabaseCache createDatabaseCache() {
        DatabaseManager dbManager = getDatabaseManager();
        if (dbManager == null) {
            return null;
        }
        return new DatabaseCacheImpl(dbManager, getInternalLogger());
    }
}
