/*
 * A live window onto a SnapshotStateList that covers viewSize elements starting at offset. Every
 * read and write adds offset and goes to the parent list. Most operations first compare the
 * parent's count from zk7.h with expectedModCount and call wi.a() on a mismatch. After writing
 * through the view, the view adjusts viewSize and re-reads the count, so its own changes pass
 * later checks, while changes to the parent made elsewhere do not. subList returns a nested view
 * over the same parent, and iteration goes through ViewListIterator.
 */
package unnamed;

import androidx.compose.runtime.snapshots.SnapshotStateList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class SnapshotStateListView<T> implements List<T>, yn3 {
    public final SnapshotStateList<T> parentList;
    public final int offset;
    public int viewSize;
    public int expectedModCount;

    /**
     * Example: start 2 and end 5 give offset 2 and viewSize 3, covering parent indices 2 to 4;
     * bounds are not checked here, only in subList.
     */
    public SnapshotStateListView(SnapshotStateList<T> snapshotStateList, int startIndex, int endExclusive) {
        this.parentList = snapshotStateList;
        this.offset = startIndex;
        // The parent's count is recorded at creation; later checks compare against it.
        this.expectedModCount = zk7.h(snapshotStateList);
        this.viewSize = endExclusive - startIndex;
    }

    private final void checkForComodification() {
        if (zk7.h(this.parentList) != this.expectedModCount) {
            wi.a();
        }
    }

    public int getViewSize() {
        return this.viewSize;
    }

    @Override // java.util.List, java.util.Collection
    public final int size() {
        return getViewSize();
    }

    @Override // java.util.List
    public void add(int i, T t) {
        checkForComodification();
        this.parentList.add(this.offset + i, t);
        // The size and the recorded count are both updated after the parent write; skipping the
        // count refresh would make the next call fail its check.
        this.viewSize = size() + 1;
        this.expectedModCount = zk7.h(this.parentList);
    }

    @Override // java.util.List, java.util.Collection
    public boolean add(T t) {
        checkForComodification();
        this.parentList.add(this.offset + size(), t);
        this.viewSize = size() + 1;
        this.expectedModCount = zk7.h(this.parentList);
        return true;
    }

    @Override // java.util.List
    public boolean addAll(int i, Collection<? extends T> collection) {
        checkForComodification();
        boolean addAll = this.parentList.addAll(i + this.offset, collection);
        // The view is updated only when the parent reports a change, so an empty collection leaves
        // the size and count unchanged.
        if (addAll) {
            this.viewSize = size() + collection.size();
            this.expectedModCount = zk7.h(this.parentList);
        }
        return addAll;
    }

    @Override // java.util.List, java.util.Collection
    public boolean addAll(Collection<? extends T> collection) {
        // Appending at the view's end means inserting at parent index offset + size().
        return addAll(size(), collection);
    }

    public T removeAt(int i) {
        checkForComodification();
        T remove = this.parentList.remove(this.offset + i);
        this.viewSize = size() - 1;
        this.expectedModCount = zk7.h(this.parentList);
        return remove;
    }

    @Override // java.util.List, java.util.Collection
    public void clear() {
        // An empty view skips both the check and the parent call.
        if (size() > 0) {
            checkForComodification();
            // Example: offset 2 and size 3 remove parent range 2 to 5 exclusive.
            this.parentList.removeRange(this.offset, size() + this.offset);
            this.viewSize = 0;
            this.expectedModCount = zk7.h(this.parentList);
        }
    }

    @Override // java.util.List, java.util.Collection
    public boolean contains(Object obj) {
        return indexOf(obj) >= 0;
    }

    @Override // java.util.List, java.util.Collection
    public boolean containsAll(Collection<? extends Object> collection) {
        Iterable iterable = (Iterable) collection;
        // An empty collection returns true; otherwise each element goes through contains and
        // indexOf, so every check rescans the whole view.
        if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
            for (Object obj : iterable) {
                if (!contains(obj)) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    @Override // java.util.List
    public T get(int i) {
        checkForComodification();
        zk7.e(i, size());
        return this.parentList.get(this.offset + i);
    }

    @Override // java.util.List
    public int indexOf(Object obj) {
        checkForComodification();
        // Scans parent indices offset to offset + size - 1; example: offset 2 with a match at
        // parent index 4 returns 2.
        Iterator it = RangesKt.until(this.offset, size() + this.offset).iterator();
        while (it.hasNext()) {
            int index = ((IntIterator) it).nextInt();
            if (Intrinsics.areEqual(obj, this.parentList.get(index))) {
                return index - this.offset;
            }
        }
        return -1;
    }

    @Override // java.util.List, java.util.Collection
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override // java.util.List, java.util.Collection, java.lang.Iterable
    public Iterator<T> iterator() {
        return listIterator();
    }

    @Override // java.util.List
    public int lastIndexOf(Object obj) {
        checkForComodification();
        // Same scan run backwards, so the last match in the window is found first.
        for (int index = (this.offset + size()) - 1; index >= this.offset; index--) {
            if (Intrinsics.areEqual(obj, this.parentList.get(index))) {
                return index - this.offset;
            }
        }
        return -1;
    }

    @Override // java.util.List
    public ListIterator<T> listIterator() {
        return listIterator(0);
    }

    @Override // java.util.List
    public ListIterator<T> listIterator(int i) {
        checkForComodification();
        to6 cursor = new to6();
        // The cursor holds the index of the last returned element, so it starts one before i;
        // listIterator(0) starts at -1.
        cursor.a = i - 1;
        return new ViewListIterator(cursor, this);
    }

    @Override // java.util.List, java.util.Collection
    public boolean remove(Object obj) {
        int indexOf = indexOf(obj);
        if (indexOf >= 0) {
            // indexOf yields an int, so this calls remove(int) rather than recursing into
            // remove(Object); only the first match is removed.
            remove(indexOf);
            return true;
        }
        return false;
    }

    @Override // java.util.List, java.util.Collection
    public boolean removeAll(Collection<? extends Object> collection) {
        boolean removedAny = false;
        // One occurrence is removed per element of the collection, so a view holding "a" twice
        // keeps one "a" if the collection lists it once.
        for (Object obj : collection) {
            if (remove(obj)) {
                removedAny = true;
            }
        }
        return removedAny;
    }

    @Override // java.util.List
    public final T remove(int i) {
        return removeAt(i);
    }

    @Override // java.util.List, java.util.Collection
    public boolean retainAll(Collection<? extends Object> collection) {
        checkForComodification();
        // parentList.m returns how many elements it removed from the window, and the view shrinks
        // by that count.
        int removedCount = this.parentList.m(collection, this.offset, size() + this.offset);
        if (removedCount > 0) {
            this.expectedModCount = zk7.h(this.parentList);
            this.viewSize = size() - removedCount;
        }
        return removedCount > 0;
    }

    @Override // java.util.List
    public T set(int i, T t) {
        zk7.e(i, size());
        checkForComodification();
        T previous = this.parentList.set(i + this.offset, t);
        // set leaves the size alone but still refreshes the count, because the parent write
        // changes it.
        this.expectedModCount = zk7.h(this.parentList);
        return previous;
    }

    @Override // java.util.List
    public List<T> subList(int fromIndex, int toIndex) {
        boolean inBounds;
        // fromIndex equal to toIndex is allowed and gives an empty view.
        if (fromIndex >= 0 && fromIndex <= toIndex && toIndex <= size()) {
            inBounds = true;
        } else {
            inBounds = false;
        }
        if (!inBounds) {
            d96.a("fromIndex or toIndex are out of bounds");
        }
        checkForComodification();
        SnapshotStateList<T> snapshotStateList = this.parentList;
        int start = this.offset;
        // Offsets become absolute: with offset 2, subList(1, 3) covers parent indices 3 and 4;
        // writes through the child change the parent's count, so this view fails its next check.
        return new SnapshotStateListView(snapshotStateList, fromIndex + start, toIndex + start);
    }

    @Override // java.util.List, java.util.Collection
    public Object[] toArray() {
        return kj0.a(this);
    }

    @Override // java.util.List, java.util.Collection
    public <A> A[] toArray(A[] array) {
        return (A[]) kj0.b(this, array);
    }
}
