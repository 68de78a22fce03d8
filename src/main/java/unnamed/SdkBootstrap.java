/*
 * Builds the SDK's runtime components and wires them into a StartContext in the order start()
 * drives. start() creates the root directory, gets the executor manager, creates the connectivity
 * monitor and API client, and sets up the config controller before waiting for its start result.
 * The resolved config then shapes the report, event and session stores, and the report worker is
 * built last from all of them. Shutdown actions are registered for the executor manager, monitor,
 * config store, contexts store, session manager and worker, each right after that component is
 * created. The injected factories choose the concrete store, session and client types, while the
 * environment supplies scope, logger, clock, app token and directories.
 */
package unnamed;

import ai.belmetor.library.networkv2.request.Constants;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SdkBootstrap {
    public static final Companion Companion = new Companion(null);
    public final SdkEnvironment environment;
    public final SessionManager.Factory sessionManagerFactory;
    public final ReportStore.Factory reportStoreFactory;
    public final EventStore.Factory eventStoreFactory;
    public final ApiClient.Factory apiClientFactory;
    /**
     * Called once per start() and cast to ExecutorManager, so it must return one.
     */
    public final Function0 executorManagerProvider;

    public SdkBootstrap(SdkEnvironment environment, SessionManager.Factory sessionManagerFactory,
            ReportStore.Factory reportStoreFactory, EventStore.Factory eventStoreFactory,
            ApiClient.Factory apiClientFactory, Function0 executorManagerProvider) {
        this.environment = environment;
        this.sessionManagerFactory = sessionManagerFactory;
        this.reportStoreFactory = reportStoreFactory;
        this.eventStoreFactory = eventStoreFactory;
        this.apiClientFactory = apiClientFactory;
        this.executorManagerProvider = executorManagerProvider;
    }

    /**
     * Assembles the default report worker from the given stores and the shared I/O executor, with
     * a FailureReporter built on the runtime scope and logger.
     */
    public final ReportWorker createReportWorker(SessionManager sessionManager, ReportStore reportStore,
            ContextsStore contextsStore, EventStore eventStore, ExecutorManager executorManager) {
        SdkRuntime runtime = environment.getRuntime();
        SdkExecutor executor = executorManager.ioExecutor();
        FailureReporter failureReporter = new FailureReporter(runtime.getScope(), runtime.getLogger());
        TaskScope scope = runtime.getScope();
        SdkLogger logger = runtime.getLogger();
        // 128 and the trailing null are the default-argument mask and marker
        return new DefaultReportWorker(reportStore, sessionManager, eventStore, contextsStore, executor, scope, logger,
                null, failureReporter, 128, null);
    }

    public final StartResult start(StartContext context) throws IOException {
        File rootDir = environment.getRuntime().getRootDir();
        // The root must exist before the contexts directory, the config path and the stores are
        // placed under it.
        rootDir.mkdirs();
        ExecutorManager executorManager = (ExecutorManager) executorManagerProvider.invoke();
        context.setExecutorManager(executorManager);
        // Each hook is added right after its component is created, so if a later step throws, the
        // components built so far already have a shutdown action on the context.
        context.addShutdownHook(new ShutdownExecutorAction(executorManager));
        ConnectivityMonitor monitor = createConnectivityMonitor();
        context.addShutdownHook(new CloseMonitorAction(monitor));
        ApiClient apiClient = createApiClient(monitor);
        // awaitStartResult reads the controller that setUpConfig stores on the context, so these
        // two steps cannot be swapped; the config in the result then feeds the report, event and
        // session stores.
        setUpConfig(rootDir, context, monitor, apiClient, executorManager);
        StartResult result = context.getConfigController().awaitStartResult();
        ContextsStore contextsStore = createContextsStore(rootDir, executorManager);
        context.setContextsStore(contextsStore);
        context.addShutdownHook(new ShutdownContextsAction(contextsStore));
        ReportStore reportStore = createReportStore(rootDir, apiClient, result.getConfig());
        context.setReportStore(reportStore);
        // The event store is built before the session manager because the session manager writes
        // into it through an EventStoreSink.
        EventStore eventStore = createEventStore(rootDir, executorManager, result.getConfig());
        context.setEventStore(eventStore);
        SessionManager sessionManager = createSessionManager(rootDir, eventStore, executorManager, result.getConfig());
        context.setSessionManager(sessionManager);
        context.addShutdownHook(new ShutdownSessionAction(sessionManager));
        // The worker is created last because it needs the session manager and the report, contexts
        // and event stores.
        ReportWorker worker = createReportWorker(sessionManager, reportStore, contextsStore, eventStore, executorManager);
        context.setReportWorker(worker);
        context.addShutdownHook(new ShutdownWorkerAction(worker));
        return result;
    }

    /**
     * Creates the Android connectivity monitor on the runtime scope, with its own
     * EventDistributor.
     */
    public final ConnectivityMonitor createConnectivityMonitor() {
        SdkRuntime runtime = environment.getRuntime();
        Application application = environment.getApplication();
        // 16 and the trailing null are the default-argument mask and marker
        return new AndroidConnectivityMonitor(application, runtime.getScope(),
                new EventDistributor(runtime.getScope(), runtime.getLogger(), "ConnectivityMonitorDistributor"),
                runtime.getLogger(), null, 16, null);
    }

    /**
     * Keeps contexts as files in a contexts subdirectory of the root, created here if missing,
     * served by a dedicated contexts-io executor.
     */
    public final ContextsStore createContextsStore(File rootDir, ExecutorManager executorManager) {
        SdkRuntime runtime = environment.getRuntime();
        File contextsDir = new File(rootDir, "contexts");
        contextsDir.mkdirs();
        return new DefaultContextsStore(new FileStorage(contextsDir, runtime.getScope(), runtime.getLogger()),
                executorManager.ioExecutor("contexts-io"), runtime.getScope(), runtime.getLogger());
    }

    /**
     * The report store options are filled from the resolved config, and uploads go through a
     * ReportUploader wrapping the API client.
     */
    public final ReportStore createReportStore(File rootDir, ApiClient apiClient, ResolvedConfig config) {
        SdkRuntime runtime = environment.getRuntime();
        ReportStore.Factory factory = reportStoreFactory;
        ReportUploader uploader = new ReportUploader(apiClient);
        TaskScope scope = runtime.getScope();
        SdkLogger logger = runtime.getLogger();
        TimeSource clock = runtime.getClock();
        ReportStoreOptionsBuilder options = new ReportStoreOptionsBuilder();
        options.fromConfig(config);
        UnitResult applied = UnitResult.INSTANCE;
        return factory.create(rootDir, uploader, scope, logger, clock, options.build());
    }

    public final ApiClient createApiClient(ConnectivityMonitor monitor) {
        SdkRuntime runtime = environment.getRuntime();
        environment.getApplication();
        NetworkStateListener listener = new NetworkStateListener(runtime.getScope(), monitor);
        // The same listener is registered on the monitor and handed to the client factory.
        monitor.register(listener);
        SdkVersion version = new SdkVersion("19.10.0");
        try {
            return apiClientFactory.create(Constants.HOST, environment.getAppToken(), environment.getAppInfo(),
                    runtime.getClock(), listener, runtime.getScope(), runtime.getLogger(), version);
        } catch (IllegalArgumentException e) {
            LoggerExtensions.reportError(runtime.getLogger(), e, "runtime", "signer", 1);
            throw e;
        }
    }

    /**
     * Declares IOException, which start() passes on to its caller. The session manager writes its
     * events into the event store through EventStoreSink.
     */
    public final SessionManager createSessionManager(File rootDir, EventStore eventStore,
            ExecutorManager executorManager, ResolvedConfig config) throws IOException {
        SdkRuntime runtime = environment.getRuntime();
        SessionManager.Factory factory = sessionManagerFactory;
        SessionOptionsBuilder options = new SessionOptionsBuilder();
        options.fromConfig(config);
        return factory.create(options.build(), runtime.getScope(), runtime.getLogger(), rootDir,
                environment.getSessionOptions(), executorManager.ioExecutor(), new EventStoreSink(eventStore));
    }

    public final EventStore createEventStore(File rootDir, ExecutorManager executorManager, ResolvedConfig config) {
        SdkRuntime runtime = environment.getRuntime();
        EventStore.Factory factory = eventStoreFactory;
        TaskScope scope = runtime.getScope();
        SdkLogger logger = runtime.getLogger();
        EventStoreOptionsBuilder options = new EventStoreOptionsBuilder();
        options.fromConfig(config);
        UnitResult applied = UnitResult.INSTANCE;
        // The event store receives both the scheduled executor and the I/O executor from the same
        // manager.
        return factory.create(scope, logger, rootDir, options.build(), runtime.getClock(),
                executorManager.scheduledExecutor(), executorManager.ioExecutor());
    }

    public final void setUpConfig(File rootDir, StartContext context, ConnectivityMonitor monitor,
            ApiClient apiClient, ExecutorManager executorManager) {
        SdkRuntime runtime = environment.getRuntime();
        // Config is persisted at a config path under the root, with text sinks created by
        // WriterSinkFactory.
        ConfigStore configStore = new ConfigStore(new File(rootDir, "config"), WriterSinkFactory.INSTANCE,
                runtime.getScope(), runtime.getLogger());
        ConfigFetcher fetcher = new ConfigFetcher(apiClient, environment.getAppToken(), runtime.getScope());
        // The controller receives the store, a fetcher built on the API client and app token, the
        // local config and two separately named scheduled executors.
        context.setConfigController(new ConfigController(configStore, fetcher, environment.getLocalConfig(),
                runtime.getClock(), executorManager.scheduledExecutor("config-fetch"),
                executorManager.scheduledExecutor("config-runtime-io"), runtime.getScope(), runtime.getLogger()));
        // The monitor is stored on the context here rather than in start().
        context.setConnectivityMonitor(monitor);
        context.addShutdownHook(new StopConfigAction(configStore));
    }

    /**
     * Holds no state; the marker constructor only delegates to the no-argument one.
     */
    public static final class Companion {
        public Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
