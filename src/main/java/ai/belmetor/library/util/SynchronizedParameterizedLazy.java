package ai.belmetor.library.util;

import java.io.Serializable;
import kotlin.jvm.functions.Function1;


/**
 * Implementation of parameterized lazy initializer that is synchronized on either itself or the
 * provided {@code lock}.
 */
final class SynchronizedParameterizedLazy implements ParameterizedLazy, Serializable {

    /**
     * Stores the lazy-initialized value once computed. Marked {@code volatile} to support safe,
     * non-blocking reads in the common case.
     */
    private volatile Object cachedValue;

    /**
     * The function used to compute the value from the parameter passed to {@link #get(Object)}.
     * Set to {@code null} after a non-null value is computed.
     */
    private Function1 initializer;

    /**
     * Object used as the synchronization lock. If not provided, the current instance is used.
     */
    private final Object lock;

    public SynchronizedParameterizedLazy(final Function1 initializer, final Object lock) {
        this.initializer = initializer;
        this.cachedValue = UninitializedMarker.VALUE;
        this.lock = lock == null ? this : lock;
    }

    /**
     * Only the call that computes the value uses param; once a non-null value is cached, later
     * params are ignored and the first result returned.
     */
    @Override
    public Object get(final Object param) {
        Object value = this.cachedValue;
        if (value != null && value != UninitializedMarker.VALUE) {
            return value;
        }
        Object result;
        synchronized (this.lock) {
            result = this.cachedValue;
            if (result == null || result == UninitializedMarker.VALUE) {
                Function1 function = this.initializer;
                // Runs under the lock, so concurrent callers see one computation; a null result
                // means the next call computes again with its own param.
                result = function.invoke(param);
                this.cachedValue = result;
                if (result != null) {
                    // Dropping the function releases whatever it captured.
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
        // Reads the field directly, so unlike SynchronizedLazy it never triggers a computation.
        return this.isInitialized() ? String.valueOf(this.cachedValue) : "Parameterized Lazy value not initialized yet.";
    }
}
