package ai.belmetor.library.util;

import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import kotlin.Lazy;
import kotlin.jvm.functions.Function0;


/**
 * A lazy initializer that is synchronized on either itself or the provided lock. Unlike {@link
 * SynchronizedLazy}, which keeps the cached value as long as the instance is alive, this class
 * stores the cached value in a {@link WeakReference} allowing it to be GC'ed if it's no longer in
 * use. When the weak reference returns {@code null} or it's not initialized yet, the initializer
 * function is called again.
 *
 * <p>This is useful when we want to keep a reference for a (potentially) heavy value as long as
 * possible.
 *
 * <p>The same instance of the caching record is used for all threads. Instances of this class are
 * serializable.
 */
public final class WeakSynchronizedLazy implements Lazy, Serializable {

    /** The function invoked to compute the value if it is not already cached or has been GC'ed. */
    private final Function0 initializer;

    /** Stores the value computed by {@link #initializer}. */
    private transient volatile WeakReference<Object> cachedRef;

    /** Object used as the synchronization lock. If not provided, the current instance is used. */
    private final Object lock;

    public WeakSynchronizedLazy(final Function0 initializer, final Object lock) {
        this.initializer = initializer;
        // The marker is strongly held by its static field, so this weak reference is not cleared
        // before the first computation.
        this.cachedRef = new WeakReference<>(UninitializedMarker.VALUE);
        this.lock = lock == null ? this : lock;
    }

    @Override
    public Object getValue() {
        Reference ref = this.cachedRef;
        Object value = ref != null ? ref.get() : null;
        if (value != null && value != UninitializedMarker.VALUE) {
            // Returning the local strong reference keeps the value alive while the caller holds
            // it.
            return value;
        }
        Object result = null;
        synchronized (this.lock) {
            Reference lockedRef = this.cachedRef;
            if (lockedRef != null) {
                result = lockedRef.get();
            }
            if (result == null || result == UninitializedMarker.VALUE) {
                // The initializer is kept for life because a collected value must be recomputed; a
                // null result is recomputed on every call.
                result = this.initializer.invoke();
                this.cachedRef = new WeakReference<>(result);
            }
        }

        return result;
    }

    @Override
    public boolean isInitialized() {
        Reference ref = this.cachedRef;
        Object value = ref != null ? ref.get() : null;
        // Once the value is collected the reference yields null, which this still counts as
        // initialized.
        return value != UninitializedMarker.VALUE;
    }

    @Override
    public String toString() {
        return this.isInitialized() ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }

}
