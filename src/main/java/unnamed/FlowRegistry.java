package unnamed;

import ai.belmetor.library.internal.storage.cache.db.DatabaseManager;
import ai.belmetor.library.map.Mapper;
import ai.belmetor.library.util.threading.PoolProvider;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

/**
 * Central registry (service locator) providing cached, lazily-initialized instances of various app
 * flow components. This object uses synchronization and weak references to cache instances safely.
 */
public final class FlowRegistry {

    /**
     * Held strongly rather than through a WeakReference, so once created the session stays cached
     * while this class is loaded; nothing in this class clears it.
     */
    public static volatile ManagedResource cachedSession;
    /**
     * Each WeakReference cache keeps its value only while some caller still holds it strongly.
     * After collection the matching getter builds a new instance, so callers must not rely on
     * getting the same object twice.
     */
    public static volatile WeakReference<FlowExecutor> cachedProcessExecutor;
    public static volatile WeakReference<ExecutorService> cachedExecutor;
    public static volatile WeakReference<AppFlowDataSource> cachedStorage;
    public static volatile WeakReference<FlowContext> cachedContext;
    public static volatile WeakReference<FlowStep> cachedStartFlow;
    public static volatile WeakReference<FlowStep> cachedEndFlow;
    public static volatile WeakReference<FlowStep> cachedSetAttributeFlow;
    public static volatile WeakReference<FlowStep> cachedPassiveFlow;
    public static volatile WeakReference<FlowStep> cachedSimpleFlow;
    public static volatile WeakReference<FlowStep> cachedMetricFlow;
    public static volatile WeakReference<FlowStep> cachedWatcher;
    public static volatile WeakReference<FlowStep> cachedProbeFlow;
    public static volatile WeakReference<FlowStep> cachedWrappedStep;
    /**
     * Held strongly like the session. The first non-null FlowsConfigProvider is reused by every creator
     * here and is never replaced.
     */
    public static volatile FlowsConfigProvider cachedConfig;

    /**
     * Creators call getters on this instance, and the caches are static, so every FlowRegistry
     * object sees the same cached results.
     */
    public static final FlowRegistry INSTANCE = new FlowRegistry();

    /** Creates (uncached) a DisplayProvider for event sinks. */
    public DisplayProvider createEventSink() {
        return new DefaultEventSink();
    }

    /** Creates (uncached) a Mapper implementation used for (de)serialization tasks. */
    public Mapper createMapper() {
        return new JsonMapperFactory();
    }

    public QueryCache createQueryCache() {
        // Builds a fresh mapper for each call, so two QueryCache instances never share one.
        return new MapperAdapter(createMapper());
    }

    /**
     * Lazily initializes and returns a cached {@link FlowStep} that processes flow start
     * events.
     *
     * <p>Initialization is performed under synchronization on the ServiceLocator class to ensure thread
     * safety. If creation fails (returns null) the cached reference remains null and the method will
     * attempt creation again on subsequent calls.
     */
    public FlowStep getStartFlowCached() {
        // Unlocked read first, so a live cached value is returned without taking the lock.
        WeakReference<FlowStep> ref = cachedStartFlow;
        FlowStep value = (ref != null) ? ref.get() : null;

        if (value == null) {
            // Every getter locks this same monitor, and creators call other getters while holding
            // it. Java monitors are reentrant, so those nested calls on the same thread do not
            // block.
            synchronized (ServiceLocator.getServiceLocatorClass()) {
                // Re-read under the lock. Another thread may have created and cached the step
                // while this one waited, and this check stops a second instance being built.
                ref = cachedStartFlow;
                value = (ref != null) ? ref.get() : null;

                if (value == null) {
                    // Null when no flow context or no flows config can be built. Nothing is
                    // cached then, so the next call tries again.
                    value = createStartFlow();
                    if (value != null) {
                        cachedStartFlow = new WeakReference<>(value);
                    }
                }
            }
        }

        return value;
    }

