/*
 * A linked-list segment whose single atomic int holds two counts. Steps of 65536 add or remove
 * holders in the upper bits, and acquire adds 1 to the lower bits. The segment counts as removed
 * when the int equals getMaxSlots, meaning no holders and the lower count at the maximum, and it
 * is not the tail. acquire unlinks it at that point, and release reports when dropping a holder
 * makes it removed.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public abstract class ListSegment
extends LinkedListNode
implements CompletionMarker
{
    // Looked up by name through the field updater below.
    private volatile int cleanedAndPointers$volatile;
    public static final AtomicIntegerFieldUpdater pointersUpdater = AtomicIntegerFieldUpdater.newUpdater(ListSegment.class, "cleanedAndPointers$volatile");
    
    public final long id;

    public ListSegment(long l, ListSegment pSegment, int n)
    {
        super(pSegment);
        id = l;
        // Starts with n holders and a lower count of zero; for example n=2 gives 131072.
        cleanedAndPointers$volatile = n << 16;
    }

    public abstract int getMaxSlots();

    public final void acquire()
    {
        if (getPointersUpdater().incrementAndGet(this) == getMaxSlots())
        {
            remove();
        }
    }

    public final boolean tryAcquire()
    {
        AtomicIntegerFieldUpdater atomicintegerfieldupdater = getPointersUpdater();
        int i;
        do
        {
            i = atomicintegerfieldupdater.get(this);
            // A segment that already counts as removed cannot gain a holder, so it is never
            // revived; the tail is exempt from this check.
            if (i == getMaxSlots() && !isTail())
            {
                return false;
            }
        }
        while (!atomicintegerfieldupdater.compareAndSet(this, i, i + 65536));
        return true;
    }

    public final boolean release()
    {
        return getPointersUpdater().addAndGet(this, -65536) == getMaxSlots() && !isTail();
    }

    @Override
    public boolean isRemoved()
    {
        return getPointersUpdater().get(this) == getMaxSlots() && !isTail();
    }
    
    public static final AtomicIntegerFieldUpdater getPointersUpdater()
    {
        return pointersUpdater;
    }
    
    public abstract void onCancellation(int index, Throwable cause, ExecutionContext context);
    
}
