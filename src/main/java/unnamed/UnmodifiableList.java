/*
 * Presents a backing list as a read-only view whose iterators walk it in the opposite direction,
 * with indexes translated by the ReversedViews helpers. Size and element lookups go straight to
 * the backing list. The iterator's add, remove and set all throw UnsupportedOperationException,
 * and iterator and both listIterator overloads end in listIterator(int).
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class UnmodifiableList extends AbstractListBase {

    /**
     * Only a reference is kept and get reads it on each call, so later changes to this list show
     * through the view.
     */
    public final List list;

    /**
     * Inner class so it can reach the enclosing view for index translation; each direction is
     * swapped onto the delegate, so next steps it backward.
     */
    public class ReadOnlyListIterator implements ListIterator, IteratorMarker {

        public final ListIterator delegate;

        public void add(Object element) {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }

        public boolean hasNext() {
            return delegate.hasPrevious();
        }

        public boolean hasPrevious() {
            return delegate.hasNext();
        }

        public Object next() {
            return delegate.previous();
        }

        /**
         * Reports indexes in view coordinates by translating the delegate's index on the opposite
         * side.
         */
        public int nextIndex() {
            return ReversedViews.reverseIteratorIndex(UnmodifiableList.this, this.delegate.previousIndex());
        }

        public Object previous() {
            return delegate.next();
        }

        public int previousIndex() {
            return ReversedViews.reverseIteratorIndex(UnmodifiableList.this, this.delegate.nextIndex());
        }

        public void remove() {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }

        public void set(Object element) {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }

        /**
         * The view index is converted to a delegate position before the delegate iterator is
         * created.
         */
        public ReadOnlyListIterator(int index) {
            this.delegate = getList(UnmodifiableList.this).listIterator(ReversedViews.reversePositionIndex(UnmodifiableList.this, index));
        }
    }

    public UnmodifiableList(List list) {
        this.list = list;
    }

    public static final List getList(UnmodifiableList view) {
        return view.list;
    }

    @Override
    public Object get(int index) {
        // The view index is mapped to a backing index before lookup.
        return getList(this).get(ReversedViews.reverseElementIndex(this, index));
    }

    @Override
    public int getSize() {
       return getList(this).size();
    }

    /**
     * Plain iteration also uses the reversed read-only iterator, starting at view position 0.
     */
    @Override
    public Iterator iterator() {
        return this.listIterator(0);
    }

    @Override
    public ListIterator listIterator() {
        return this.listIterator(0);
    }

    @Override
    public ListIterator listIterator(int index) {
        return new ReadOnlyListIterator(index);
    }
}
