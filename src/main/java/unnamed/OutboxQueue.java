package unnamed;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;

/**
 * Durable, fence-aware queue of outbound envelopes.
 */
public final class OutboxQueue implements Outbox {
    public static final Companion COMPANION = new Companion(null);

    public final EnvelopeStore storage;
    public final LogSink2 logger;
    public final Diagnostics3 tracer;
    public final Clock2 clock;
    public final int outboxCap;

    /**
     * Heap keyed by envelope key, guarded by lock; firstEntry() is the smallest key. notEmpty is
     * signalled on every insertion.
     */
    public final TreeMap<String, OutboxRecord> entries = new TreeMap<>();
    public final ReentrantLock lock = new ReentrantLock();
    public final Condition notEmpty = lock.newCondition();

    @Override
    public List listKeys() {
        return storage.listKeys();
    }

    @Override
    public EnvelopeBody readBody(String key) throws IOException {
        return storage.readBody(key);
    }

    /**
     * Replaces any record with the same key and writes nothing to storage; signal wakes a single
     * waiting taker.
     */
    @Override
    public void offer(EnvelopeMetadata envelope) {
        lock.lock();
        try {
            entries.put(envelope.getId().getKey(), toRecord(envelope));
            notEmpty.signal();
        } finally {
            lock.unlock();
        }
    }

    /**
     * The heap entry is dropped under the lock, the stored envelope after releasing it. An absent
     * key is a no-op for the heap.
     */
    @Override
    public void remove(String key) {
        lock.lock();
        try {
            entries.remove(key);
        } finally {
            lock.unlock();
        }
        storage.remove(key);
    }

    /**
     * Durably enqueues a fully built envelope: persist, then offer. Entries over [outboxCap]
     * are evicted.
     *
     * @throws IOException serialization failed, or the store failed the write
     * @throws org.json.JSONException the envelope produced invalid JSON
     */
    @Override
    public void enqueue(@NonNull Envelope envelope) throws IOException, JSONException, WrappedException, EmptyDrainException {
        final TraceSection section = tracer.begin("phx-transport-enqueue");
        try {
            // This single clock reading is what the new entry's key is derived from.
            final long now = clock.now();
            envelope.getDependents();
            insert(envelope, now);
        } finally {
            section.end();
        }
    }

    public OutboxQueue(
            @NonNull EnvelopeStore storage,
            @NonNull LogSink2 logger,
            @NonNull Diagnostics3 tracer,
            @NonNull Clock2 clock,
            int outboxCap
    ) {
        this.storage = storage;
        this.logger = logger;
        this.tracer = tracer;
        this.clock = clock;
        this.outboxCap = outboxCap;
    }

    /**
     * Static bridge used by ReadyEntryPredicate.
     */
    public static final boolean isDueFor(OutboxQueue queue, OutboxRecord record, long now) {
        return queue.isDue(record, now);
    }

    public static final boolean isUnblockedFor(OutboxQueue queue, OutboxRecord record, Set blocked) {
        return queue.isUnblocked(record, blocked);
    }

