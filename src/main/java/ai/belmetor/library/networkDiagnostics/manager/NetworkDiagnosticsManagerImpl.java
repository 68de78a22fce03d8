/*
 * Counts successful and failed network requests per day and reports the last active day to a
 * callback when its failure rate is high. State-changing work is posted to the ordered executor
 * under one tag, and nothing here synchronizes, so cachedData, requestCount and timeoutTask rely
 * on that executor rather than locks. start loads the cached wrapper, subscribes to core events
 * and rolls the day over. Each recorded request updates today's counts and then either saves at
 * five unsaved requests or arms a ten-second timeout. A session-finished event cancels the timeout
 * and saves.
 */
package ai.belmetor.library.networkDiagnostics.manager;

import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber;
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent;
import ai.belmetor.library.core.eventbus.eventpublisher.IBGDisposable;
import ai.belmetor.library.core.eventbus.eventpublisher.Subscriber;
import ai.belmetor.library.networkDiagnostics.caching.NetworkDiagnosticsCache;
import ai.belmetor.library.networkDiagnostics.configuration.NetworkDiagnosticsConfiguration;
import ai.belmetor.library.networkDiagnostics.model.NetworkDiagnosticsCallback;
import ai.belmetor.library.networkDiagnostics.model.NetworkDiagnosticsData;
import ai.belmetor.library.networkDiagnostics.model.NetworkDiagnosticsJson;
import ai.belmetor.library.networkDiagnostics.model.NetworkDiagnosticsWrapper;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.CurrentDateProvider;
import ai.belmetor.library.util.DateFormatter;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.OrderedExecutorService;

import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kotlin.Function;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.text.StringsKt;

public final class NetworkDiagnosticsManagerImpl implements NetworkDiagnosticsManager {
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
    /**
     * Delay after the most recent request before unsaved counts are saved, and each new request
     * restarts it.
     */
    private static final long TIMEOUT_MILLIS = 10000L;
    /**
     * Number of requests since the last save that forces an immediate save.
     */
    private static final int REQUEST_COUNT_THRESHOLD = 5;
    private static final float FAIL_RATE_THRESHOLD = 0.7F;
    private static final String THREAD_TAG = "NetworkDiagnostics";
    private final OrderedExecutorService orderedExecutor;
    private final NetworkDiagnosticsConfiguration configurationProvider;
    private final NetworkDiagnosticsCache cache;
    private final ScheduledExecutorService scheduledExecutor;
    private final Executor callbackExecutor;
    private IBGDisposable eventSubscription;
    /**
     * Null until start runs with diagnostics enabled, and while it is null, request counting and
     * notifyCallback do nothing. It is replaced with copies rather than changed, so a wrapper
     * captured by a task keeps its counts.
     */
    private NetworkDiagnosticsWrapper cachedData;
    /**
     * Requests recorded since the last save. Only persistIfDirty resets it, and it decides whether
     * a save happens at all.
     */
    private int requestCount;
    /**
     * Pending delayed save, or null. checkRequestThreshold cancels it before scheduling again, so
     * that path leaves at most one pending.
     */
    private ScheduledFuture timeoutTask;

    public NetworkDiagnosticsManagerImpl(OrderedExecutorService orderedExecutor, NetworkDiagnosticsConfiguration configurationProvider, NetworkDiagnosticsCache cache, ScheduledExecutorService scheduledExecutor, Executor callbackExecutor) {
        orderedExecutor.getClass();
        configurationProvider.getClass();
        cache.getClass();
        scheduledExecutor.getClass();
        callbackExecutor.getClass();
        this.orderedExecutor = orderedExecutor;
        this.configurationProvider = configurationProvider;
        this.cache = cache;
        this.scheduledExecutor = scheduledExecutor;
        this.callbackExecutor = callbackExecutor;
    }

    @Override
    public void start() {
        // Requests handled before this task runs find cachedData null and are not counted.
        this.runOnExecutor(new Runnable() {
            public void run() {
                loadAndStart(NetworkDiagnosticsManagerImpl.this);
            }
        });
    }

    @Override
    public void onRequestSucceeded() {
        this.runOnExecutor(new Runnable() {
            public void run() {
                incrementSucceededRequests(NetworkDiagnosticsManagerImpl.this);
            }
        });
    }

