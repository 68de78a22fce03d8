/*
 * Keeps per-domain context data in a snapshot held in an AtomicReference and mirrors it to a
 * persistence store through a dispatcher. Put swaps in an updated snapshot by compare-and-set,
 * then queues a persist task. Flush queues a future that persists, and waits for it up to a
 * timeout. Persisting and the store clears done by purge and shutdown all take one lock, and
 * persist checks the shutdown flag, so nothing is saved once shutdown has begun its clear.
 * Failures are logged and reported instead of thrown to callers.
 */
package unnamed;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public final class ContextsStore implements ContextsApi {

    /**
     * Dispatcher task that saves the current snapshot. Every put creates one with the same key,
     * "contexts", and getKey exposes that key to the dispatcher.
     */
    public static final class PersistTask implements KeyedRunnable {

        public final ContextsStore contextsStore;
        public final Object key;

        @Override
        public Object getKey() {
            return this.key;
        }

        @Override
        public void run() {
            ContextsStore.runPersist(this.contextsStore);
        }

        public PersistTask(Object key, ContextsStore contextsStore) {
            this.contextsStore = contextsStore;
            this.key = key;
        }

    }

    /**
     * Dispatcher task that runs a flush future. Flush gives each one a fresh Object key, so no two
     * flush tasks share a key.
     */
    public static final class FlushTask implements KeyedRunnable {

        public final FutureTask task;
        public final Object key;

        @Override
        public Object getKey() {
            return this.key;
        }

        @Override
        public void run() {
            this.task.run();
        }

        public FlushTask(Object key, FutureTask futureTask) {
            this.task = futureTask;
            this.key = key;
        }

    }

    public static final class Companion {

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }

    public static final Companion COMPANION = new Companion(null);


    public final ContextsPersistence store;
    public final RunnableDispatcher executor;
    public final LogSink2 logger;
    public final Diagnostics3 reporter;


    /**
     * Holds the current ContextsSnapshot. Put replaces it by compare-and-set, while purge and
     * shutdown set it to an empty snapshot.
     */
    public final AtomicReference contextsRef;

    /**
     * Taken by persist and by the store clears in purge and shutdown, so a save and a clear never
     * overlap.
     */
    public final Object lock;

    /**
     * Set by the first shutdown call. Afterwards put and purge are rejected, persist saves
     * nothing, and flush returns true.
     */
    public final AtomicBoolean shutdownFlag;


    public ContextsStore(
            ContextsPersistence store, RunnableDispatcher executor,
            LogSink2 logger, Diagnostics3 reporter
    ) {
        this.store = store;
        this.executor = executor;
        this.logger = logger;
        this.reporter = reporter;

        ContextsSnapshot loaded;
        try {
            // A failed load of any kind is reported at level 1 and the store starts from an empty
            // snapshot, so construction continues.
            loaded = store.load();
        } catch (Throwable e) {
            logAndReport("load", e, 1);
            loaded = ContextsSnapshot.Companion.empty();
        }

        this.contextsRef = new AtomicReference(loaded);
        this.lock = new Object();
        this.shutdownFlag = new AtomicBoolean(false);

        int domainCount = ((ContextsSnapshot) this.contextsRef.get()).getDomains().size();
        Log2.logInfo(
                logger, "LCQ-Core", "contexts",
                "initialized (" + domainCount + " domains loaded)"
        );
    }

    @Override
    public void put(String domain, JsonWritable value) {
        try {
            // After shutdown the write is logged and reported, then dropped.
            if (this.shutdownFlag.get()) {
                logRejected("put");
                return;
            }
            // An empty or whitespace-only domain is ignored with a warning, and nothing is
            // persisted.
            if (StringsKt.isBlank(domain)) {
                Log2.logWarning(this.logger, "LCQ-Core", "contexts", "put rejected — blank domain");
                return;
            }
            ContextsSnapshot current;
            ContextsSnapshot updated;
            // If another thread swapped the snapshot between get and compareAndSet, the loop
            // recomputes from the newer snapshot, so a concurrent put is not lost.
            do {
                current = (ContextsSnapshot) this.contextsRef.get();
                updated = current.withDomain(domain, value);
            } while (!this.contextsRef.compareAndSet(current, updated));

            // The save is asynchronous: put returns before it happens, and the task saves whatever
            // snapshot is current when it runs.
            this.executor.dispatch(new PersistTask("contexts", this));

        } catch (Throwable t) {
            // Any failure, including one from the dispatcher, is logged and reported but not
            // thrown to the caller.
            reportFailure("put", t);
        }
    }

    public final void logRejected(String operation) {
        Log2.logWarning(this.logger, "LCQ-Core", "contexts", "" + operation + " after shutdown — rejected");
        Throwable t = new IllegalStateException(operation + " after shutdown");
        ErrorReporter2.reportDefault(this.reporter, t, "contexts", operation, 0, 8, null);
    }

    @Override
    public void shutdown() {
        // compareAndSet lets only the first call proceed; a second call only logs and reports an
        // error.
        if (!this.shutdownFlag.compareAndSet(false, true)) {
            Log2.logError(this.logger, "LCQ-Core", "contexts", "shutdown called more than once");
            Throwable error = new IllegalStateException("double shutdown");
            ErrorReporter2.reportDefault(this.reporter, error, "contexts", "shutdown", 0, 8, null);
            return;
        }
        // The snapshot is emptied before the clear. Because persist checks the flag under the
        // lock, a later persist cannot write the old data back.
        this.contextsRef.set(ContextsSnapshot.Companion.empty());
        synchronized (this.lock) {
            // Clear failures are reported at level 1 here, against level 0 in purge.
            this.clearStore("shutdown", 1);
            Unit unit = Unit.INSTANCE;
        }
    }

    @Override
    public boolean flush(long timeoutMs) {
        // The trace is ended in the finally block on every return path.
        TraceSection trace = this.reporter.startTrace("phx-contexts-flush");
        boolean durable = false;

        try {
            // After shutdown there is nothing to persist, so flush reports success at once.
            if (this.shutdownFlag.get()) {
                return true;
            }

            // The future's value is persist's result, which is false after shutdown or when the
            // save fails.
            FutureTask future = new FutureTask(() -> persistForFuture(this));

            try {
                RunnableDispatcher dispatcher = this.executor;
                Object token = new Object();
                FlushTask task = new FlushTask(token, future);
                dispatcher.dispatch(task);

                // negative timeouts are treated as zero
                long effectiveTimeout = MathUtil.f(timeoutMs, 0L);
                // If the dispatcher has not finished the task within the timeout, get throws
                // TimeoutException, which is caught below as not durable. For example, flush(0)
                // succeeds only if the task has already completed.
                Object result = future.get(effectiveTimeout, TimeUnit.MILLISECONDS);
                Boolean persisted = (Boolean) result;
                durable = persisted;
            } catch (InterruptedException ie) {
                // Restores the interrupt status for the caller. durable stays false.
                Thread.currentThread().interrupt();
            } catch (Throwable t) {
                durable = false;
            }

            // A shutdown during the wait makes flush report success even if the save was skipped.
            if (this.shutdownFlag.get()) {
                Log2.logInfo(this.logger, "LCQ-Core", "contexts", "flush no-op — shut down");
                return true;
            }

            // Both a false persist result and any failure while dispatching or waiting lead to
            // this error report at level 1.
            if (!durable) {
                Log2.logError(
                        this.logger, "LCQ-Core", "contexts",
                        "flush did not achieve durability in " + timeoutMs + "ms"
                );
                Throwable error = new IllegalStateException("flush durability failed");
                ErrorReporter2.report(this.reporter, error, "contexts", "flush", 1);
            } else {
                Log2.logDebug(this.logger, "LCQ-Core", "contexts", "flush drained (durable)");
            }

            return durable;
        } finally {
            trace.end();
        }
    }

    /**
     * Used as the flush future's callable.
     */
    public static final Boolean persistForFuture(ContextsStore store) {
        return store.persist();
    }

    @Override
    public void purge() {
        if (this.shutdownFlag.get()) {
            this.logRejected("purge");
            return;
        }
        Log2.logDebug(this.logger, "LCQ-Core", "contexts", "purge requested");
        this.contextsRef.set(ContextsSnapshot.Companion.empty());
        synchronized (this.lock) {
            this.clearStore("purge", 0);
            Unit unit = Unit.INSTANCE;
        }
    }

    /**
     * Called by PersistTask, which discards the boolean result.
     */
    public static final boolean runPersist(ContextsStore s) {
        return s.persist();
    }

    @Override
    public ContextsSnapshot getSnapshot() {
        Object snapshot = this.contextsRef.get();
        return (ContextsSnapshot) snapshot;
    }

    /**
     * Logs the failure with the throwable and reports it through the default-argument reporter
     * path. Put uses it for failures.
     */
    public final void reportFailure(String operation, Throwable throwable) {
        Log2.logException(this.logger, "LCQ-Core", "contexts", operation + " failed", throwable);
        ErrorReporter2.reportDefault(this.reporter, throwable, "contexts", operation, 0, 8, null);
    }

    /**
     * Like reportFailure but with an explicit level: 1 for a load failure and the shutdown clear,
     * 0 for a persist failure and the purge clear.
     */
    public final void logAndReport(String operation, Throwable throwable, int level) {
        Log2.logException(this.logger, "LCQ-Core", "contexts", operation + " failed", throwable);
        ErrorReporter2.report(this.reporter, throwable, "contexts", operation, level);
    }

    /**
     * Returns true only when the current snapshot was saved. The flag is checked under the lock,
     * so a save either finishes before shutdown's clear or is skipped.
     */
    public final boolean persist() {
        synchronized (this.lock) {
            if (this.shutdownFlag.get()) {
                return false;
            }
            try {
                ContextsPersistence stor = this.store;
                // The snapshot is read at save time, so one save covers every put made before it.
                Object ref = this.contextsRef.get();
                ContextsSnapshot snapshot = (ContextsSnapshot) ref;
                stor.save(snapshot);
                return true;
            } catch (Throwable e) {
                logAndReport("persist", e, 0);
                return false;
            }
        }
    }

    /**
     * Clear failures are logged and reported with "-clear" appended to the operation, e.g.
     * "purge-clear", and are not rethrown.
     */
    public final void clearStore(String operation, int level) {
        try {
            this.store.clear();
        } catch (Throwable e) {
            logAndReport("" + operation + "-clear", e, level);
        }
    }

}
