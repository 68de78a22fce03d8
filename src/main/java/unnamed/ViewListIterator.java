/*
 * Read-only bidirectional iterator over a SnapshotStateListView that stores its position in the
 * shared cursor object. cursor.a holds the index of the last element returned by next. next moves
 * forward and then reads, while previous reads and then moves back, and both read through
 * list.get, so the view's count check applies on every step. add, remove and set call zk7.d() and
 * throw xp3.
 */
package unnamed;

import java.util.ListIterator;

public final class ViewListIterator<T> implements ListIterator<T>, wn3 {
    public final to6 cursor;
    public final SnapshotStateListView<T> list;

    public ViewListIterator(to6 cursor, SnapshotStateListView<T> snapshotStateListView) {
        this.cursor = cursor;
        this.list = snapshotStateListView;
    }

    @Override // java.util.ListIterator
    public void add(T t) {
        zk7.d();
        throw new xp3();
    }

    @Override // java.util.ListIterator
    public boolean hasNext() {
        // Example: size 3 with cursor -1 gives true; once the cursor reaches 2 the result is
        // false.
        return this.cursor.a < this.list.size() - 1;
    }

    @Override // java.util.ListIterator
    public boolean hasPrevious() {
        return this.cursor.a >= 0;
    }

    @Override // java.util.ListIterator
    public T next() {
        int i = this.cursor.a + 1;
        zk7.e(i, this.list.size());
        this.cursor.a = i;
        return this.list.get(i);
    }

    @Override // java.util.ListIterator
    public int nextIndex() {
        return this.cursor.a + 1;
    }

    @Override // java.util.ListIterator
    public T previous() {
        // The element at the cursor is read and the cursor then drops by one; example: cursor 2
        // returns index 2 and leaves 1, so a following next returns index 2 again.
        int i = this.cursor.a;
        zk7.e(i, this.list.size());
        to6 position = this.cursor;
        position.a--;
        return this.list.get(i);
    }

    @Override // java.util.ListIterator
    public int previousIndex() {
        return this.cursor.a;
    }

    @Override // java.util.ListIterator
    public void remove() {
        zk7.d();
        throw new xp3();
    }

    @Override // java.util.ListIterator
    public void set(T t) {
        zk7.d();
        throw new xp3();
    }
}