    /**
     * Lazily initializes and returns a cached {@link FlowStep} that processes flow end events.
     *
     * <p>Initialization is performed under synchronization on the ServiceLocator class to ensure thread
     * safety. If creation fails (returns null) the cached reference remains null and the method will
     * attempt creation again on subsequent calls.
     */
    public FlowStep getEndFlow() {
        WeakReference<FlowStep> ref = cachedEndFlow;
        FlowStep value = (ref != null) ? ref.get() : null;

        if (value == null) {
            synchronized (ServiceLocator.getServiceLocatorClass()) {
                ref = cachedEndFlow;
                value = (ref != null) ? ref.get() : null;

                if (value == null) {
                    value = createEndFlow();
                    if (value != null) {
                        cachedEndFlow = new WeakReference<>(value);
                    }
                }
            }
        }

        return value;
    }

    /**
     * Lazily initializes and returns a cached {@link FlowStep} for set attribute flows.
     *
     * <p>Initialization is performed under synchronization on the ServiceLocator class to ensure thread
     * safety. If creation fails (returns null) the cached reference remains null and the method will
     * attempt creation again on subsequent calls.
     */
    public FlowStep getSetAttributeFlow() {
        WeakReference<FlowStep> ref = cachedSetAttributeFlow;
        FlowStep value = (ref != null) ? ref.get() : null;

        if (value == null) {
            synchronized (ServiceLocator.getServiceLocatorClass()) {
                ref = cachedSetAttributeFlow;
                value = (ref != null) ? ref.get() : null;

                if (value == null) {
                    value = createSetAttributeFlow();
                    if (value != null) {
                        cachedSetAttributeFlow = new WeakReference<>(value);
                    }
                }
            }
        }

        return value;
    }

    /**
     * Same weakly cached, double-checked pattern as the other getters. A null result, which
     * happens only without a flow context, is not cached.
     */
    public FlowStep getPassiveFlow() {
        WeakReference<FlowStep> ref = cachedPassiveFlow;
        FlowStep value = (ref != null) ? ref.get() : null;

        if (value == null) {
            synchronized (ServiceLocator.getServiceLocatorClass()) {
                ref = cachedPassiveFlow;
                value = (ref != null) ? ref.get() : null;

                if (value == null) {
                    value = createPassiveFlow();
                    if (value != null) {
                        cachedPassiveFlow = new WeakReference<>(value);
                    }
                }
            }
        }

        return value;
    }

    /**
     * Lazily initializes and returns a cached {@link FlowStep} built from the flow context.
     *
     * <p>Initialization is performed under synchronization on the ServiceLocator class to ensure thread
     * safety. If creation fails (returns null) the cached reference remains null and the method will
     * attempt creation again on subsequent calls.
     */
    public FlowStep getSimpleFlow() {
        WeakReference<FlowStep> ref = cachedSimpleFlow;
        FlowStep value = (ref != null) ? ref.get() : null;

        if (value == null) {
            synchronized (ServiceLocator.getServiceLocatorClass()) {
                ref = cachedSimpleFlow;
                value = (ref != null) ? ref.get() : null;

                if (value == null) {
                    value = createSimpleFlow();
                    if (value != null) {
                        cachedSimpleFlow = new WeakReference<>(value);
                    }
                }
            }
        }

        return value;
    }

    /**
     * Lazily initializes and returns a cached {@link FlowStep} that processes metric related flows.
     *
     * <p>Initialization is performed under synchronization on the ServiceLocator class to ensure thread
     * safety. If creation fails (returns null) the cached reference remains null and the method will
     * attempt creation again on subsequent calls.
     */
    public FlowStep getMetricFlowCached() {
        WeakReference<FlowStep> ref = cachedMetricFlow;
        FlowStep value = (ref != null) ? ref.get() : null;

        if (value == null) {
            synchronized (ServiceLocator.getServiceLocatorClass()) {
                ref = cachedMetricFlow;
                value = (ref != null) ? ref.get() : null;

                if (value == null) {
                    // Needs both context and flows config. It also triggers creation of the
                    // process executor and, through it, the executor service.
                    value = createMetricFlow();
                    if (value != null) {
                        cachedMetricFlow = new WeakReference<>(value);
                    }
                }
            }
        }

        return value;
    }

