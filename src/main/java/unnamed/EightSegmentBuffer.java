/*
 * Iterates a PersistentHashMap by giving PathIterator a fixed array of eight new ArrayIterator
 * node iterators. PathIterator decides how they are used.
 */
package unnamed;

public final class EightSegmentBuffer extends PathIterator {
    public EightSegmentBuffer(PersistentHashMap pHashMap) {
        // The array length fixes how many node iterators PathIterator receives.
        super(
                pHashMap,
                new NodeIterator[]{
                        new ArrayIterator(),
                        new ArrayIterator(),
                        new ArrayIterator(),
                        new ArrayIterator(),
                        new ArrayIterator(),
                        new ArrayIterator(),
                        new ArrayIterator(),
                        new ArrayIterator(),
                }
        );
    }
}
