/*
 * Gives a descriptor's elements as an Iterable. Each iterator() call makes a new ReverseIterator,
 * so the result can be iterated again.
 */
package unnamed;

import java.util.Iterator;

public abstract class ReversedIterables {

    public static Iterable reversed(SerialDescriptor serialDescriptor) {
        final class ReversedIterable implements Iterable, IteratorMarker {

            @Override
            public Iterator iterator() {
                return new ReverseIterator(serialDescriptor);
            }
        }
        return new ReversedIterable();
    }
}
