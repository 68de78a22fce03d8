/*
 * Each public callback is moved onto an ordered executor under one tag, and private static helpers
 * there update shared state: the session id, the availability flag, the directory snapshot and the
 * event subscription. Monitoring for a session starts once both a session id and availability true
 * are known, whichever arrives last. It stops on availability false or when session replay is
 * disabled, and stopping deletes the directory the store gives with no span set. Ending a session
 * closes the storage span and shuts the log controller, but keeps the subscription.
 */
package ai.belmetor.library.sessionreplay.monitoring;

import ai.belmetor.library.core.eventbus.eventpublisher.IBGDisposable;
import ai.belmetor.library.internal.filestore.CreateDirectoryWithAncestors;
import ai.belmetor.library.internal.filestore.DeleteDirectory;
import ai.belmetor.library.internal.filestore.OperationScopeBuilder;
import ai.belmetor.library.internal.filestore.SpanDirectorySelector;
import ai.belmetor.library.internal.filestore.SpanDirectoryFactory;
import ai.belmetor.library.logscollection.CleanupAction;
import ai.belmetor.library.screenshot.analytics.AnalyticsEvent;
import ai.belmetor.library.screenshot.subscribers.ScreenshotsAnalyticsEventBus;
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations;
import ai.belmetor.library.sessionreplay.model.SRLogEntry;
import ai.belmetor.library.util.extenstions.StringExtKt;
import ai.belmetor.library.util.threading.OrderedExecutorService;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import unnamed.FailureUtilsKt;
import kotlin.text.StringsKt;

public final class SRMonitor implements MonitoringHandler {
    private static final String SR_MONITOR_EXECUTOR_TAG = "sr-monitor-exec";
    private static final String SR = "BELMETOR-SR";

    private final DataStore storage;
    private final OrderedExecutorService executor;
    private final ScreenshotsAnalyticsEventBus eventBus;
    private final SpanDirectoryFactory store;
    private final LogController handler;
    @Nullable private String currentSessionId;
    @Nullable private MonitoringSpansDirectory analyticsSnapshot;
    @Nullable private IBGDisposable eventSubscription;
    /**
     * Null until the initialize task has run. beginSession and endSession treat null the same as
     * false.
     */
    @Nullable private Boolean availability;

    public SRMonitor(
            @NonNull OrderedExecutorService executor,
            @NonNull LogController handler,
            @NonNull DataStore storage,
            @NonNull SpanDirectoryFactory store,
            @NonNull ScreenshotsAnalyticsEventBus eventBus,
            @NonNull SessionReplayConfigurations sessionReplayConfigurations,
            @NonNull CleanupAction logsCollector) {
        this.executor = executor;
        this.handler = handler;
        this.storage = storage;
        this.store = store;
        this.eventBus = eventBus;
        // Setup is queued as the first task under the same tag that every later callback uses.
        executor.execute(SR_MONITOR_EXECUTOR_TAG, () -> initialize(this, sessionReplayConfigurations, logsCollector));
    }

    private static void initialize(
            @NonNull SRMonitor monitor,
            @NonNull SessionReplayConfigurations sessionReplayConfigurations,
            @NonNull CleanupAction logsCollector) {
        monitor.availability = sessionReplayConfigurations.isAvailable();
        // This class has set no span id yet. A non-null result becomes the snapshot and
        // initialises storage, and the cleanup action below runs either way.
        MonitoringSpansDirectory directory = (MonitoringSpansDirectory) monitor.store.invoke();
        if (directory != null) {
            monitor.analyticsSnapshot = directory;
            monitor.storage.initStore(directory);
        }

        StringExtKt.logDWithThreadName(String.format(Locale.ENGLISH, "[Monitoring] Invoking garbage collector"), SR);
        logsCollector.invoke();
    }

    @Override
    public void onSessionStart(@NonNull String sessionId) {
        // Callbacks only enqueue work, and the fields are read and written inside those tasks.
        executor.execute(SR_MONITOR_EXECUTOR_TAG, () -> beginSession(this, sessionId));
    }

