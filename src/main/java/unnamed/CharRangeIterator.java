/*
 * Iterates the chars from start to end by a fixed step, ascending when step is positive and
 * descending otherwise. hasMore and next carry the state between calls to a().
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class CharRangeIterator extends fa0 {
    public final int step;
    public final int end;
    public boolean hasMore;
    public int next;

    public CharRangeIterator(char start, char end, int step) {
        super();
        this.step = step;
        this.end = (int)end;
        // The range is empty when start is past end for the step's direction; for example start
        // 'c', end 'a', step 1 yields nothing.
        boolean nonEmpty;
        if (step > 0) {
            if (Intrinsics.compare(start, end) <= 0) {
                nonEmpty = true;
            } else {
                nonEmpty = false;
            }
        } else checkDescending: {
            if (Intrinsics.compare(start, end) >= 0) {
                nonEmpty = true;
                break checkDescending;
            }

            nonEmpty = false;
        }

        this.hasMore = nonEmpty;
        char first;
        // An empty range sets next to end. Because next then already equals end while hasMore is
        // false, a() goes straight to the exhausted branch.
        if (!nonEmpty) {
            first = end;
        } else {
            first = start;
        }

        this.next = first;
    }

    @Override
    public char a() {
        int current = this.next;
        // Reaching end returns it once and clears hasMore. For example 'a' to 'e' by 2 returns 97,
        // then 99, then 101 at end, giving a, c, e.
        if (current == this.end) {
            if (this.hasMore) {
                this.hasMore = false;
                return (char)current;
            } else {
                ThrowHelper.throwNoSuchElement();
                return 0;
            }
        } else {
            this.next += this.step;
            return (char)current;
        }
    }

    @Override
    public boolean hasNext() {
        return this.hasMore;
    }
}
