/*
 * Growable list of primitive longs stored in LongArrayBase's elements array and size count. Only
 * the first size slots hold live values, and capacity grows by half again when needed. Inserts and
 * removals shift the tail in place within the same array.
 */
package unnamed;

import java.util.Arrays;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LongArrayList2 extends LongArrayBase {
    public LongArrayList2(int initialCapacity) {
        super(initialCapacity, null);
    }

    // Default-argument constructor: bit 0 of mask selects the default capacity of 16.
    public LongArrayList2(int initialCapacity, int mask, DefaultConstructorMarker marker) {
        // For example, with mask 1 the capacity is 16 whatever initialCapacity says; with mask 0
        // initialCapacity is used.
        this((mask & 1) != 0 ? 16 : initialCapacity);
    }

    public final boolean add(long value) {
        // Growth happens before the write, so dst always has a free slot at index size.
        ensureCapacity(size + 1);
        long[] dst = elements;
        int i = size;
        dst[i] = value;
        size = i + 1;
        return true;
    }

    public final boolean addAll(int index, long[] values) {
        values.getClass();
        // index may equal size, which appends at the end.
        if (index < 0 || index > size) {
            Preconditions3.throwIndexOutOfBounds("");
        }
        // An empty array leaves the list untouched and reports false.
        if (values.length == 0) {
            return false;
        }
        ensureCapacity(size + values.length);
        long[] dst = elements;
        if (index != size) {
            // Moves the tail up to open a gap: with size 5, index 2 and 3 values, slots 2 to 4
            // move to 5 to 7.
            ArrayFills.copyInto(dst, dst, values.length + index, index, size);
        }

        ArrayFills.copyIntoWithDefaults(values, dst, index, 0, 0, 12, null);
        size += values.length;
        return true;
    }

    public final void clear() {
        // Old values stay in the array but lie beyond size, so they are no longer part of the
        // list.
        size = 0;
    }

    public final void ensureCapacity(int newSize) {
        long[] old = elements;
        if (old.length < newSize) {
            // Grows to the larger of the request and 1.5 times the old capacity: from 16, a
            // request for 17 grows to 24. For a capacity of 0 or 1, the request wins.
            elements = Arrays.copyOf(old, Math.max(newSize, old.length * 3 / 2));
        }
    }

    public final long removeAt(int index) {
        if (index < 0 || index >= size) {
            Preconditions3.throwIndexOutOfBounds("Index must be between 0 and size");
        }

        long[] array = elements;
        long value = array[index];
        if (index != size - 1) {
            // Shifts everything after index left by one; removing the last element needs no shift.
            ArrayFills.copyInto(array, array, index, index + 1, size);
        }
        size--;

        return value;
    }

    /**
     * Removes the half-open range from fromIndex up to but not including toIndex. Equal indexes
     * remove nothing.
     */
    public final void removeRange(int fromIndex, int toIndex) {
        if (fromIndex < 0 || fromIndex > size || toIndex < 0 || toIndex > size) {
            Preconditions3.throwIndexOutOfBounds("Index must be between 0 and size");
        }
        if (toIndex < fromIndex) {
            Preconditions3.throwIllegalArgument("The end index must be < start index");
        }
        if (toIndex != fromIndex) {
            if (toIndex < size) {
                long[] array = elements;
                // With size 6, removing 1 to 3 moves slots 3 to 5 down to 1 to 3, leaving size 4.
                ArrayFills.copyInto(array, array, fromIndex, toIndex, size);
            }
            size -= toIndex - fromIndex;
        }
    }
}
