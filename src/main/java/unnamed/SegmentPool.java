/*
 * Recycles byte segments through a fixed set of lock-free pools, each a singly linked stack
 * threaded through Segment.prev. A thread picks its pool by masking its thread id. take and
 * recycle briefly swap the pool head with EMPTY_SEGMENT as a busy marker. A thread that finds the
 * marker allocates a fresh segment or drops the recycled one instead of waiting.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class SegmentPool {

    public static final SegmentPool INSTANCE = new SegmentPool();

    // Maximum number of bytes kept in one pool.
    public static final int SEGMENT_SIZE = 65536;

    public static final Segment EMPTY_SEGMENT;

    public static final int POOL_COUNT;

    public static final AtomicReference[] SEGMENT_POOLS;

    static {
        Segment segment;
        segment = new Segment(new byte[0], 0, 0, false, false);

        EMPTY_SEGMENT = segment;

        // POOL_COUNT is the largest power of two not above twice the processor count minus one, so
        // masking with POOL_COUNT-1 gives a valid index; with 4 processors, 7 yields 4 pools.
        int highestOneBit = Integer.highestOneBit(((Runtime.getRuntime().availableProcessors() * 2) - 1));
        POOL_COUNT = highestOneBit;
        AtomicReference[] atomicReferenceArr = new AtomicReference[highestOneBit];

        for (int i = 0; i < highestOneBit; i++) {
            atomicReferenceArr[i] = new AtomicReference();
        }

        SEGMENT_POOLS = atomicReferenceArr;
    }

    public static final void recycle(Segment segment) {
        Segment andSet;
        // Only segments detached from any list may be recycled.
        if (segment.prev != null || segment.next != null) {
            RequirementErrors.fail("Failed requirement.");
            return;
        }
        // Shared segments are never pooled.
        if (!segment.shared) {
            SegmentPool segmentPool = INSTANCE;
            AtomicReference poolForCurrentThread = segmentPool.getPoolForCurrentThread();
            andSet = (Segment) poolForCurrentThread.getAndSet(EMPTY_SEGMENT);
            if (andSet != EMPTY_SEGMENT) {
                // The head's limit holds the pool's running byte total, not a data bound:
                // recycling onto a pool holding 8192 gives the new head a limit of 16384, and a
                // full pool keeps its head and drops the segment.
                int i = andSet != null ? andSet.limit : 0;
                if (i >= SEGMENT_SIZE) {
                    poolForCurrentThread.set(andSet);
                    return;
                }
                segment.prev = andSet;
                segment.pos = 0;
                segment.limit = i + 8192;
                poolForCurrentThread.set(segment);
            }
        }
    }

    public static final Segment take() {
        SegmentPool segmentPool = INSTANCE;
        AtomicReference poolForCurrentThread = segmentPool.getPoolForCurrentThread();
        Segment segment = (Segment) poolForCurrentThread.getAndSet(EMPTY_SEGMENT);
        if (segment == EMPTY_SEGMENT) {
            return new Segment();
        }
        // A null head means an empty pool; the null is put back and a new segment is allocated.
        if (segment == null) {
            poolForCurrentThread.set(null);
            return new Segment();
        }
        poolForCurrentThread.set(segment.prev);
        segment.prev = null;
        // Clearing limit removes the byte-total bookkeeping before the segment is handed out.
        segment.limit = 0;
        return segment;
    }

    public final AtomicReference getPoolForCurrentThread() {
        return SEGMENT_POOLS[(int) (Thread.currentThread().getId() & (POOL_COUNT - 1L))];
    }

}
