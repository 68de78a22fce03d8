/*
 * Persists session replay monitoring analytics into span directories on disk. Every file task goes
 * to the ordered executor under one key, so span switches, writes, reads and deletions run in the
 * order they were submitted. startSpan makes the factory build a directory for the new span and
 * creates its analytics file; endSpan and shutdown reset the factory to no span. flush and
 * dispatchMonitoring delay a write by 3000 ms through the dispatcher, while scheduleFlush queues
 * it without that delay. Both paths end in flushToStoreTask, and the methods that return a Future
 * let callers wait for a result.
 */
package ai.belmetor.library.sessionreplay.monitoring;

import kotlin.collections.CollectionsKt;
import ai.belmetor.library.internal.filestore.AllSpanDirectoriesSelector;
import ai.belmetor.library.internal.filestore.AllSpansMultiSelector;
import ai.belmetor.library.internal.filestore.CreateNewFile;
import ai.belmetor.library.internal.filestore.DataAggregator;
import ai.belmetor.library.internal.filestore.DeleteDirectory;
import ai.belmetor.library.internal.filestore.FileOverwriteOperation;
import ai.belmetor.library.internal.filestore.MatchingIDSpanSelector;
import ai.belmetor.library.internal.filestore.MultiSpanSelector;
import ai.belmetor.library.internal.filestore.OperationScopeBuilder;
import ai.belmetor.library.internal.filestore.ReadJSONFromFile;
import ai.belmetor.library.internal.filestore.SpanDirectory;
import ai.belmetor.library.internal.filestore.SpanDirectorySelector;
import ai.belmetor.library.util.Callback;
import ai.belmetor.library.util.Dispatcher;
import ai.belmetor.library.util.extenstions.StringExtKt;
import ai.belmetor.library.util.threading.OrderedExecutorService;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public final class MonitoringDataStore implements DataStore {
    /**
     * Single entry point for writes. The dispatcher calls it after the delay, and it queues the
     * actual write on the executor, so the write still keeps its queue order.
     */
    private final Callback flushAction;
    private final OrderedExecutorService executor;
    private final Dispatcher scheduler;
    private final MonitoringSpansDirectory.MonitoringDirectoryFactory storeFactory;
    /**
     * Read and replaced only inside tasks run on the executor. It stays null until initStore,
     * startSpan, endSpan or shutdown assigns it.
     */
    private MonitoringSpansDirectory currentStore;

    public MonitoringDataStore(OrderedExecutorService executor, Dispatcher scheduler, MonitoringSpansDirectory.MonitoringDirectoryFactory storeFactory) {
        super();
        executor.getClass();
        scheduler.getClass();
        storeFactory.getClass();
        this.executor = executor;
        this.scheduler = scheduler;
        this.storeFactory = storeFactory;
        this.flushAction = data -> flushToStore(this, (SRAnalytics) data);
    }

    private static final void startSpanTask(String spanId, MonitoringDataStore dataStore) {
        spanId.getClass();
        dataStore.getClass();
        StringExtKt.logDWithThreadName("[Monitoring] Data store is starting a new span " + spanId + ".", "BELMETOR-SR");
        MonitoringSpansDirectory.MonitoringDirectoryFactory factory = dataStore.storeFactory;
        // The span id must be set before invoke so that the new directory is built for this span.
        factory.setCurrentSpanId(spanId);
        dataStore.currentStore = factory.invoke();
        // Creates the analytics file inside the new span's directory.
        CreateNewFile createFile = new CreateNewFile(new SRAnalyticsFileSelector());
        (new OperationScopeBuilder(createFile)).onSpan(new SpanDirectorySelector()).execute(dataStore.currentStore);
    }

    @Override
    public void startSpan(final String spanId) {
        spanId.getClass();
        this.executor.execute("sr-monitoring-store-exec", new Runnable() {
            public final void run() {
                startSpanTask(spanId, MonitoringDataStore.this);
            }
        });
    }

    private static final void endSpanTask(MonitoringDataStore dataStore) {
        dataStore.getClass();
        StringExtKt.logDWithThreadName("[Monitoring] Data store's running span is being ended.", "BELMETOR-SR");
        MonitoringSpansDirectory.MonitoringDirectoryFactory factory = dataStore.storeFactory;
        // Clearing the span id makes the factory produce a directory with no running span.
        factory.setCurrentSpanId(null);
        dataStore.currentStore = factory.invoke();
    }

    @Override
    public void endSpan() {
        this.executor.execute("sr-monitoring-store-exec", new Runnable() {
            public final void run() {
                endSpanTask(MonitoringDataStore.this);
            }
        });
    }

    private static final void flushToStoreTask(final SRAnalytics data, final MonitoringDataStore dataStore) {
        data.getClass();
        dataStore.getClass();
        StringExtKt.logDWithThreadName("[Monitoring] Flushing monitoring data to data store", "BELMETOR-SR");
        // The file is replaced as a whole, so each flush must carry the full analytics snapshot,
        // not a delta. The target span is the one whose id equals the data's session id, which
        // need not be the running span.
        FileOverwriteOperation overwrite = new FileOverwriteOperation(new SRAnalyticsFileSelector(), data);
        (new OperationScopeBuilder(overwrite)).onSpan(new MatchingIDSpanSelector(data.getSessionId())).execute(dataStore.currentStore);
    }

    private static final void flushToStore(final MonitoringDataStore dataStore, final SRAnalytics data) {
        dataStore.getClass();
        data.getClass();
        // Queues the write on the executor, whichever thread invoked flushAction.
        dataStore.executor.execute("sr-monitoring-store-exec", new Runnable() {
            public final void run() {
                flushToStoreTask(data, dataStore);
            }
        });
    }

    private static final void scheduleFlushTask(MonitoringDataStore dataStore, SRAnalytics data) {
        dataStore.getClass();
        data.getClass();
        // From the executor, this only hands the data to the dispatcher with a 3000 ms delay; the
        // dispatcher later invokes flushAction.
        dataStore.scheduler.submit(dataStore.flushAction, data, 3000L);
    }

    public void dispatchMonitoring(final SRAnalytics data) {
        data.getClass();
        this.executor.execute("sr-monitoring-store-exec", new Runnable() {
            public final void run() {
                scheduleFlushTask(MonitoringDataStore.this, data);
            }
        });
    }

    private static final void runMonitoring(MonitoringDataStore dataStore, SRAnalytics data) {
        dataStore.getClass();
        data.getClass();
        // Invokes flushAction directly, which queues the write again. The write therefore runs
        // after the tasks already queued, without the dispatcher delay.
        dataStore.flushAction.invoke(data);
    }

    @Override
    public void scheduleFlush(final SRAnalytics data) {
        data.getClass();
        this.executor.execute("sr-monitoring-store-exec", new Runnable() {
            public final void run() {
                runMonitoring(MonitoringDataStore.this, data);
            }
        });
    }

    @Override
    public Future retrieveMultiSpans(final DataAggregator dataAggregator, final MultiSpanSelector selector) {
        dataAggregator.getClass();
        selector.getClass();
        return this.executor.submit("sr-monitoring-store-exec", new Callable() {
            public final List call() {
                return retrieveMultiSpansTask(dataAggregator, selector, MonitoringDataStore.this);
            }
        });
    }

    /**
     * Reads the analytics file of every span the selector picks and lets the aggregator combine
     * them. A null result becomes an empty list, so the Future's value is never null.
     */
    private static final List retrieveMultiSpansTask(DataAggregator dataAggregator, MultiSpanSelector selector, MonitoringDataStore dataStore) {
        dataAggregator.getClass();
        selector.getClass();
        dataStore.getClass();
        StringExtKt.logDWithThreadName("[Monitoring] Retrieving multi spans data from data store", "BELMETOR-SR");
        ReadJSONFromFile readOperation = new ReadJSONFromFile(new SRAnalyticsFileSelector(), dataAggregator);
        List result = (new OperationScopeBuilder(readOperation)).onMultiSpans(selector).execute(dataStore.currentStore);
        if (result == null) {
            result = CollectionsKt.emptyList();
        }

        return result;
    }

    @Override
    public void deleteMultiSpans(final MultiSpanSelector selector) {
        selector.getClass();
        this.executor.execute("sr-monitoring-store-exec", new Runnable() {
            public final void run() {
                deleteMultiSpansTask(selector, MonitoringDataStore.this);
            }
        });
    }

    /**
     * Deletes the selected span directories. It returns nothing, so a caller cannot tell when the
     * deletion has finished.
     */
    private static final void deleteMultiSpansTask(MultiSpanSelector selector, MonitoringDataStore dataStore) {
        selector.getClass();
        dataStore.getClass();
        StringExtKt.logDWithThreadName("[Monitoring] Deleting multi spans data from data store", "BELMETOR-SR");
        DeleteDirectory deleteDirectory = new DeleteDirectory();
        (new OperationScopeBuilder(deleteDirectory)).onMultiSpans(selector).execute(dataStore.currentStore);
    }

    /**
     * Replaces the directory used by every later task; tasks queued before it still ran against
     * the previous directory.
     */
    private static final Boolean initStoreTask(MonitoringDataStore dataStore, MonitoringSpansDirectory store) {
        dataStore.getClass();
        store.getClass();
        StringExtKt.logDWithThreadName("[Monitoring] Initializing data store", "BELMETOR-SR");
        dataStore.currentStore = store;
        return Boolean.TRUE;
    }

    public Future initStore(final MonitoringSpansDirectory store) {
        store.getClass();
        return this.executor.submit("sr-monitoring-store-exec", new Callable() {
            public final Boolean call() {
                return initStoreTask(MonitoringDataStore.this, store);
            }
        });
    }

    /**
     * Deletes the directories picked by AllSpansMultiSelector but, unlike shutdown, leaves
     * currentStore and the factory's span id unchanged.
     */
    private static final Boolean cleanseTask(MonitoringDataStore dataStore) {
        dataStore.getClass();
        StringExtKt.logDWithThreadName("[Monitoring] Cleansing data store", "BELMETOR-SR");
        DeleteDirectory deleteDirectory = new DeleteDirectory();
        (new OperationScopeBuilder(deleteDirectory)).onMultiSpans(new AllSpansMultiSelector()).execute(dataStore.currentStore);
        return Boolean.TRUE;
    }

    @Override
    public Future cleanse() {
        return this.executor.submit("sr-monitoring-store-exec", new Callable() {
            public final Boolean call() {
                return cleanseTask(MonitoringDataStore.this);
            }
        });
    }

    /**
     * Deletes the directories picked by AllSpanDirectoriesSelector, then clears the span id and
     * rebuilds currentStore the way endSpan does.
     */
    private static final Boolean shutdownTask(MonitoringDataStore dataStore) {
        dataStore.getClass();
        StringExtKt.logDWithThreadName("[Monitoring] Shutting down data store", "BELMETOR-SR");
        DeleteDirectory deleteDirectory = new DeleteDirectory();
        (new OperationScopeBuilder(deleteDirectory)).onMultiSpans(new AllSpanDirectoriesSelector()).execute(dataStore.currentStore);
        MonitoringSpansDirectory.MonitoringDirectoryFactory factory = dataStore.storeFactory;
        factory.setCurrentSpanId(null);
        dataStore.currentStore = factory.invoke();
        return Boolean.TRUE;
    }

    @Override
    public Future shutdown() {
        return this.executor.submit("sr-monitoring-store-exec", new Callable() {
            public final Boolean call() {
                return shutdownTask(MonitoringDataStore.this);
            }
        });
    }

    /**
     * Schedules a delayed flush of the analytics data to the data store.
     *
     * @param data Analytics data to flush.
     */
    @Override
    public void flush(Object data) {
        // Any argument that is not an SRAnalytics throws ClassCastException here.
        dispatchMonitoring((SRAnalytics) data);
    }

    @Override
    public Future initStore(SpanDirectory store) {
        // Adapter for the DataStore signature; a SpanDirectory that is not a
        // MonitoringSpansDirectory throws ClassCastException.
        return initStore((MonitoringSpansDirectory) store);
    }
}