    @Override
    public void updateAvailability(boolean isAvailable) {
        executor.execute(SR_MONITOR_EXECUTOR_TAG, () -> applyAvailability(this, isAvailable));
    }

    @Override
    public void onSessionEnd() {
        executor.execute(SR_MONITOR_EXECUTOR_TAG, () -> endSession(this));
    }

    @Override
    public void onClearMonitoringData() {
        executor.execute(SR_MONITOR_EXECUTOR_TAG, () -> cleanseMonitoringData(this));
    }

    @Override
    public void onNewEvent(@NonNull AnalyticsEvent event) {
        executor.execute(SR_MONITOR_EXECUTOR_TAG, () -> dispatchEvent(this, event));
    }

    @Override
    public void onModelUpdate(@NonNull SRLogEntry logsEntry, int count) {
        executor.execute(SR_MONITOR_EXECUTOR_TAG, () -> dispatchModelUpdate(this, logsEntry, count));
    }

    @Override
    public void onCountUpdate(int count) {
        executor.execute(SR_MONITOR_EXECUTOR_TAG, () -> dispatchCountUpdate(this, count));
    }

    @Override
    public void onError(@NonNull Throwable error) {
        executor.execute(SR_MONITOR_EXECUTOR_TAG, () -> dispatchError(this, error));
    }

    @Override
    public void onFeatureState(@NonNull MonitoringFeatureCodes codes) {
        executor.execute(SR_MONITOR_EXECUTOR_TAG, () -> dispatchFeatureState(this, codes));
    }

    @Override
    public void onSrDisabled() {
        executor.execute(SR_MONITOR_EXECUTOR_TAG, () -> handleSrDisabled(this));
    }

    private static void beginSession(@NonNull SRMonitor monitor, @NonNull String sessionId) {
        // The id is kept even when monitoring is off, so a later updateAvailability(true) can
        // start monitoring for this session through handleConfigurations.
        monitor.currentSessionId = sessionId;
        StringExtKt.logDWithThreadName(String.format(Locale.ENGLISH, "[Monitoring] New session %s started", sessionId), SR);

        Boolean isAvailable = monitor.availability;
        if (isAvailable == null || !isAvailable) return;

        monitor.startMonitoring(sessionId);
    }

    private static void applyAvailability(@NonNull SRMonitor monitor, boolean isAvailable) {
        monitor.handleConfigurations(isAvailable);
    }

    private static void cleanseMonitoringData(@NonNull SRMonitor monitor) {
        StringExtKt.logDWithThreadName(String.format(Locale.ENGLISH, "[Monitoring] Cleansing monitoring data"), SR);
        monitor.storage.cleanse();
    }

    private static void endSession(@NonNull SRMonitor monitor) {
        StringExtKt.logDWithThreadName(String.format(Locale.ENGLISH, "[Monitoring] Session ended"), SR);
        monitor.currentSessionId = null;
        Boolean isAvailable = monitor.availability;

        if (isAvailable == null || !isAvailable) return;
        // Clearing the span id first makes the snapshot the store's directory with no span. The
        // storage span is then ended and the handler shut, while the subscription stays for
        // startMonitoring to reuse.
        monitor.store.setCurrentSpanId(null);
        monitor.analyticsSnapshot = (MonitoringSpansDirectory) monitor.store.invoke();
        monitor.storage.endSpan();
        monitor.handler.shutdown();
    }

    /**
     * These helpers forward to the log controller whatever the availability flag holds.
     */
    private static void dispatchEvent(@NonNull SRMonitor monitor, @NonNull AnalyticsEvent event) {
        monitor.handler.onNewEvent(event);
    }

    private static void dispatchModelUpdate(@NonNull SRMonitor monitor, @NonNull SRLogEntry logsEntry, int count) {
        monitor.handler.onLogEntry(logsEntry, count);
    }

