/*
 * ListIterator over a snapshot state list that detects outside modification. index is the position
 * of the element just before the cursor, so it is always nextIndex minus one. lastReturned marks
 * the element that set or remove may touch, and -1 means none. expectedModCount is compared with
 * the list's count on each mutating or reading call and refreshed after the iterator's own
 * changes.
 */
package unnamed;

import androidx.compose.runtime.snapshots.SnapshotStateList;

import java.util.ListIterator;

public final class SnapshotStateListIterator<T> implements ListIterator<T>, IteratorMarker {
    public final SnapshotStateList<T> list;
    public int expectedModCount;
    public int index;
    public int lastReturned;

    public SnapshotStateListIterator(SnapshotStateList snapshotStateList, int i) {
        this.list = snapshotStateList;
        // Starting at 0 gives index -1, so hasPrevious is false and next reads element 0.
        this.index = i - 1;
        this.lastReturned = -1;
        // Snapshotting the count here lets later calls notice changes made through other
        // references.
        this.expectedModCount = Locks.getModCount(snapshotStateList);
    }

    public final void checkForComodification() {
        if (Locks.getModCount(this.list) != this.expectedModCount) {
            ConcurrentModifications.throwConcurrentModification();
        }
    }

    @Override
    public void add(T t) {
        checkForComodification();
        this.list.add(this.index + 1, t);
        this.lastReturned = -1;
        this.index++;
        // The count is refreshed after this iterator's own change so that later calls don't flag
        // it.
        this.expectedModCount = Locks.getModCount(this.list);
    }

    @Override
    public boolean hasNext() {
        return this.index < this.list.size() - 1;
    }

    @Override
    public boolean hasPrevious() {
        return this.index >= 0;
    }

    @Override
    public T next() {
        checkForComodification();
        int i = this.index + 1;
        this.lastReturned = i;
        // Checked before get, so reading past the end fails here rather than inside the list.
        Locks.checkElementIndex(i, this.list.size());
        T t = this.list.get(i);
        this.index = i;
        return t;
    }

    @Override
    public int nextIndex() {
        return this.index + 1;
    }

    @Override
    public T previous() {
        checkForComodification();
        Locks.checkElementIndex(this.index, this.list.size());
        int i = this.index;
        // After previous, lastReturned equals the new nextIndex, so remove or set acts on the
        // element just passed backward.
        this.lastReturned = i;
        T t = this.list.get(i);
        this.index--;
        return t;
    }

    @Override
    public int previousIndex() {
        return this.index;
    }

    @Override
    public void remove() {
        checkForComodification();
        this.list.remove(this.lastReturned);
        // Example: after next returned index 3, remove sets index to 2, so the next call returns
        // the element that shifted into position 3.
        this.index = this.lastReturned - 1;
        this.lastReturned = -1;
        this.expectedModCount = Locks.getModCount(this.list);
    }

    @Override
    public void set(T t) {
        checkForComodification();
        int i = this.lastReturned;
        // set requires a prior next or previous with no add or remove since then.
        if (i >= 0) {
            this.list.set(i, t);
            this.expectedModCount = Locks.getModCount(this.list);
        } else {
            Locks.throwIllegalState();
            Assertions3.unreachable();
        }
    }
}
