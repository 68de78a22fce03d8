package ai.belmetor.library.util;

import java.io.Serializable;
import kotlin.Lazy;
import kotlin.jvm.functions.Function0;


/**
 * A lazy initializer that is synchronized on either itself or the provided lock.
 *
 * The same instance of the caching record is used for all threads. Instances of this class are
 * serializable.
 *
 */
public final class SynchronizedLazy implements Lazy, Serializable {
    private Function0 initializer;
    private volatile Object cachedValue;
    private final Object lock;

    public SynchronizedLazy(final Function0 initializer, final Object lock) {
        this.initializer = initializer;
        this.cachedValue = UninitializedMarker.VALUE;
        // A shared lock lets several lazies serialize their initialization together.
        this.lock = lock == null ? this : lock;
    }

    @Override
    public Object getValue() {
        Object value = this.cachedValue;
        // Lock-free volatile read once a non-null value is cached.
        if (value != null && value != UninitializedMarker.VALUE) {
            return value;
        }
        Object result;
        synchronized (this.lock) {
            result = this.cachedValue;
            // Re-checked under the lock so concurrent callers run the initializer once.
            if (result == null || result == UninitializedMarker.VALUE) {
                Function0 producer = this.initializer;
                result = producer.invoke();
                this.cachedValue = result;
                if (result != null) {
                    // A null result is stored and counts as initialized, but the initializer is
                    // kept and runs again on each later call.
                    this.initializer = null;
                }
            }
        }

        return result;
    }

    @Override
    public boolean isInitialized() {
        return this.cachedValue != UninitializedMarker.VALUE;
    }

    @Override
    public String toString() {
        return this.isInitialized() ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }

}