    private static void dispatchCountUpdate(@NonNull SRMonitor monitor, int count) {
        monitor.handler.recordEvent(count);
    }

    private static void dispatchError(@NonNull SRMonitor monitor, @NonNull Throwable error) {
        monitor.handler.recordError(error);
    }

    private static void dispatchFeatureState(@NonNull SRMonitor monitor, @NonNull MonitoringFeatureCodes codes) {
        monitor.handler.addTags(codes);
    }

    private static void handleSrDisabled(@NonNull SRMonitor monitor) {
        StringExtKt.logDWithThreadName(String.format(Locale.ENGLISH, "[Monitoring] SR got disabled"), SR);
        // Clearing the session id stops a later availability change from restarting monitoring for
        // this session. The availability flag is left unchanged, so an update with the same value
        // is ignored.
        monitor.currentSessionId = null;
        monitor.shutdownMonitoring();
    }

    private void handleConfigurations(boolean isAvailable) {
        StringExtKt.logDWithThreadName(StringsKt.trimIndent(String.format(Locale.ENGLISH, "\n            [Monitoring] Handling configurations:\n            Current availability: %s\n            New availability: %s\n        ", availability, isAvailable)), SR);
        // isAvailable is boxed for the comparison, so a null availability never matches. For
        // example, null then false stores false and shuts down, while true then true returns here.
        if (Intrinsics.areEqual(isAvailable, availability)) return;

        availability = isAvailable;
        if (isAvailable) {
            // Without a current session, turning availability on only records the flag, and
            // monitoring starts at the next beginSession.
            if (currentSessionId != null) startMonitoring(currentSessionId);
        } else shutdownMonitoring();
    }

    private void startMonitoring(@NonNull String sessionId) {
        StringExtKt.logDWithThreadName(String.format(Locale.ENGLISH, "[Monitoring] Initializing monitoring components"), SR);
        // Setting the span id first makes the store's next result this session's span directory.
        store.setCurrentSpanId(sessionId);
        analyticsSnapshot = (MonitoringSpansDirectory) store.invoke();
        handler.initialize(sessionId);
        // Subscribes only once, and a subscription kept from an earlier session is reused.
        eventSubscription = (eventSubscription == null) ? eventBus.subscribe(this) : eventSubscription;

        MonitoringSpansDirectory directory = analyticsSnapshot;
        // A null directory stops here, before directories are created or the storage span starts,
        // though the handler and subscription are already set up.
        if (directory == null) {
            FailureUtilsKt.fail("Required value was null.");
            return;
        }

        // Creates the span directory and any missing parents before storage starts the span.
        new OperationScopeBuilder<>(new CreateDirectoryWithAncestors())
                .onSpan(new SpanDirectorySelector())
                .execute(directory);

        storage.startSpan(sessionId);
    }

    private void disposeSubscription() {
        if (eventSubscription != null) eventSubscription.dispose();
        // Nulling the field lets the next startMonitoring subscribe again.
        eventSubscription = null;
    }

    private void shutdownMonitoring() {
        try {
            StringExtKt.logDWithThreadName(String.format(Locale.ENGLISH, "[Monitoring] Shutting down monitoring components"), SR);

            handler.shutdown();
            disposeSubscription();
            // get() blocks this executor task until the storage shutdown completes, so the
            // deletion below comes only after it.
            storage.shutdown().get();
            store.setCurrentSpanId(null);
            analyticsSnapshot = (MonitoringSpansDirectory) store.invoke();

            if (analyticsSnapshot != null) {
                new DeleteDirectory().invoke(analyticsSnapshot);
            }
        } catch (Throwable throwable) {
            // rethrow never returns. The throw keyword only satisfies the compiler, and the
            // original throwable, checked or not, leaves the task unchanged.
            throw rethrow(throwable);
        }
    }

    // Rethrows the given throwable unchanged, including checked exceptions, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