    /**
     * Weakly cached like the other steps. The result is null without a flow context or a control
     * state, and a null result is retried on the next call.
     */
    public FlowStep getWatcher() {
        WeakReference<FlowStep> ref = cachedWatcher;
        FlowStep value = (ref != null) ? ref.get() : null;

        if (value == null) {
            synchronized (ServiceLocator.getServiceLocatorClass()) {
                ref = cachedWatcher;
                value = (ref != null) ? ref.get() : null;

                if (value == null) {
                    value = createWatcher();
                    if (value != null) {
                        cachedWatcher = new WeakReference<>(value);
                    }
                }
            }
        }

        return value;
    }

    /**
     * Weakly cached like the other steps. The result is null without a flow context or a control
     * state, and a null result is not cached.
     */
    public FlowStep getProbeFlow() {
        WeakReference<FlowStep> ref = cachedProbeFlow;
        FlowStep value = (ref != null) ? ref.get() : null;

        if (value == null) {
            synchronized (ServiceLocator.getServiceLocatorClass()) {
                ref = cachedProbeFlow;
                value = (ref != null) ? ref.get() : null;

                if (value == null) {
                    value = createProbeFlow();
                    if (value != null) {
                        cachedProbeFlow = new WeakReference<>(value);
                    }
                }
            }
        }

        return value;
    }

    /** Lazily initializes and returns a cached {@link FlowExecutor} used for processing metrics. */
    public FlowExecutor getProcessExecutor() {
        WeakReference<FlowExecutor> ref = cachedProcessExecutor;
        FlowExecutor value = (ref != null) ? ref.get() : null;

        if (value == null) {
            synchronized (ServiceLocator.getServiceLocatorClass()) {
                ref = cachedProcessExecutor;
                value = (ref != null) ? ref.get() : null;

                if (value == null) {
                    // Null only when no flow context is available.
                    value = createProcessExecutor();
                    if (value != null) {
                        cachedProcessExecutor = new WeakReference<>(value);
                    }
                }
            }
        }

        return value;
    }

    /**
     * Lazily creates and returns the cached FlowsConfigProvider.
     */
    public FlowsConfigProvider getConfig() {
        FlowsConfigProvider local = cachedConfig;

        if (local == null) {
            synchronized (ServiceLocator.getServiceLocatorClass()) {
                local = cachedConfig;

                if (local == null) {
                    // Null when ServiceLocator has no config source. In that case every creator
                    // that needs a FlowsConfigProvider also returns null.
                    local = createConfig();
                    if (local != null) {
                        cachedConfig = local;
                    }
                }
            }
        }

        return local;
    }

    /** Lazily initializes and returns a cached {@link ExecutorService} for background flows. */
    public ExecutorService getFlowExecutorService() {
        WeakReference<ExecutorService> ref = cachedExecutor;
        ExecutorService value = (ref != null) ? ref.get() : null;

        if (value == null) {
            synchronized (ServiceLocator.getServiceLocatorClass()) {
                ref = cachedExecutor;
                value = (ref != null) ? ref.get() : null;

                if (value == null) {
                    // A NullPointerException from the pool lookup propagates out of the lock and
                    // leaves the cache empty.
                    value = createExecutorService();
                    if (value != null) {
                        cachedExecutor = new WeakReference<>(value);
                    }
                }
            }
        }

        return value;
    }

    /** Creates a NamedExecutor using the shared PoolProvider instance. Not cached. */
    public ExecutorService createExecutorService() {
        // requireNonNull makes a null ordered executor fail here with NullPointerException rather
        // than inside NamedExecutor.
        return new NamedExecutor(
                "app_flow_executor", Objects.requireNonNull(PoolProvider.getInstance().getOrderedExecutor()));
    }

