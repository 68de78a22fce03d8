/*
 * Bidirectional list iterator over a VectorBuilder whose elements sit first in a trie under the
 * root, then in a tail array. Positions below the trie size are read through a TrieIterator2,
 * later ones index the tail directly. Each operation first compares the builder's modification
 * count with the one recorded here, and add, remove and set resync it afterwards, so only changes
 * made through this iterator keep it usable.
 */
package unnamed;

import java.util.ListIterator;

public final class PersistentVectorIterator2 extends ReadOnlyListIterator implements ListIterator, IteratorMarker {

    public TrieIterator2 trieIterator;
    public final VectorBuilder builder;
    public int expectedModCount;
    /**
     * Position of the element last returned by next or previous, or -1 when there is none, which
     * makes set and remove fail.
     */
    public int lastReturned;

    public PersistentVectorIterator2(VectorBuilder builder, int index) {
        super(index, builder.size());
        this.builder = builder;
        this.expectedModCount = builder.getModCount();
        this.lastReturned = -1;
        setupTrieIterator();
    }

    @Override
    public void add(Object element) {
        checkForComodification();
        // Inserts at the cursor and steps past it, so next returns the element that followed;
        // reset then clears lastReturned, so set or remove cannot directly follow an add.
        this.builder.add(getIndex(), element);
        setIndex(getIndex() + 1);
        reset();
    }

    public final void checkForComodification() {
        if (this.expectedModCount == this.builder.getModCount()) {
            return;
        }
        ModificationErrors.failModified();
    }

    public final void checkLastReturned() {
        if (this.lastReturned != -1) {
            return;
        }
        StateErrors.failState();
    }

    /**
     * With no root every element is in the tail and no trie iterator is kept. Height follows the
     * root shift in steps of 5: shift 0 gives height 1, shift 5 gives 2. An existing TrieIterator2
     * is reset in place rather than replaced.
     */
    public final void setupTrieIterator() {
        Object[] root = this.builder.getRoot();
        if (root == null) {
            this.trieIterator = null;
            return;
        }
        int rootSize = VectorUtils.rootSize(this.builder.size());
        int offsetInTrie = MathUtil.offsetInTrie(getIndex(), rootSize);
        int height = (this.builder.getRootShift() / 5) + 1;
        TrieIterator2 trie = this.trieIterator;
        if (trie == null) {
            this.trieIterator = new TrieIterator2(root, offsetInTrie, rootSize, height);
            return;
        }
        trie.reset(root, offsetInTrie, rootSize, height);
    }

    @Override
    public Object next() {
        checkForComodification();
        checkHasNext();
        this.lastReturned = getIndex();
        TrieIterator2 trie = this.trieIterator;
        if (trie == null) {
            Object[] tail = this.builder.getTail();
            int index = getIndex();
            setIndex(index + 1);
            return tail[index];
        }
        if (trie.hasNext()) {
            setIndex(getIndex() + 1);
            return trie.next();
        }
        Object[] tail2 = this.builder.getTail();
        // Example: with a trie size of 32, index 33 reads tail[1].
        int index2 = getIndex();
        setIndex(index2 + 1);
        // Past the trie, tail positions are counted from the trie size.
        return tail2[index2 - VectorUtils.rootSize(this.builder.size())];
    }

    @Override
    public Object previous() {
        checkForComodification();
        checkHasPrevious();
        this.lastReturned = getIndex() - 1;
        TrieIterator2 trie = this.trieIterator;
        if (trie == null) {
            Object[] tail = this.builder.getTail();
            setIndex(getIndex() - 1);
            return tail[getIndex()];
        }
        int rootSize = VectorUtils.rootSize(this.builder.size());
        // Example: with a trie size of 32, index 33 steps back to 32 and reads tail[0]; at index
        // 32 or below the trie supplies the element.
        if (getIndex() > rootSize) {
            Object[] tail2 = this.builder.getTail();
            setIndex(getIndex() - 1);
            return tail2[getIndex() - rootSize];
        }
        setIndex(getIndex() - 1);
        return trie.previous();
    }

    @Override
    public void remove() {
        checkForComodification();
        checkLastReturned();
        this.builder.remove(this.lastReturned);
        // After next, lastReturned is one below the index, so the cursor moves back onto it; after
        // previous it already equals the index and stays.
        if (this.lastReturned < getIndex()) {
            setIndex(this.lastReturned);
        }
        reset();
    }

    /**
     * Used after structural changes: refreshes the size, takes the new modification count, clears
     * lastReturned and rebuilds the trie view.
     */
    public final void reset() {
        setSize(this.builder.size());
        this.expectedModCount = this.builder.getModCount();
        this.lastReturned = -1;
        setupTrieIterator();
    }

    @Override
    public void set(Object element) {
        checkForComodification();
        checkLastReturned();
        // The size does not change, so only the modification count and the trie view are
        // refreshed, and lastReturned stays valid for another set or remove.
        this.builder.set(this.lastReturned, element);
        this.expectedModCount = this.builder.getModCount();
        setupTrieIterator();
    }
}
