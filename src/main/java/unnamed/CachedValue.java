/*
 * Reads and writes use localValue when y48.a() equals x48.a(); in every other case they go through
 * the j48 held in store.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds one value per thread; the thread reported by {@code x48} uses a plain field.
 */
public final class CachedValue {

    public Object localValue;
    public final AtomicReference store = new AtomicReference<>(il7.a());
    public final Object lock = new Object();

    public final Object get() {
        long threadId = y48.a();
        if (threadId == x48.a()) {
            return this.localValue;
        }
        return ((j48) this.store.get()).b(threadId);
    }

    public final void set(Object value) {
        long threadId = y48.a();
        if (threadId == x48.a()) {
            this.localValue = value;
            return;
        }
        // Writers on the store path hold lock across the read, the d check and the replace, so two
        // concurrent writers cannot both start from the same j48 and lose one update; get reads
        // store without the lock.
        synchronized (this.lock) {
            j48 current = (j48) this.store.get();
            if (!current.d(threadId, value)) {
                this.store.set(current.c(threadId, value));
            }
        }
    }
}
