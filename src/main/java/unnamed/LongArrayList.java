/*
 * Collects long values in a growable t15 buffer. The constructor copies an optional initial array
 * into the buffer, or starts an empty one when the array is null. add appends one value. toArray
 * copies out the first list.b entries of list.a.
 */
package unnamed;

import java.util.Arrays;

public final class LongArrayList {

    public final t15 buffer;

    public LongArrayList(long[] init) {
        t15 list;
        if (init != null) {
            // The caller's array is copied first, so later writes to it cannot reach the buffer.
            long[] array = Arrays.copyOf(init, init.length);
            list = new t15(array.length);
            list.e(list.b, array);
        } else {
            list = new t15(0, 1, null);
        }
        this.buffer = list;
    }

    public final void add(long element) {
        buffer.d(element);
    }

    /** Returns a copy of the elements, or null when there are none. */
    public final long[] toArray() {
        h94 list = this.buffer;
        int size = list.b;
        // An empty buffer gives null rather than a zero-length array, so callers must check for
        // null.
        if (size == 0) {
            return null;
        }
        long[] result = new long[size];
        long[] content = list.a;
        for (int i = 0; i < size; i++) {
            result[i] = content[i];
        }
        return result;
    }
}
