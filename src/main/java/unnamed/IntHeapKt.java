/*
 * Keeps a max-heap of ints inside an IntVector using the usual array layout, where the children of
 * slot i sit at 2i+1 and 2i+2. heapPush appends a value and sifts it up. heapPop takes the root,
 * then moves the last element to the root and sifts it down, repeating until the root no longer
 * equals the old maximum. The remaining helpers create or wrap the vector and report its size.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class IntHeapKt {
    public static IntVector asHeap(IntVector heap) {
        return heap;
    }

    /**
     * When bit 0 of mask is set, a fresh IntVector replaces whatever heap argument was passed.
     */
    public static IntVector createHeap$default(IntVector heap, int mask, DefaultConstructorMarker marker) {
        if ((mask & 1) != 0) {
            heap = new IntVector(0, 1, null);
        }
        return asHeap(heap);
    }

    public static final boolean isNotEmpty(IntVector heap) {
        return heap.count != 0;
    }

    public static final int sizeOf(IntVector heap) {
        return heap.size();
    }

    /**
     * Only the root and the last slot are checked for an equal value, so a duplicate sitting
     * elsewhere is still added.
     */
    public static final void heapPush(IntVector heap, int value) {
        // Skip values already at either end
        if (heap.count != 0 && (heap.get(0) == value || heap.get(heap.count - 1) == value)) {
            return;
        }
        int index = heap.count;
        heap.add(value);
        while (index > 0) {
            // (index + 1) >>> 1 minus one is the parent slot: index 4 gives 5 >>> 1 = 2, then 1.
            // Smaller parents move down into the hole until the value meets a parent at least as
            // big.
            int parent = (index + 1) >>> 1;
            parent--;
            int parentValue = heap.get(parent);
            if (value <= parentValue) {
                break;
            }
            heap.set(index, parentValue);
            index = parent;
        }
        heap.set(index, value);
    }

    /**
     * Expects a non-empty heap, since slot 0 is read first. Example: [9, 9, 5] returns 9 and
     * leaves [5], because both copies of 9 are removed.
     */
    public static final int heapPop(IntVector heap) {
        int size = heap.count;
        int top = heap.get(0);
        // Remove every copy of the maximum, sifting down after each removal
        while (heap.count != 0 && heap.get(0) == top) {
            heap.set(0, heap.last());
            heap.removeAt(heap.count - 1);
            int newSize = heap.count;
            // Only slots below half have a left child, so the loop stops at leaves. The right
            // child is chosen only when it is strictly greater than the left, and the moved
            // element keeps swapping down while that child exceeds it.
            int half = newSize >>> 1;
            int index = 0;
            while (index < half) {
                int current = heap.get(index);
                int right = (index + 1) * 2;
                int left = right - 1;
                int leftValue = heap.get(left);
                if (right < newSize) {
                    int rightValue = heap.get(right);
                    if (rightValue > leftValue) {
                        if (rightValue > current) {
                            heap.set(index, rightValue);
                            heap.set(right, current);
                            index = right;
                            continue;
                        }
                        break;
                    }
                }
                if (leftValue <= current) {
                    break;
                }
                heap.set(index, leftValue);
                heap.set(left, current);
                index = left;
            }
        }
        return top;
    }
}
