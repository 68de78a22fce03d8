package unnamed;

import java.util.Arrays;
import java.util.Random;

/** A permutation of {@code [0, length)}. */
public interface Permutation {

  /** Returns an instance that has {@code [start, end)} removed. {@code start <= end}. */
  Permutation removeRange(int start, int end);

  /**
   * Returns an instance that contains the indices from this instance, and additionally contains
   * {@code [start, start + count)}. The order is random. {@code count >= 0}.
   */
  Permutation insert(int start, int count);

  /**
   * Returns the last index of this permutation, or {@code -1} if empty. If non-empty then the return
   * value is non-negative.
   */
  int last();

  /**
   * Returns the first index of this permutation, or {@code -1} if empty. If non-empty then the
   * return value is non-negative.
   */
  int first();

  /**
   * Returns the previous index of {@code index}, or {@code -1} if there is none. If defined then
   * the return value is non-negative. {@code index >= 0} and {@code index < getLength()}.
   */
  int previous(int index);

  /**
   * Returns the next index of {@code index}, or {@code -1} if there is none. If defined then the
   * return value is non-negative. {@code index >= 0} and {@code index < getLength()}.
   */
  int next(int index);

  /** Returns the length of this permutation. A non-negative number. */
  int getLength();

  /** Returns an empty permutation that should have no correlation with this instance. */
  Permutation empty();

  /**
   * Returns an instance that only contains {@code [0, count)} in random order. {@code index} is not
   * used.
   */
  default Permutation createPrefix(int count, int index) {
    return empty().insert(0, count);
  }

  /**
   * Holds the order and its inverse so first, last, next and previous each take constant time.
   * Every change returns a new instance rather than mutating this one.
   */
  class RandomPermutation implements Permutation {
    public final int[] order;
    public final int[] inverse;
    public final Random random;

    /**
     * Returns a new instance where the order of {@code [0, maxIndex)} is randomly permuted.
     * {@code maxIndex >= 0}.
     */
    public RandomPermutation(int maxIndex, Random random) {
      this(randomPermutation(maxIndex, random), random);
    }

    public RandomPermutation(int maxIndex) {
      this(maxIndex, new Random());
    }

    /**
     * order must contain each value of [0, order.length) exactly once, or inverse is wrong. The
     * array is stored as given, not copied.
     */
    public RandomPermutation(int[] order, Random random) {
      this.order = order;
      this.random = random;
      inverse = new int[order.length];
      for (int i = 0; i < order.length; i++) {
        inverse[order[i]] = i;
      }
    }

    /**
     * Inside-out Fisher-Yates shuffle: step i puts i at a random slot j <= i and moves that slot's
     * old value to i. maxIndex 0 yields an empty array.
     */
    public static int[] randomPermutation(int maxIndex, Random random) {
      int[] order = new int[maxIndex];
      for (int i = 0; i < maxIndex; i++) {
        int j = random.nextInt(i + 1);
        order[i] = order[j];
        order[j] = i;
      }
      return order;
    }

    @Override
    public Permutation removeRange(int start, int end) {
      // Values below start keep their value and values at or above end drop by count. For example,
      // order [3,0,4,1,2] with range [1,3) becomes [1,0,2].
      int count = end - start;
      int[] order = new int[this.order.length - count];
      int numbersRemovedBefore = 0;
      for (int i = 0; i < this.order.length; i++) {
        int number = this.order[i];
        if (number >= start && number < end) {
          numbersRemovedBefore++;
        } else {
          order[i - numbersRemovedBefore] = (number < start) ? number : (number - count);
        }
      }
      // Seeding from this generator lets one seed reproduce a whole chain of derived instances.
      return new RandomPermutation(order, new Random(random.nextLong()));
    }

    @Override
    public int previous(int index) {
      int previousIndex = inverse[index] - 1;
      return previousIndex >= 0 ? order[previousIndex] : -1;
    }

    @Override
    public int next(int index) {
      int nextIndex = inverse[index] + 1;
      return (nextIndex < order.length) ? order[nextIndex] : -1;
    }

    @Override
    public int last() {
      return (order.length > 0) ? order[order.length - 1] : -1;
    }

    @Override
    public Permutation empty() {
      return new RandomPermutation(0, new Random(random.nextLong()));
    }

    @Override
    public int first() {
      return (order.length > 0) ? order[0] : -1;
    }

    @Override
    public int getLength() {
      return order.length;
    }

    @Override
    public Permutation insert(int start, int count) {
      // Each new value gets a random gap in the old order. Gaps are sorted so they can be filled
      // in one pass, and several values may share a gap. permutedCount shuffles [start, start +
      // count) the same way randomPermutation does.
      int[] insertions = new int[count];
      int[] permutedCount = new int[count];
      for (int i = 0; i < count; i++) {
        insertions[i] = random.nextInt(order.length + 1);
        int j = random.nextInt(i + 1);
        permutedCount[i] = permutedCount[j];
        permutedCount[j] = i + start;
      }
      Arrays.sort(insertions);
      int[] order = new int[this.order.length + count];
      int insertionIndex = 0;
      int indexInOldArray = 0;
      for (int i = 0; i < this.order.length + count; i++) {
        // Insertions for a gap are emitted before the old element at that position. Gap
        // order.length appends at the end.
        if (insertionIndex < count && indexInOldArray == insertions[insertionIndex]) {
          order[i] = permutedCount[insertionIndex++];
        } else {
          int index = this.order[indexInOldArray++];
          // Old values at or above start move up by count to make room for the inserted range.
          order[i] = (index < start) ? index : (index + count);
        }
      }
      return new RandomPermutation(order, new Random(random.nextLong()));
    }
  }
}