    /**
     * Rebuilds the in-memory queue from `storage`: drops unreadable envelopes and orphaned
     * PENDING_PRIMARY envelopes, then restores every remaining envelope that is not
     * PENDING_PRIMARY.
     */
    @Override
    public void recover() {
        final TraceSection section = tracer.begin("phx-transport-recover");
        try {
            final Iterable<String> keys = storage.listKeys();
            final List<Object> loaded = new ArrayList<>();
            for (Object itemObj : keys) {
                final String key = (String) itemObj;
                Object item;
                try {
                    // An unreadable envelope is deleted from the store, logged and counted, and
                    // recovery carries on with the remaining keys.
                    item = TuplesKt.to(key, storage.read(key));
                } catch (IOException error) {
                    storage.remove(key);
                    Log2.warn(logger, "LCQ-Core", "transport", "recover: dropping unreadable envelope " + key, error);
                    Diagnostics3.MetricsTracerFactory.record(tracer, "transport_quarantine_recover", 0, 2, null);
                    ErrorReporter2.report(tracer, error, "transport", "recover", 1);
                    item = null;
                }
                if (item != null) {
                    loaded.add(item);
                }
            }
            final Collection<String> ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(loaded, 10));
            for (Object item : loaded) {
                ids.add((String) ((qj5) item).e());
            }
            final Set<String> liveIds = uj0.N0(ids);
            // Orphans: root envelopes still PENDING_PRIMARY whose parent key is not among the
            // loaded envelopes; they are purged from the store.
            final List<Object> orphans = new ArrayList<>();
            for (Object item : loaded) {
                final EnvelopeMetadata envelope = (EnvelopeMetadata) ((qj5) item).d();
                if (envelope.getStatus() == EnvelopeState.PENDING_PRIMARY
                        && envelope.getId().isRoot()
                        && !liveIds.contains(envelope.getId().getParent().getKey())) {
                    orphans.add(item);
                }
            }
            final Collection<String> orphanIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(orphans, 10));
            for (Object item : orphans) {
                orphanIds.add((String) ((qj5) item).e());
            }
            final Set<String> orphanKeys = uj0.N0(orphanIds);
            for (Object keyObj : orphanKeys) {
                final String key = (String) keyObj;
                storage.remove(key);
            }
            // Existing heap entries are not cleared first; a recovered key overwrites the record
            // with the same key.
            lock.lock();
            try {
                final List<Object> alive = new ArrayList<>();
                for (Object item : loaded) {
                    if (!orphanKeys.contains((String) ((qj5) item).c())) {
                        alive.add(item);
                    }
                }
                final List<Object> restorable = new ArrayList<>();
                for (Object item : alive) {
                    // PENDING_PRIMARY envelopes that survive the orphan purge stay in the store
                    // but are not queued.
                    if (((EnvelopeMetadata) ((qj5) item).d()).getStatus() != EnvelopeState.PENDING_PRIMARY) {
                        restorable.add(item);
                    }
                }
                for (Object itemObj : restorable) {
                    final qj5 item = (qj5) itemObj;
                    final String key = (String) item.c();
                    final EnvelopeMetadata envelope = (EnvelopeMetadata) item.d();
                    entries.put(key, toRecord(envelope));
                }
                if (!entries.isEmpty()) {
                    // signalAll, because several takers may be waiting and more than one entry may
                    // have been restored.
                    notEmpty.signalAll();
                }
            } finally {
                lock.unlock();
            }
        } finally {
            section.end();
        }
    }

    @Override
    public EnvelopeMetadata update(String key, Function1 update, Function1 onUpdated) {
        return storage.update(key, update, onUpdated);
    }

    /**
     * Blocks until an entry is due and not fence-blocked, then removes and returns it. The first
     * entry is preferred; otherwise the ready entry first in send-time order is served. The
     * [lock] is released on every exit path.
     *
     * @throws InterruptedException the taking thread was interrupted
     */
    @Override
    @NonNull
    public OutboxRecord take() throws InterruptedException {
        lock.lock();
        try {
            while (true) {
                // Rechecked in a loop so spurious wakeups and entries taken by another thread send
                // the caller back to waiting.
                while (entries.isEmpty()) {
                    notEmpty.await();
                }
                final long now = ClockMath.nowMillis(clock);
                // Recomputed on every pass, because the heap may have changed while waiting.
                final Set<String> blocked = blockedKeys();
                final Map.Entry<String, OutboxRecord> head = entries.firstEntry();
                final OutboxRecord headRecord = head.getValue();
                if (isDue(headRecord, now) && isUnblocked(headRecord, blocked)) {
                    entries.remove(headRecord.getKey());
                    return headRecord;
                }
                // The head is not due or is fence-blocked; serve the first ready entry instead.
                final Collection<OutboxRecord> valuesCollection = entries.values();
                // The head is excluded, since it has just failed the check. Every candidate is
                // judged against the same now and blocked snapshot.
                final Sequence filtered = y97.u(uj0.S(valuesCollection),
                        new ReadyEntryPredicate(headRecord, this, now, blocked));
                final SendTimeOrder primary = new SendTimeOrder();
                // Candidates are ordered by send time, ties by key descending; next is null when
                // no candidate passed the filter.
                final OutboxRecord next = (OutboxRecord) y97.G(filtered,
                        new ExpiryTieBreakOrder(primary));
                if (next != null) {
                    entries.remove(next.getKey());
                    return next;
                }
                // Nothing is ready: wait out the earliest in-window expiry, else for a signal.
                final Collection<OutboxRecord> values = entries.values();
                // Only retryAfter values strictly later than now are considered; entries without a
                // backoff are never waited on.
                final Long expiry = (Long) y97.H(y97.u(y97.F(uj0.S(values), ExpiryExtractor.INSTANCE),
                        new ExpiryAfterPredicate(now)));
                if (expiry != null) {
                    // expiry > now, so the wait is positive. For example, now 1000 and expiry 1250
                    // waits up to 250 ms. An offer during the wait ends it early.
                    notEmpty.awaitNanos(TimeUnit.MILLISECONDS.toNanos(expiry - now));
                } else {
                    notEmpty.await();
                }
            }
        } finally {
            // Also runs when await throws InterruptedException, so the lock is never left held.
            lock.unlock();
        }
    }

    /**
     * Empties the live outbox heap without touching the backing store.
     */
    @Override
    public void clear() {
        lock.lock();
        try {
            // The store is untouched, so a later recover() brings these envelopes back.
            entries.clear();
        } finally {
            lock.unlock();
        }
    }

    /** A key for an entry created at `createdAt`. */
    @NonNull
    public final Destination newKey(long createdAt) {
        return Destination.FACTORY.forTime(createdAt);
    }

    public final void insert(@NonNull Envelope envelope, long now) throws IOException, JSONException, WrappedException, EmptyDrainException {
        final Destination outboxId = newKey(now);
        final EnvelopeMetadata context = EnvelopeMetadata.Companion.createWithDefaults(
                EnvelopeMetadata.companion,
                EnvelopeState.QUEUED,
                envelope.getType(),
                outboxId,
                0,
                envelope.getPriority(),
                0,
                0,
                envelope.getFence(),
                96,
                null
        );
        // Persist first, then offer; a storage failure propagates.
        storage.write(
                outboxId.getKey(),
                context,
                envelope.getContext(),
                envelope.getIdempotencyKey(),
                envelope.getWriter()
        );
        // Eviction runs under the lock, so the overflow check cannot race a concurrent insert.
        List<String> evicted;
        lock.lock();
        try {
            // The new entry can itself be chosen as an eviction victim if it sorts first.
            entries.put(outboxId.getKey(), toRecord(context));
            notEmpty.signal();
            evicted = evictOverflow();
        } finally {
            lock.unlock();
        }
        // Store deletions run outside the lock, so store I/O does not block takers.
        dropEvicted(evicted);
    }

    /** Drops the stored envelopes of evicted entries and of stored entries whose parent was evicted. */
    public final void dropEvicted(@NonNull List<String> evicted) {
        // Skips listing the whole store when nothing was evicted.
        if (evicted.isEmpty()) {
            return;
        }
        final Set<String> evictedSet = uj0.G0(evicted);
        final Iterable<String> keys = storage.listKeys();
        final Collection<String> children = new ArrayList<>();
        for (String element : keys) {
            // Keys that do not parse as a Destination are skipped.
            final Destination id = Destination.FACTORY.parse(element);
            if (id != null && id.isRoot() && evictedSet.contains(id.getParent().getKey())) {
                children.add(element);
            }
        }
        final List<String> removable = uj0.s0(evicted, children);
        for (Object obj : removable) {
            final String key = (String) obj;
            storage.remove(key);
        }
    }

    /** Whether the entry's `retryAfter` backoff has elapsed by [now]. */
    public final boolean isDue(@NonNull OutboxRecord record, long now) {
        // No backoff means due at once; a retryAfter equal to now already counts as due.
        return record.getRetryAfter() == null || record.getRetryAfter() <= now;
    }

    /** Whether the entry may be offered: no fence, a non-master fence, or a fence id that is not blocked. */
    public final boolean isUnblocked(@NonNull OutboxRecord record, @NonNull Set<String> blocked) {
        final Fence fence = record.getFence();
        if (fence == null) {
            return true;
        }
        // A master fence is held back only while some entry in the heap carries a non-master fence
        // with the same id.
        return !fence.getIsMaster() || !blocked.contains(fence.getId());
    }

    /** Builds the queue record for an envelope. */
    @NonNull
    public final OutboxRecord toRecord(@NonNull EnvelopeMetadata envelope) {
        return new OutboxRecord(
                envelope.getId().getKey(),
                envelope.getType(),
                envelope.getPriority(),
                envelope.getRetryAfter(),
                envelope.getFence()
        );
    }

    /** The fence ids held by entries whose fence is not a master — the blocked set. */
    @NonNull
    public final Set<String> blockedKeys() {
        // Rebuilt from the whole heap on every call, so the cost is linear in the number of
        // entries.
        final Set<String> blocked = new HashSet<>();
        final Collection<OutboxRecord> list = entries.values();
        for (OutboxRecord rec : list) {
            final Fence fence = rec.getFence();
            if (fence == null || fence.getIsMaster()) {
                continue;
            }
            blocked.add(fence.getId());
        }
        return blocked;
    }

    /**
     * Evicts entries until the live heap is within [outboxCap], returning the evicted keys so the
     * caller purges their store files after releasing the lock.
     */
    @NonNull
    public final List<String> evictOverflow() {
        final List<String> evicted = new ArrayList<>();
        // Called with the lock held. For example, with a cap of 3 and 5 entries, two victims are
        // removed.
        while (entries.size() > outboxCap) {
            final OutboxRecord victim = selectEvictionVictim();
            entries.remove(victim.getKey());
            evicted.add(victim.getKey());
            Log2.info(logger, "LCQ-Core", "transport", "evicting " + victim.getKey() + " (" + victim.getEnvelope().getKind() + "); over outbox cap " + outboxCap);
            Diagnostics3.MetricsTracerFactory.record(tracer, "transport_outbox_evict", 0, 2, null);
        }
        return evicted;
    }

    /**
     * The eviction victim: the first non-blocked entry in send-time order, ties broken by key.
     */
    @NonNull
    public final OutboxRecord selectEvictionVictim() {
        // Blocked entries are never eviction candidates.
        final Set<String> blocked = blockedKeys();
        final Collection<OutboxRecord> valuesCollection = entries.values();
        final Collection<OutboxRecord> candidates = new ArrayList<>();
        for (OutboxRecord element : valuesCollection) {
            if (isUnblocked(element, blocked)) {
                candidates.add(element);
            }
        }
        final EvictionOrder primary = new EvictionOrder();
        return (OutboxRecord) uj0.p0(candidates, new EvictionTieBreakOrder(primary));
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
