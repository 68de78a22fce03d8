/*
 * A growable ring buffer of primitive longs. Its capacity is always a power of two, so indices
 * wrap with a bitmask instead of a modulo. Values are added at the tail and read or removed at the
 * head. When the buffer is full, the array doubles and is unrolled so that head is 0. Reading or
 * removing from an empty deque calls IllegalStateHandler.raise().
 */
package unnamed;

import com.google.common.base.Preconditions;

public final class LongArrayDeque {
   public int head;
   public int tail;
   public int size;
   public long[] elements;
   public int mask;

   public LongArrayDeque() {
      this(16);
   }

   public LongArrayDeque(int capacity) {
      boolean valid;
      // The upper bound of 2^30 keeps the rounded-up capacity representable as a positive int.
      if (capacity >= 0 && capacity <= 1073741824) {
         valid = true;
      } else {
         valid = false;
      }

      Preconditions.checkArgument(valid);
      int rounded = capacity;
      // Zero becomes 1 because its bit count is 0, and rounding it would use highestOneBit(-1).
      if (capacity == 0) {
         rounded = 1;
      }

      // Round up to a power of two so that the mask can wrap indices.
      if (Integer.bitCount(rounded) != 1) {
         capacity = Integer.highestOneBit(rounded - 1);
         rounded = capacity << 1;
      }

      this.head = 0;
      // A tail of -1 makes the first addLast land at index 0, because (-1 + 1) & mask is 0.
      this.tail = -1;
      this.size = 0;
      this.elements = new long[rounded];
      this.mask = this.elements.length - 1;
   }

   public void addLast(long value) {
      if (this.size == this.elements.length) {
         this.grow();
      }

      // Precedence gives (tail + 1) & mask. With 16 slots, tail 15 wraps to 0.
      this.tail = this.tail + 1 & this.mask;
      this.elements[this.tail] = value;
      ++this.size;
   }

   public long removeFirst() {
      if (this.size == 0) {
         IllegalStateHandler.raise();
         return 0L;
      } else {
         long[] values = this.elements;
         int first = this.head;
         long value = values[first];
         // Evaluated as (first + 1) & mask, so the head wraps just as the tail does.
         this.head = this.mask & first + 1;
         --this.size;
         return value;
      }
   }

   public long peekFirst() {
      if (this.size == 0) {
         IllegalStateHandler.raise();
         return 0L;
      } else {
         return this.elements[this.head];
      }
   }

   public boolean isEmpty() {
      return this.size == 0;
   }

   public void clear() {
      // Only the indices are reset. The array keeps its size and old values, which are unreachable
      // until overwritten.
      this.head = 0;
      this.tail = -1;
      this.size = 0;
   }

   /**
    * Called only when size equals the length, so the slots from head to the end, then from 0 to
    * head - 1, hold every element in order. For example, with length 4 and head 3, one value is
    * copied from index 3, then three from 0 to 2, and tail becomes 3.
    */
   public final void grow() {
      long[] oldElements = this.elements;
      int newCapacity = oldElements.length << 1;
      // Doubling 2^30 overflows to a negative int, which leads to StateErrors.failState() instead
      // of an allocation.
      if (newCapacity >= 0) {
         long[] newElements = new long[newCapacity];
         int length = oldElements.length;
         int first = this.head;
         int headCount = length - first;
         System.arraycopy(oldElements, first, newElements, 0, headCount);
         // this.elements still refers to the old array here, because it is replaced only after
         // both copies.
         System.arraycopy(this.elements, 0, newElements, headCount, first);
         this.head = 0;
         this.tail = this.size - 1;
         this.elements = newElements;
         this.mask = newElements.length - 1;
         return;
      }

      StateErrors.failState();
   }
}