    /** Lazily initializes and returns a cached {@link AppFlowDataSource} for storage interactions. */
    public AppFlowDataSource getAppFlowDataSource() {
        WeakReference<AppFlowDataSource> ref = cachedStorage;
        AppFlowDataSource value = (ref != null) ? ref.get() : null;

        if (value == null) {
            synchronized (ServiceLocator.getServiceLocatorClass()) {
                ref = cachedStorage;
                value = (ref != null) ? ref.get() : null;

                if (value == null) {
                    // Null when ServiceLocator has no DatabaseManager. The context, and every flow
                    // step built on it, is then also null.
                    value = createStorage();
                    if (value != null) {
                        cachedStorage = new WeakReference<>(value);
                    }
                }
            }
        }

        return value;
    }

    /** Lazily initializes and returns the cached {@link FlowContext}. */
    public FlowContext getContext() {
        WeakReference<FlowContext> ref = cachedContext;
        FlowContext value = (ref != null) ? ref.get() : null;

        if (value == null) {
            synchronized (ServiceLocator.getServiceLocatorClass()) {
                ref = cachedContext;
                value = (ref != null) ? ref.get() : null;

                if (value == null) {
                    // Needs flows config, storage and a data store, in that order. If any of them
                    // is absent the result is null and is not cached.
                    value = createContext();
                    if (value != null) {
                        cachedContext = new WeakReference<>(value);
                    }
                }
            }
        }

        return value;
    }

    /** Returns the cached wrapped step; the context is only used when the step has to be created. */
    public FlowStep getWrappedStep(FlowContext sessionProvider) {
        WeakReference<FlowStep> ref = cachedWrappedStep;
        FlowStep value = (ref != null) ? ref.get() : null;

        if (value == null) {
            synchronized (ServiceLocator.getServiceLocatorClass()) {
                ref = cachedWrappedStep;
                value = (ref != null) ? ref.get() : null;

                if (value == null) {
                    // Created through INSTANCE. The cached step stays bound to the context passed
                    // on that first creation.
                    value = INSTANCE.createWrappedStep(sessionProvider);
                    if (value != null) {
                        cachedWrappedStep = new WeakReference<>(value);
                    }
                }
            }
        }

        return value;
    }

    /**
     * Returns a new ConfigSupplier over the shared flows config, or null when no flows config
     * exists.
     */
    public TokenFactory createTokenFactory() {
        FlowsConfigProvider setupController = getConfig();
        if (setupController != null) {
            return new ConfigSupplier(setupController);
        }
        return null;
    }

    /**
     * Creates a new FlowStep bound to the flow context and the flows config. Not cached.
     */
    public FlowStep createWatcher() {
        FlowStep result = null;
        FlowContext sessionProvider = getContext();
        if (sessionProvider != null) {
            FlowsConfigProvider setupController = INSTANCE.getConfig();
            if (setupController != null) {
                result = new FlowWatcher(sessionProvider, setupController);
            }
        }
        return result;
    }

    /**
     * Null when no flow context exists.
     */
    public FlowStep createSimpleFlow() {
        FlowStep simpleFlowStep = null;
        FlowContext sessionProvider = getContext();
        if (sessionProvider != null) {
            simpleFlowStep = new SimpleFlowStep(sessionProvider);
        }

        return simpleFlowStep;
    }

    public FlowStep createMetricFlow() {
        FlowStep metricFlowStep = null;
        FlowContext sessionProvider = getContext();
        if (sessionProvider != null) {
            FlowsConfigProvider configurationsProvider = INSTANCE.getConfig();
            if (configurationsProvider != null) {
                // The process executor and log collector are fetched only after both null checks
                // pass, so they are not built for a step that cannot be created.
                metricFlowStep =
                        new MetricFlowStep(
                                sessionProvider,
                                configurationsProvider,
                                INSTANCE.getProcessExecutor(),
                                ServiceLocator.getLogCollector());
            }
        }
        return metricFlowStep;
    }

    /**
     * Null when no flow context exists.
     */
    public FlowStep createPassiveFlow() {
        FlowStep passiveFlowStep = null;
        FlowContext sessionProvider = getContext();
        if (sessionProvider != null) {
            passiveFlowStep = new PassiveFlowStep(sessionProvider);
        }

        return passiveFlowStep;
    }

