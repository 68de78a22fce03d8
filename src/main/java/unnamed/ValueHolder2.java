/*
 * get returns the held object and getType its runtime class; release frees nothing.
 */
package unnamed;

/**
 * Resource wrapping a single non-null value; reports size 1.
 */
public abstract class ValueHolder2 implements DecodedResource {
    public final Object value;

    public ValueHolder2(Object value) {
        // Rejecting null here lets getType call value.getClass() without a check.
        this.value = Preconditions.checkNotNull(value);
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public void release() {
    }

    @Override
    public Class getType() {
        return value.getClass();
    }

    @Override
    public final Object get() {
        return value;
    }
}
