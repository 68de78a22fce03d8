/*
 * Walks a vector whose first elements sit in a trie and the rest in a flat tail array, with one
 * index counting across both. next and previous delegate to the trie while the index lies inside
 * its size and read the tail otherwise.
 */
package unnamed;

public final class PersistentVectorIterator extends ReadOnlyListIterator {
    
    public final Object[] tail;
    public final TrieIterator2 trieIterator;

    public PersistentVectorIterator(Object[] root, Object[] tail, int index, int size, int rootSize) {
        super(index, size);
        this.tail = tail;
        int maxDepth = TrieSizes.rootSize(size);
        this.trieIterator = new TrieIterator2(root, MathUtil.coerceAtMost(index, maxDepth), maxDepth, rootSize);
    }
    
    @Override
    public Object next() {
        this.assertHasNext();
        if (this.trieIterator.hasNext()) {
            this.setIndex(this.getIndex() + 1);
            return this.trieIterator.next();
        } else {
            Object[] tail = this.tail;
            int index = this.getIndex();
            this.setIndex(index + 1);
            // Tail slots start after the trie's elements: with trie size 32, list index 33 reads
            // tail[1].
            int tailIndex = index - this.trieIterator.getSize();
            return tail[tailIndex];
        }
    }

    @Override
    public Object previous() {
        this.assertHasPrevious();
        if (this.getIndex() > this.trieIterator.getSize()) {
            Object[] tail = this.tail;
            this.setIndex(this.getIndex() - 1);
            int tailIndex = this.getIndex() - this.trieIterator.getSize();
            return tail[tailIndex];
        } else {
            this.setIndex(this.getIndex() - 1);
            return this.trieIterator.previous();
        }
    }
}