    /** Creates a new {@link AppFlowDataSource} backed by the database. Not cached. */
    public AppFlowDataSource createStorage() {
        DatabaseManager manager = ServiceLocator.getDatabaseManager();
        if (manager != null) {
            // A null internal logger throws NullPointerException, whereas a null DatabaseManager
            // only yields null.
            return new DatabaseFlowDataSource(
                    manager,
                    Objects.requireNonNull(ServiceLocator.getInternalLogger()),
                    new FlowRecordMapper(),
                    new AttributeRecordMapper(),
                    new FlowRecordParser());
        }
        return null;
    }

    /** Creates a LoggingStorage instance backed by the flow data source. Not cached. */
    public FlowContext createContext() {
        FlowContext sessionProvider = null;
        FlowsConfigProvider setupController = getConfig();
        if (setupController != null) {
            // Config is resolved before storage, so without a config source no database-backed
            // data source is created.
            AppFlowDataSource appFlowDataSource = INSTANCE.getAppFlowDataSource();
            if (appFlowDataSource != null) {
                FlowSettings dataStore = ServiceLocator.getDataStore();
                if (dataStore != null) {
                    // The processor factory, internal logger and span id provider are required. A
                    // null one throws NullPointerException instead of returning null.
                    sessionProvider =
                            new LoggingStorage(
                                    appFlowDataSource,
                                    dataStore,
                                    Objects.requireNonNull(ServiceLocator.getProcessorFactory()),
                                    setupController,
                                    Objects.requireNonNull(ServiceLocator.getInternalLogger()),
                                    Objects.requireNonNull(ServiceLocator.getSpanIdProvider()));
                }
            }
        }
        return sessionProvider;
    }

    /**
     * Builds a fresh event sink on each call. This method does not cache; getWrappedStep caches
     * its result.
     */
    public FlowStep createWrappedStep(FlowContext sessionProvider) {
        return new WrappedStep(createEventSink(), sessionProvider);
    }

    /**
     * Creates a set attribute flow pipeline using an {@link ObjectPredicate} for attribute updates. Not cached.
     */
    public FlowStep createSetAttributeFlow() {
        FlowStep setAttributeFlowStep = null;
        FlowContext sessionProvider = getContext();
        if (sessionProvider != null) {
            // The action is null exactly when there is no flows config, so this check and the
            // next both depend on the config source.
            ObjectPredicate setAttributeAction = INSTANCE.createSetAttributeAction();
            if (setAttributeAction != null) {
                FlowsConfigProvider setupController = INSTANCE.getConfig();
                if (setupController != null) {
                    // The attribute writer, callback action and wrapped step are built only after
                    // all three checks pass.
                    setAttributeFlowStep =
                            new EventProcessor(
                                    sessionProvider,
                                    Objects.requireNonNull(ServiceLocator.getInternalLogger()),
                                    setAttributeAction,
                                    INSTANCE.createAttributeWriter(),
                                    INSTANCE.createCallbackAction(),
                                    setupController,
                                    INSTANCE.getWrappedStep(sessionProvider));
                }
            }
        }
        return setAttributeFlowStep;
    }

    /**
     * Null without a flow context or a flows config.
     */
    public FlowStep createProbeFlow() {
        FlowStep probeStep = null;
        FlowContext sessionProvider = getContext();
        if (sessionProvider != null) {
            FlowsConfigProvider setupController = INSTANCE.getConfig();
            if (setupController != null) {
                probeStep = new AppStateEventHandler(sessionProvider, setupController);
            }
        }
        return probeStep;
    }

    /**
     * Creates a {@link ModelFactory} running on the flow executor. Not cached.
     */
    public ModelFactory createModelFactory() {
        // Resolves the executor through getFlowExecutorService, so the router shares the weakly
        // cached executor while it is alive.
        return new ExecutorRouter(new JsonSerializer(), new RequestPolicy(), getFlowExecutorService());
    }

