/*
 * Base for list iterators that move both ways over positions 0 up to end. index is the position
 * next() will return and index - 1 the one previous() will. Subclasses supply next and previous
 * and guard them with assertHasNext and assertHasPrevious, while add, set and remove throw
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.ListIterator;

public abstract class ReadOnlyListIterator implements ListIterator, IteratorMarker {
    public int end;
    public int index;

    public ReadOnlyListIterator(int index, int end) {
        this.index = index;
        this.end = end;
    }

    /**
     * Hands the failure to ThrowHelper2.throwNoSuchElement once index has reached end.
     */
    public final void assertHasNext() {
        if (!hasNext()) {
            ThrowHelper2.throwNoSuchElement();
        }
    }

    public final void assertHasPrevious() {
        if (!hasPrevious()) {
            ThrowHelper2.throwNoSuchElement();
        }
    }

    @Override // java.util.ListIterator
    public void add(Object obj) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public final int getEnd() {
        return this.end;
    }

    public final int getIndex() {
        return this.index;
    }

    @Override // java.util.ListIterator, java.util.Iterator
    public boolean hasNext() {
        return this.index < this.end;
    }

    @Override // java.util.ListIterator
    public boolean hasPrevious() {
        return this.index > 0;
    }

    @Override // java.util.ListIterator
    public int nextIndex() {
        return this.index;
    }

    @Override // java.util.ListIterator
    public int previousIndex() {
        // Returns -1 at the start, as ListIterator requires.
        return this.index - 1;
    }

    @Override // java.util.ListIterator, java.util.Iterator
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    /**
     * Neither setter checks the range, so callers must keep index between 0 and end themselves.
     */
    public final void setEnd(int end) {
        this.end = end;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    @Override // java.util.ListIterator
    public void set(Object obj) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
