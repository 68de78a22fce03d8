/*
 * Object pool that runs acquire and release under one lock object per instance, so concurrent
 * callers never run the base methods at the same time.
 */
package unnamed;

public class SynchronizedPool extends ObjectPool {

    public final Object lock = new Object();

    public SynchronizedPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @Override
    public boolean release(Object element) {
        boolean release;
        synchronized (this.lock) {
            release = super.release(element);
        }
        return release;
    }

    @Override
    public Object acquire() {
        Object object;
        synchronized (lock) {
            object = super.acquire();
        }
        return object;
    }
}