    public FlowExecutor createProcessExecutor() {
        FlowExecutor processExecutor = null;

        FlowContext sessionProvider = getContext();
        if (sessionProvider != null) {
            // Reuses the cached executor service if it is alive. Creating one throws
            // NullPointerException when the pool has no ordered executor.
            processExecutor = new BatchFetchRunner(INSTANCE.getFlowExecutorService(), sessionProvider);
        }

        return processExecutor;
    }

    /**
     * Creates a {@link FlowStep} responsible for handling "start flow" actions. Not cached.
     */
    public FlowStep createStartFlow() {
        FlowStep processedStartFlow = null;
        FlowContext sessionProvider = getContext();
        if (sessionProvider != null) {
            // Null only when no flows config exists.
            ObjectPredicate flowCall = createNamedFlow("startFlow");

            if (flowCall != null) {
                ObjectPredicate attributeReader = createAttributeReader();
                // Each start or end step gets its own attribute reader and flag setter, not shared
                // instances.
                Sanitizer flagSetter = createFlagSetter();
                // Unlike the end step, the start step also receives its own event sink.
                processedStartFlow =
                        new StartFlowStep(
                                sessionProvider,
                                Objects.requireNonNull(ServiceLocator.getInternalLogger()),
                                flowCall,
                                attributeReader,
                                flagSetter,
                                INSTANCE.createEventSink(),
                                INSTANCE.getWrappedStep(sessionProvider));
            }
        }

        return processedStartFlow;
    }

    /**
     * Creates a {@link FlowStep} responsible for handling "end flow" actions. Not cached.
     */
    public FlowStep createEndFlow() {
        FlowStep processedEndFlow = null;
        FlowContext sessionProvider = getContext();
        if (sessionProvider != null) {
            // Keyed "endFlow", and null under the same condition as the start key.
            ObjectPredicate flowCall = INSTANCE.createNamedFlow("endFlow");

            if (flowCall != null) {
                ObjectPredicate attributeReader = createAttributeReader();
                Sanitizer flagSetter = createFlagSetter();
                processedEndFlow =
                        new EndFlowStep(
                                sessionProvider,
                                Objects.requireNonNull(ServiceLocator.getInternalLogger()),
                                flowCall,
                                attributeReader,
                                flagSetter,
                                INSTANCE.getWrappedStep(sessionProvider));
            }
        }

        return processedEndFlow;
    }

    /**
     * Creates a callback adapter wrapping the flag setter. Not cached.
     */
    public Sanitizer createCallbackAction() {
        // Wraps a new flag setter, separate from the ones given to the start and end steps.
        return new CallbackAdapter(createFlagSetter());
    }

    /**
     * Returns the same cached session as getSession and getSessionView, typed as FlowHandle.
     */
    public FlowHandle getSessionHandle() {
        return getSession();
    }

    /** Creates an {@link ObjectPredicate} for the "setFlowAttribute" action. Not cached. */
    public ObjectPredicate createSetAttributeAction() {
        ObjectPredicate result = null;
        FlowsConfigProvider setupController = getConfig();
        if (setupController != null) {
            result =
                    new AttributeSetter(
                            "setFlowAttribute",
                            Objects.requireNonNull(ServiceLocator.getConfigStore()),
                            setupController,
                            Objects.requireNonNull(ServiceLocator.getInternalLogger()));
        }
        return result;
    }

    /**
     * Creates an {@link ObjectPredicate} for the named flow action. Not cached.
     */
    public ObjectPredicate createNamedFlow(String key) {
        ObjectPredicate result = null;
        FlowsConfigProvider setupController = getConfig();
        if (setupController != null) {
            result =
                    new NamedFlowCall(
                            key,
                            Objects.requireNonNull(ServiceLocator.getConfigStore()),
                            setupController,
                            Objects.requireNonNull(ServiceLocator.getInternalLogger()));
        }
        return result;
    }

    /**
     * Creates an attribute writer predicate built on the attribute reader. Not cached.
     */
    public ObjectPredicate createAttributeWriter() {
        // Each writer wraps a newly created reader.
        ObjectPredicate attributeReader = createAttributeReader();
        return new AttributeWriter(
                attributeReader, Objects.requireNonNull(ServiceLocator.getInternalLogger()));
    }

