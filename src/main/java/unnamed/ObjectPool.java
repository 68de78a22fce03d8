/*
 * A fixed-capacity stack of reusable objects. release pushes an object unless the pool is full or
 * already holds it, and acquire pops the most recently released object, or returns null when the
 * pool is empty. Membership is checked by identity.
 */
package unnamed;

import kotlin.KotlinNothingValueException;

public class ObjectPool implements Pool {
    public final Object[] pool;
    public int size;

    public ObjectPool(int maxSize) {
        int arraySize;
        // A size of zero or less fails through FailureUtils.fail; the throw ends construction if
        // that call returns.
        if (maxSize > 0) {
            arraySize = maxSize;
        } else {
            FailureUtils.fail("The max pool size must be > 0");
            throw new KotlinNothingValueException();
        }

        pool = new Object[arraySize];
    }

    @Override
    public boolean release(Object instance) {
        // A full pool rejects the object. With maxSize 2 holding two objects, releasing a third
        // returns false.
        if (!isInPool(instance) && size < pool.length) {
            final int currentSize = size;
            pool[currentSize] = instance;
            size = currentSize + 1;

            return true;
        }

        // Releasing the same instance twice is reported as an illegal state.
        if (isInPool(instance)) {
            StateErrorWithMessage.throwIllegalState("Already in the pool!");
        }

        return false;
    }

    @Override
    public Object acquire() {
        final int localSize = size;
        if (localSize > 0) {
            int newSize = localSize - 1;
            Object obj = pool[newSize];

            // The slot is cleared so the pool keeps no reference to an object it handed out.
            pool[newSize] = null;
            size = size - 1;

            return obj;
        }
        return null;
    }

    /**
     * Scans only the first size slots and compares with ==, not equals.
     */
    public final boolean isInPool(Object obj) {
        int loc = size;
        for (int i = 0; i < loc; i++) {
            if (pool[i] == obj) {
                return true;
            }
        }

        return false;
    }
}
