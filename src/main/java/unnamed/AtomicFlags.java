package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AtomicFlags {

    /*
     * Tries to add {@code flags} to the {@code source} using atomic operations, but only if none
     * of them is already set.
     *
     * @param source      {@link AtomicInteger} to add flag to.
     * @param flagsToAdd {@link int} flags to add.
     * @return the new value with the added flags if none of them was set before, {@code 0} otherwise.
     */
    public static final int tryAddFlag(AtomicInteger source, int flagsToAdd) {
        int oldValue;
        int newValue;
        do {
            oldValue = source.get();
            if ((oldValue & flagsToAdd) != 0) {
                return 0;
            }
        } while (!source.compareAndSet(oldValue, newValue = oldValue | flagsToAdd));
        return newValue;
    }
}
