/*
 * Maps long keys to long values in open-addressed arrays with double hashing. A slot counts as
 * empty when its value equals EMPTY_KEY, so get on a missing key returns EMPTY_KEY. Once size
 * reaches three quarters of capacity, put grows the table before inserting. It steps through the
 * prime table, then uses twice the capacity plus one.
 */
package unnamed;

public class LongHashMap {
    public long[] keys;
    public long[] values;
    public static final int[] PRIME_CAPACITIES = new int[] {
            61,
            127,
            509,
            1021,
            2039,
            4093,
            8191,
            16381,
            32749,
            65521,
            131071,
            262139
    };
    public static long EMPTY_KEY = Long.MIN_VALUE;;
    public int sizeIndex = 0, size = 0;
    public int capacity;
    public int threshold;

    public LongHashMap() {
        capacity = PRIME_CAPACITIES[sizeIndex];
        threshold = capacity * 3 / 4;
        keys = new long[capacity];
        values = new long[capacity];
        // allocate replaces both arrays and fills values with EMPTY_KEY; otherwise every
        // zero-filled slot would look occupied.
        allocate(capacity);
    }

    public final int findSlot(long key) {
        int hashCode = hash(key);
        int offset = 0;
        while (values[hashCode] != EMPTY_KEY &&
                keys[hashCode] != key) {
            // The step is computed only at the first collision.
            if (offset == 0)
                offset = secondaryHash(key);
            hashCode = (hashCode + offset) % capacity;
        }
        return hashCode;
    }

    public synchronized long get(long key) {
        return values[findSlot(key)];
    }

    public final int hash(long key) {
        // Example: capacity 61 and key 1 give 15822 % 61 = 23. A negative key or a wrapped product
        // gives a negative remainder, which the next line moves into range.
        int hashCode = (int) ((key * 15821 + 1) % capacity);
        if (hashCode < 0)
            hashCode += capacity;
        return hashCode;
    }

    public final int secondaryHash(long key) {
        // For any key the step lies in 1..capacity-2, so probing always moves on; a
        // prime capacity lets it reach every slot. Example: capacity 61, key 100 gives 59 - 41 =
        // 18.
        return (capacity - 2) - (int) Math.floorMod(key, (long) (capacity - 2));
    }

    public final void allocate(int capacity) {
        keys = new long[capacity];
        values = new long[capacity];
        for (int i = 0; i < capacity; i++) {
            values[i] = EMPTY_KEY;
        }
        this.capacity = capacity;
        threshold = (int) (capacity * 0.75);
        size = 0;
    }

    public synchronized void put(long key, long value) {
        if (size >= threshold) {
            rehash();
        }
        int index = findSlot(key);
        // Overwriting an existing key leaves size unchanged.
        if (values[index] == EMPTY_KEY)
            size++;
        keys[index] = key;
        values[index] = value;
    }

    public final void rehash() {
        int oldCapacity = capacity;
        long[] oldKeys = keys;
        long[] oldValues = values;

        if (sizeIndex < PRIME_CAPACITIES.length-1) {
            capacity = PRIME_CAPACITIES[++sizeIndex];
        } else {
            capacity = oldCapacity * 2 + 1;
        }

        // allocate resets size to 0, and re-putting each old entry rebuilds it under the new
        // threshold.
        allocate(capacity);
        for (int i = 0; i < oldCapacity; i++) {
            long value = oldValues[i];
            if (value != EMPTY_KEY) {
                put(oldKeys[i], value);
            }
        }
    }
}