    /** Creates the flag setter. Not cached. */
    public Sanitizer createFlagSetter() {
        return new FlagSetter(Objects.requireNonNull(ServiceLocator.getInternalLogger()));
    }

    /**
     * Null when either the flows config or the flow context is absent.
     */
    public TokenRefresher createTokenRefresher() {
        TokenRefresher tokenGenerator = null;
        FlowsConfigProvider setupController = getConfig();
        if (setupController != null) {
            FlowContext sessionProvider = INSTANCE.getContext();
            if (sessionProvider != null) {
                tokenGenerator = new ListLimitingHandler(sessionProvider, setupController);
            }
        }
        return tokenGenerator;
    }

    /** Creates the attribute reader predicate. Not cached. */
    public ObjectPredicate createAttributeReader() {
        ObjectPredicate attributeExtractor =
                new BlankTextChecker(Objects.requireNonNull(ServiceLocator.getInternalLogger()));
        return attributeExtractor;
    }

    public ActivityLifecycleListener createSessionController() {
        // Each session controller gets its own ClockSource, separate from the one passed to the
        // session itself.
        ClockSource clockSource = new ClockSource();
        ConfigFactory configFactory = new ConfigFactory();

        ActivityLifecycleListener sessionController = new SessionController(clockSource, configFactory);

        return sessionController;
    }

    // ---------------------- ManagedResource Management ------------------ //
    public ManagedResource createSession() {
        ManagedResource sessionHandle = null;

        // A session is built only when a flows config exists. That flows config is passed as the
        // token factory argument.
        FlowsConfigProvider tokenFactory = getConfig();
        if (tokenFactory != null) {
            StateTracker attrsProcessor = new StateTracker();
            EventBuffer memsProcessor = new EventBuffer();
            LinkResolver repsProcessor = new LinkResolver();
            FlowLogger crashProcessor = new FlowLogger();
            TimerPool networkProcessor = new TimerPool();
            ActivityLifecycleListener lifecycle = INSTANCE.createSessionController();
            ScreenRecorder screenRecordPlugin = new ScreenRecorder();
            // The dispatcher and session holder are required. A null one throws
            // NullPointerException out of createSession and, through getSession, out of the lock
            // without caching.
            AppStateDispatcher initialScreenDispatcher = ServiceLocator.getAppStateDispatcher();
            ClockSource currentSdkProvider = new ClockSource();
            ValueCodec codec = new ValueCodec();
            ResultMapper registry = ServiceLocator.getSessionHolder();

            sessionHandle =
                    new ManagedResource(
                            attrsProcessor,
                            memsProcessor,
                            repsProcessor,
                            crashProcessor,
                            networkProcessor,
                            tokenFactory,
                            lifecycle,
                            screenRecordPlugin,
                            Objects.requireNonNull(initialScreenDispatcher),
                            codec,
                            Objects.requireNonNull(registry),
                            currentSdkProvider);
        }

        return sessionHandle;
    }

    /**
     * Returns the same cached session as getSession, typed as SessionHandle.
     */
    public SessionHandle getSessionView() {
        return getSession();
    }

    public ManagedResource getSession() {
        ManagedResource session = cachedSession;

        if (session == null) {
            synchronized (ServiceLocator.getServiceLocatorClass()) {
                session = cachedSession;

                if (session == null) {
                    // Null only without a flows config. Nothing is cached then, and the next call
                    // retries.
                    session = createSession();
                    if (session != null) {
                        cachedSession = session;
                    }
                }
            }
        }

        return session;
    }

    /** Creates a new {@link FlowsConfigProvider} from the config source. Not cached. */
    public FlowsConfigProvider createConfig() {
        // Only the config source decides between null and a new instance. The config and settings
        // stores are required, and a null one throws NullPointerException.
        ConfigSource configSource = ServiceLocator.getConfigSource();
        if (configSource != null) {
            return new DefaultControlState(
                    Objects.requireNonNull(ServiceLocator.getConfigStore()),
                    Objects.requireNonNull(ServiceLocator.getSettingsStore()),
                    configSource);
        }
        return null;
    }
}