    @Override
    public void onRequestFailed() {
        this.runOnExecutor(new Runnable() {
            public void run() {
                incrementFailedRequests(NetworkDiagnosticsManagerImpl.this);
            }
        });
    }

    @Override
    public void notifyCallback(final NetworkDiagnosticsCallback callback) {
        callback.getClass();
        // Reads cachedData inside an executor task like the counting tasks, while the callback
        // itself is invoked on callbackExecutor.
        this.runOnExecutor(() -> {
            NetworkDiagnosticsWrapper currentData = this.cachedData;
            if (currentData != null) {
                NetworkDiagnosticsWrapper networkDiagnosticsWrapper = currentData;
                NetworkDiagnosticsData lastActiveDay = networkDiagnosticsWrapper.getLastActiveDay();
                int totalCount = NetworkDiagnosticsJson.getTotalCount(lastActiveDay);
                // Nothing is delivered when the last active day has no requests or a fail share
                // under 0.7, and the counts are then kept as they are.
                if (!this.hasHighFailureRate(totalCount, networkDiagnosticsWrapper.getLastActiveDay().getFailCount())) {
                    return;
                }

                // The date goes out as day-month-year text. In the log message, the placeholders
                // "s1", "s2" and "s3" are replaced literally and case-sensitively.
                final String formattedLastActiveDate = DateFormatter.format(networkDiagnosticsWrapper.getLastActiveDay().getDate(), "dd-MM-yyyy");
                BelmetorSDKLogger.v("BELMETOR-Core", StringsKt.replace(StringsKt.replace(StringsKt.replace("Calling NetworkDiagnosticsCallback with: Date \"s1\", Total requests count \"s2\", And failed requests count \"s3\"", "\"s1\"", formattedLastActiveDate, false), "\"s2\"", String.valueOf(totalCount), false), "\"s3\"", String.valueOf(networkDiagnosticsWrapper.getLastActiveDay().getFailCount()), false));
                // The task captures the wrapper before the reset below, so the callback gets the
                // old fail count even if it runs later. The reset copy keeps only the date (mask
                // 1) and leaves requestCount unchanged, so the zeroed counts reach the cache only
                // with a later save triggered by new requests.
                this.callbackExecutor.execute(() -> deliverReady(callback, formattedLastActiveDate, totalCount, networkDiagnosticsWrapper));
                // Reset the last active day's counters once they have been reported.
                this.cachedData = NetworkDiagnosticsWrapper.copy$default(networkDiagnosticsWrapper, null, NetworkDiagnosticsData
                        .copy$default(networkDiagnosticsWrapper.getLastActiveDay(), null, 0, 0, 1, null), 1, null);
            }
        });

    }

    @Override
    public void clear() {
        // Removes only the stored copy. cachedData and requestCount in memory stay as they are, so
        // a later save can write the data back.
        this.cache.clear();
    }

    private final void handleSDKCoreEvents(IBGSdkCoreEvent event) {
        // Every other core event is ignored. The crash flag is read from SettingsManager when the
        // event arrives.
        if (Intrinsics.areEqual(event, IBGSdkCoreEvent.V3Session.V3SessionFinished.INSTANCE)) {
            this.onSessionEnded(SettingsManager.getInstance().isCrashedSession());
        }
    }

    private final void runOnExecutor(Runnable runnable) {
        this.orderedExecutor.execute(THREAD_TAG, runnable);
    }

