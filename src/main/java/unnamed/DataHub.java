/*
 * Queues submitted events on a dispatcher and routes each one, under a single lock, into a live
 * bucket, a tombstone bucket or both. submit counts in-flight submissions against submitCapacity.
 * The dispatched task (submitEntry → handleEntry) asks entryRouter for a RouteDecision and writes
 * the mapped entry. DrainSession objects read the same buckets under the same lock: batchId
 * digests them, writeTo serializes them, and commit purges them only after a successful writeTo.
 * shutdownFlag can be set only once; after that, submissions are dropped, hasPending reports false
 * and drains do nothing.
 */
package unnamed;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DataHub implements Hub {
    public static final Companion companion = new Companion(null);
    public final int submitCapacity;
    public final TaskDispatcher2 dispatcher;
    public final EntryRouter entryRouter;
    public final Bucket liveBucket;
    public final Bucket tombstoneBucket;
    public final Logger3 logger;
    public final Diagnostics3 diagnostics;
    public final EntryMapper entryMapper;
    public final AtomicBoolean shutdownFlag = new AtomicBoolean(false);
    /**
     * Submissions accepted but not yet finished; incremented in submit, and decremented on
     * overflow, on dispatch failure or in submitEntry's finally block.
     */
    public final AtomicInteger pendingSubmits = new AtomicInteger(0);
    /**
     * Serializes routing, bucket writes, purges and drain reads, so a drain never sees a
     * half-applied decision.
     */
    public final Object lock = new Object();

    public DataHub(int submitCapacity, TaskDispatcher2 dispatcher, EntryRouter entryRouter, Bucket liveBucket, Bucket tombstoneBucket, Logger3 logger, Diagnostics3 diagnostics, EntryMapper entryMapper) {
        this.submitCapacity = submitCapacity;
        this.dispatcher = dispatcher;
        this.entryRouter = entryRouter;
        this.liveBucket = liveBucket;
        this.tombstoneBucket = tombstoneBucket;
        this.logger = logger;
        this.diagnostics = diagnostics;
        this.entryMapper = entryMapper;
        Log2.info(logger, "LCQ-Core", "hub", "DataHub initialized (submit queue capacity = " + submitCapacity + ")");
    }

    @Override
    public void submit(Event2 event) {
        if (this.shutdownFlag.get()) {
            return;
        }
        // Increment-then-check gives each concurrent caller a distinct depth: with capacity 2 and
        // two pending, a third caller sees 3 > 2, undoes its increment and is dropped.
        int depth = this.pendingSubmits.incrementAndGet();
        if (depth > this.submitCapacity) {
            this.pendingSubmits.decrementAndGet();
            Log2.warn(this.logger, "LCQ-Core", "hub", "Submit queue overflow (depth=" + depth + " > capacity=" + this.submitCapacity + ") — dropping newest");
            Diagnostics3.metrics.increment(this.diagnostics, "submit_queue_overflow", 0, 2, null);
            return;
        }
        try {
            this.dispatcher.dispatch(() -> submitEntry(this, event));
        } catch (Exception ex) {
            // submitEntry will not run for this event, so its slot is released here.
            this.pendingSubmits.decrementAndGet();
            Log2.errorWithCause(this.logger, "LCQ-Core", "hub", "Dispatcher rejected submission", ex);
            ErrorReporter2.reportWithDefaults(this.diagnostics, ex, "hub", "submit-dispatch-failed", 0, 8, null);
        }
    }

    @Override
    public DrainHandle drain(int scope) {
        // No lock is taken here; each DrainSession method takes it when called.
        return new DrainSession(scope);
    }

    @Override
    public boolean hasPending(int scope) {
        if (this.shutdownFlag.get()) {
            return false;
        }
        synchronized (this.lock) {
            // Returns true only when a selected bucket has pending data: scope 3 checks both
            // buckets, scope 1 only the live one, and scope 0 always yields false.
            if (((scope & 1) == 0 || !this.liveBucket.hasPending()) && ((scope & 2) == 0 || !this.tombstoneBucket.hasPending())) {
                return false;
            }
            return true;
        }
    }

    @Override
    public void flush() {
        this.entryRouter.flush();
    }

    @Override
    public void purgeOnColdStart() {
        TraceSection trace = this.diagnostics.startTrace("phx-hub-purge");
        try {
            // Purge failures are logged by purgeBucket and not thrown, so the trace still ends and
            // startup continues.
            synchronized (this.lock) {
                Log2.info(this.logger, "LCQ-Core", "hub", "Cold-start recovery — purging buckets");
                purgeBucket(this.liveBucket, "live");
                purgeBucket(this.tombstoneBucket, "tombstone");
                EmptyResult unit = EmptyResult.INSTANCE;
            }
        } finally {
            trace.end();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.entryRouter.setEnabled(enabled);
    }

    @Override
    public void shutdown() {
        // Only the first caller flips the flag and purges; repeated calls return at once.
        if (!this.shutdownFlag.compareAndSet(false, true)) {
            return;
        }
        Log2.info(this.logger, "LCQ-Core", "hub", "Shutdown invoked — purging and ceasing submissions");
        // The flag is set before the lock is taken, so drain methods that wait on the lock see
        // shutdown when they recheck the flag inside it.
        synchronized (this.lock) {
            purgeBucket(this.liveBucket, "live");
            purgeBucket(this.tombstoneBucket, "tombstone");
            EmptyResult unit = EmptyResult.INSTANCE;
        }
    }

    public final void handleEntry(Event2 entry) {
        try {
            // The flag is checked before entering the lock, and routing happens only while the hub
            // is live.
            if (!this.shutdownFlag.get() && validateEntry(entry)) {
                synchronized (this.lock) {
                    RouteDecision decision = this.entryRouter.route(entry);
                    String simpleName = ClassNameHelper.classOf(decision.getClass()).getSimpleName();
                    Log2.verbose(this.logger, "LCQ-Core", "hub", "Routing entry type=" + entry.getType() + " purposes=" + entry.purposes() + " → decision=" + simpleName);
                    routeDecision(entry, decision);
                    EmptyResult unit = EmptyResult.INSTANCE;
                }
            }
        } catch (Throwable t) {
            Log2.errorWithCause(this.logger, "LCQ-Core", "hub", "Unexpected exception in handleEntry", t);
            ErrorReporter2.report(this.diagnostics, t, "hub", "handle-entry-failed", 1);
        }
    }

    public final boolean validateEntry(Event2 entry) {
        entry.getId();
        // Returns true for every entry.
        return true;
    }

    public final void routeDecision(Event2 entry, RouteDecision decision) {
        // Skip writes nothing and Drop only bumps a metric named by its reason. Single and Fanout
        // map the entry once and write that mapped copy to each target, Fanout in iteration order.
        // Other decision types are ignored.
        if (Intrinsics.areEqual(decision, RouteDecision.Skip.INSTANCE)) {
            return;
        }
        if (decision instanceof RouteDecision.Drop) {
            Diagnostics3.metrics.increment(this.diagnostics, ((RouteDecision.Drop) decision).reason(), 0, 2, null);
            return;
        }
        if (decision instanceof RouteDecision.Single) {
            Event2 renamed = this.entryMapper.map(entry);
            writeBucket(renamed, ((RouteDecision.Single) decision).write());
        } else if (decision instanceof RouteDecision.Fanout) {
            Event2 renamed2 = this.entryMapper.map(entry);
            Iterator iterator = ((RouteDecision.Fanout) decision).writes().iterator();
            while (iterator.hasNext()) {
                writeBucket(renamed2, (RouteDecision.BucketWrite) iterator.next());
            }
        }
    }

    public final void writeBucket(Event2 entry, RouteDecision.BucketWrite write) {
        Bucket bucket = bucketFor(write.bucket());
        if (bucket == null) {
            return;
        }
        try {
            // onWritten runs only after a successful write and receives the row id the bucket
            // returned; a failed write is logged and the remaining fanout writes still proceed.
            long rowId = bucket.write(entry, write.flags());
            this.entryRouter.onWritten(write, rowId);
        } catch (Exception ex) {
            Log2.errorWithCause(this.logger, "LCQ-Core", "hub", "bucket.write failed (bucket=" + write.bucket() + ", flags=" + write.flags() + ", type=" + entry.getType() + ")", ex);
            ErrorReporter2.reportWithDefaults(this.diagnostics, ex, "hub", "bucket-write-failed", 0, 8, null);
        }
    }

    public final Bucket bucketFor(int logicalBucket) {
        // Logical bucket 1 maps to live and 2 to tombstone; any other value is reported and yields
        // null, which writeBucket treats as "skip".
        if (logicalBucket == 1) {
            return this.liveBucket;
        }
        if (logicalBucket == 2) {
            return this.tombstoneBucket;
        }
        Log2.error(this.logger, "LCQ-Core", "hub", "Unknown LogicalBucket value: " + logicalBucket);
        ErrorReporter2.report(this.diagnostics, new IllegalStateException("unknown_logical_bucket=" + logicalBucket), "hub", "unknown-logical-bucket", 1);
        return null;
    }

    public final void purgeBucket(Bucket bucket, String name) {
        try {
            // purge returns the set of parts it could not clear; each is logged as a warning and
            // left for the next purge.
            for (PurgeFailure failure : (Set<PurgeFailure>) bucket.purge()) {
                Log2.warn(this.logger, "LCQ-Core", "hub", name + " bucket purge: " + failure + " reported failure (will retry on next purge)");
            }
        } catch (Exception ex) {
            Log2.errorWithCause(this.logger, "LCQ-Core", "hub", "bucket.purge() threw for " + name, ex);
            ErrorReporter2.reportWithDefaults(this.diagnostics, ex, "hub", "purge-failed", 0, 8, null);
        }
    }

    // Scope is a bit mask: bit 1 selects the live bucket, bit 2 the tombstone bucket.
    public final void purgeScope(int scope) {
        if ((scope & 1) != 0) {
            reportPurgeFailures(this.liveBucket.purge());
        }
        if ((scope & 2) != 0) {
            reportPurgeFailures(this.tombstoneBucket.purge());
        }
    }

    public final void reportPurgeFailures(Set failures) {
        // Each failure is logged as an error and also reported as an IllegalStateException.
        for (PurgeFailure failure : (Set<PurgeFailure>) failures) {
            Log2.error(this.logger, "LCQ-Core", "hub", "purge reported failure for " + failure + " — primitive will retry on next purge");
            ErrorReporter2.reportWithDefaults(this.diagnostics, new IllegalStateException("drain_clear_failed: " + failure), "hub", "drain-clear-failed", 0, 8, null);
        }
    }

    public final class DrainSession implements DrainHandle {
        /**
         * Set only when writeTo finished all selected buckets; commit purges nothing unless it is
         * true.
         */
        public boolean written;
        public final int scope;

        public DrainSession(int scope) {
            this.scope = scope;
        }

        @Override
        public String batchId() throws IOException, NoSuchAlgorithmException, JSONException {
            TraceSection trace = DataHub.getDiagnostics(DataHub.this).startTrace("phx-hub-batch-id");
            try {
                BatchDigest digest = new BatchDigest();
                // After shutdown the digest of no content is returned. The flag is checked again
                // inside the lock because shutdown may take the lock between the two checks.
                if (DataHub.getShutdownFlag(DataHub.this).get()) {
                    Log2.debug(DataHub.getLogger(DataHub.this), "LCQ-Core", "hub", "drain batchId after shutdown — empty-content digest");
                    return digest.finish();
                }
                synchronized (DataHub.getLock(DataHub.this)) {
                    if (DataHub.getShutdownFlag(DataHub.this).get()) {
                        return digest.finish();
                    }
                    // Live is appended before tombstone; writeTo uses the same order.
                    if ((this.scope & 1) != 0) {
                        DataHub.getLiveBucket(DataHub.this).appendDigest(digest);
                    }
                    if ((this.scope & 2) != 0) {
                        DataHub.getTombstoneBucket(DataHub.this).appendDigest(digest);
                    }
                    Log2.debug(DataHub.getLogger(DataHub.this), "LCQ-Core", "hub", "drain batchId scope=" + this.scope + " computed");
                    return digest.finish();
                }
            } finally {
                trace.end();
            }
        }

        @Override
        public void writeTo(BatchWriter writer) throws IOException, JSONException {
            TraceSection trace = DataHub.getDiagnostics(DataHub.this).startTrace("phx-hub-drain");
            try {
                if (DataHub.getShutdownFlag(DataHub.this).get()) {
                    Log2.debug(DataHub.getLogger(DataHub.this), "LCQ-Core", "hub", "drain writeTo after shutdown — no-op");
                    return;
                }
                synchronized (DataHub.getLock(DataHub.this)) {
                    if (DataHub.getShutdownFlag(DataHub.this).get()) {
                        Log2.debug(DataHub.getLogger(DataHub.this), "LCQ-Core", "hub", "drain writeTo after shutdown — no-op");
                        return;
                    }
                    try {
                        if ((this.scope & 1) != 0) {
                            DataHub.getLiveBucket(DataHub.this).writeTo(writer);
                        }
                        if ((this.scope & 2) != 0) {
                            DataHub.getTombstoneBucket(DataHub.this).writeTo(writer);
                        }
                        Log2.debug(DataHub.getLogger(DataHub.this), "LCQ-Core", "hub", "drain writeTo scope=" + this.scope + " completed");
                        this.written = true;
                    } catch (Exception ex) {
                        Log2.errorWithCause(DataHub.getLogger(DataHub.this), "LCQ-Core", "hub", "drain scope=" + this.scope + " aborted by throw", ex);
                        ErrorReporter2.reportWithDefaults(DataHub.getDiagnostics(DataHub.this), ex, "hub", "drain-aborted", 0, 8, null);
                        // The exception is rethrown after reporting, so written stays false and a
                        // later commit leaves the buckets intact.
                        throw ex;
                    }
                    EmptyResult unit = EmptyResult.INSTANCE;
                }
            } finally {
                trace.end();
            }
        }

        @Override
        public void commit() {
            TraceSection trace = DataHub.getDiagnostics(DataHub.this).startTrace("phx-hub-drain-commit");
            try {
                // Without a completed writeTo, committing would purge data the caller never
                // received.
                if (!this.written) {
                    Log2.warn(DataHub.getLogger(DataHub.this), "LCQ-Core", "hub", "drain commit without successful writeTo — no-op");
                    return;
                }
                if (DataHub.getShutdownFlag(DataHub.this).get()) {
                    Log2.debug(DataHub.getLogger(DataHub.this), "LCQ-Core", "hub", "drain commit after shutdown — clear already performed by shutdown()");
                    return;
                }
                synchronized (DataHub.getLock(DataHub.this)) {
                    // Rechecked inside the lock: if shutdown won the race, its own purge has
                    // already cleared the buckets.
                    if (!DataHub.getShutdownFlag(DataHub.this).get()) {
                        DataHub.purgeFor(DataHub.this, this.scope);
                        Log2.debug(DataHub.getLogger(DataHub.this), "LCQ-Core", "hub", "drain commit scope=" + this.scope + " — partitions cleared");
                        EmptyResult unit = EmptyResult.INSTANCE;
                    }
                }
            } finally {
                trace.end();
            }
        }
    }

    /**
     * Static accessors let DrainSession reach the outer fields; submitEntry is the task that
     * submit hands to the dispatcher.
     */
    public static final Diagnostics3 getDiagnostics(DataHub $this) {
        return $this.diagnostics;
    }

    public static final Object getLock(DataHub $this) {
        return $this.lock;
    }

    public static final AtomicBoolean getShutdownFlag(DataHub $this) {
        return $this.shutdownFlag;
    }

    public static final Logger3 getLogger(DataHub $this) {
        return $this.logger;
    }

    public static final void submitEntry(DataHub $this, Event2 event) {
        try {
            $this.handleEntry(event);
        } finally {
            // The decrement sits in finally so the pending count falls however handleEntry ends.
            $this.pendingSubmits.decrementAndGet();
        }
    }

    public static final Bucket getLiveBucket(DataHub $this) {
        return $this.liveBucket;
    }

    public static final Bucket getTombstoneBucket(DataHub $this) {
        return $this.tombstoneBucket;
    }

    public static final void purgeFor(DataHub $this, int i) {
        $this.purgeScope(i);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