    public final void subscribeToEvents() {
        // Intrinsics and hash rest on a method reference to this manager's handleSDKCoreEvents, so
        // two such subscribers for one manager compare equal.
        final class CoreEventSubscriber implements Subscriber, FunctionAdapter {
            @Override
            public void onNewEvent(Object event) {
                // Casts the raw event, so an object that is not an IBGSdkCoreEvent throws
                // ClassCastException here.
                this.onNewEvent((IBGSdkCoreEvent)event);
            }

            @Override
            public final boolean equals(Object other) {
                if (other instanceof Subscriber && other instanceof FunctionAdapter) {
                    return Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter)other).getFunctionDelegate());
                }
                return false;
            }

            @Override
            public final Function getFunctionDelegate() {
                return new FunctionReferenceImpl(1, NetworkDiagnosticsManagerImpl.this, NetworkDiagnosticsManagerImpl.class, "handleSDKCoreEvents",
                        "handleSDKCoreEvents(Lai/belmetor/library/core/eventbus/coreeventbus/IBGSdkCoreEvent;)V", 0);
            }

            @Override
            public final int hashCode() {
                return getFunctionDelegate().hashCode();
            }

            public final void onNewEvent(IBGSdkCoreEvent event) {
                event.getClass();
                NetworkDiagnosticsManagerImpl.this.handleSDKCoreEvents(event);
            }
        }
        this.eventSubscription = IBGCoreEventSubscriber.subscribe(new CoreEventSubscriber());
    }

    public final void scheduleTimeout() {
        // Fires on the scheduled executor's thread, and onTimeout only posts the real work back to
        // the ordered executor.
        this.timeoutTask = this.scheduledExecutor.schedule(new Runnable() {
            public void run() {
                onTimeout(NetworkDiagnosticsManagerImpl.this);
            }
        }, TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
    }

    /**
     * Both paths cancel the timeout and then save only if requestCount is above zero.
     */
    public void onSessionEnded(final boolean crashed) {
        BelmetorSDKLogger.v("BELMETOR-Core", "Session ended. Dumping network diagnostics to cache");
        BelmetorSDKLogger.d("BELMETOR-Core", "ND: " + this.cachedData);
        final class SessionEndedAction extends Lambda implements Function0 {
            public SessionEndedAction() {
                super(0);
            }

            public final void runAction() {
                NetworkDiagnosticsManagerImpl.this.cancelTimeout();
                NetworkDiagnosticsManagerImpl.this.persistIfDirty();
            }

            @Override
            public Object invoke() {
                this.runAction();
                return Unit.INSTANCE;
            }
        }

        Function0 action = (Function0)(new SessionEndedAction());
        // A crashed session is persisted synchronously instead of on the executor.
        if (crashed) {
            action.invoke();
        } else {
            this.runOnExecutor(() -> invokeAction(action));
        }
    }

    /**
     * cancel(false) lets a timeout task that has already started finish. That task only posts
     * dumpOnTimeout, which saves nothing once requestCount is zero.
     */
    private final void cancelTimeout() {
        Future task = this.timeoutTask;
        if (task != null) {
            task.cancel(false);
        }

        this.timeoutTask = null;
    }

    private final void persistIfDirty() {
        NetworkDiagnosticsWrapper data;
        // Saves only when requests were recorded since the last save, and the count is reset only
        // after cache.save returns.
        if (this.requestCount > 0) {
            data = this.cachedData;
            if (data == null) {
                return;
            }

            this.cache.save(data);
            this.resetRequestCount();
        }

    }

    private final void resetRequestCount() {
        this.requestCount = 0;
    }

    /**
     * Called only from loadAndStart, so today is rolled over when diagnostics start, not while
     * requests are counted. Example: a stored today dated the previous day with 8 requests becomes
     * lastActiveDay with 8, and today restarts from defaults.
     */
    private final void validateCachedData() {
        NetworkDiagnosticsWrapper data = this.cachedData;
        if (data != null) {
            // On a new day the stored "today" becomes the last active day.
            if (!Intrinsics.areEqual(data.getToday().getDate(), CurrentDateProvider.INSTANCE.getCurrentDate())) {
                this.cachedData = new NetworkDiagnosticsWrapper(new NetworkDiagnosticsData((Date)null, 0, 0, 7, (DefaultConstructorMarker)null), data.getToday());
            }
        }

    }

    /**
     * The zero guard means an empty day never qualifies. Example: total 10 with fail 7 gives 0.7,
     * which meets the threshold, while fail 6 gives 0.6, which does not.
     */
    private final boolean hasHighFailureRate(int totalCount, int failCount) {
        return totalCount > 0 && (float)failCount / (float)totalCount >= FAIL_RATE_THRESHOLD;
    }

    /**
     * Does nothing when diagnostics are disabled, leaving cachedData null. The wrapper must be
     * loaded before validateCachedData can roll it over.
     */
    private static final void loadAndStart(NetworkDiagnosticsManagerImpl manager) {
        manager.getClass();
        if (manager.configurationProvider.isNetworkDiagnosticsEnabled()) {
            BelmetorSDKLogger.v("BELMETOR-Core", "Loading cached network diagnostics");
            manager.cachedData = manager.cache.load();
            manager.subscribeToEvents();
            manager.validateCachedData();
        }

    }

    private static final void incrementSucceededRequests(NetworkDiagnosticsManagerImpl manager) {
        manager.getClass();
        if (manager.configurationProvider.isNetworkDiagnosticsEnabled()) {
            NetworkDiagnosticsWrapper currentData = manager.cachedData;
            if (currentData != null) {
                NetworkDiagnosticsWrapper it = currentData;
                ++manager.requestCount;
                // Mask 5 keeps today's date and fail count and sets only the success count, while
                // mask 2 on the wrapper keeps lastActiveDay. Example: 3 succeeded and 1 failed
                // becomes 4 and 1, and requestCount rises by one.
                manager.cachedData = NetworkDiagnosticsWrapper.copy$default(it, NetworkDiagnosticsData.copy$default(it.getToday(), null, it.getToday().getSuccessCount() + 1, 0, 5, null), null, 2, null);
                NetworkDiagnosticsWrapper it2 = manager.cachedData;
                BelmetorSDKLogger.d("BELMETOR-Core", "ND: Number of succeeded requests increased: " + (it2 != null ? it2.getToday() : null));
                manager.checkRequestThreshold();
            }
        }

    }

    private static final void incrementFailedRequests(NetworkDiagnosticsManagerImpl manager) {
        manager.getClass();
        if (manager.configurationProvider.isNetworkDiagnosticsEnabled()) {
            NetworkDiagnosticsWrapper currentData = manager.cachedData;
            if (currentData != null) {
                NetworkDiagnosticsWrapper it = currentData;
                ++manager.requestCount;
                // Mask 3 keeps the date and success count and replaces only the fail count, so 3
                // succeeded and 1 failed becomes 3 and 2.
                manager.cachedData = NetworkDiagnosticsWrapper.copy$default(it, NetworkDiagnosticsData.copy$default(it.getToday(), null, 0, it.getToday().getFailCount() + 1, 3, null), null, 2, null);
                NetworkDiagnosticsWrapper it2 = manager.cachedData;
                BelmetorSDKLogger.d("BELMETOR-Core", "ND: Number of failed requests increased: " + (it2 != null ? it2.getToday() : null));
                manager.checkRequestThreshold();
            }
        }

    }

    /**
     * Cancels first so each request restarts the ten-second window. Example: four requests
     * followed by silence are saved about ten seconds after the fourth, while a fifth request
     * within the window saves at once and arms no new timeout.
     */
    private final void checkRequestThreshold() {
        this.cancelTimeout();
        if (this.requestCount >= REQUEST_COUNT_THRESHOLD) {
            BelmetorSDKLogger.v("BELMETOR-Core", "Request count threshold reached. Dumping network diagnostics to cache");
            BelmetorSDKLogger.d("BELMETOR-Core", "ND: " + this.cachedData);
            this.persistIfDirty();
        } else {
            this.scheduleTimeout();
        }

    }

    private static final void onTimeout(NetworkDiagnosticsManagerImpl manager) {
        manager.getClass();
        // Posts back onto the ordered executor, so the save runs like the other state changes
        // instead of on the scheduler thread.
        manager.runOnExecutor(() -> dumpOnTimeout(manager));
    }

    private static final void dumpOnTimeout(NetworkDiagnosticsManagerImpl manager) {
        manager.getClass();
        BelmetorSDKLogger.v("BELMETOR-Core", "Network diagnostics timed dumping to cache");
        BelmetorSDKLogger.d("BELMETOR-Core", "ND: " + manager.cachedData);
        manager.persistIfDirty();
    }

    private static final void invokeAction(Function0 action) {
        action.getClass();
        action.invoke();
    }

    /**
     * Runs on callbackExecutor with values fixed when the task was created: the formatted date,
     * the total count and the captured wrapper's fail count.
     */
    private static final void deliverReady(NetworkDiagnosticsCallback callback, String formattedDate, int totalCount, NetworkDiagnosticsWrapper networkDiagnosticsWrapper) {
        callback.getClass();
        formattedDate.getClass();
        networkDiagnosticsWrapper.getClass();
        callback.onReady(formattedDate, totalCount, networkDiagnosticsWrapper.getLastActiveDay().getFailCount());
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
