/*
 * Walks a descriptor's element descriptors as a read-only iterator.
 */
package unnamed;

import java.util.Iterator;

public final class ReverseIterator implements Iterator, IteratorMarker {
    public final SerialDescriptor descriptor;
    public int index;

    public ReverseIterator(SerialDescriptor descriptor) {
        this.descriptor = descriptor;
        // The counter starts at the element count and goes down by one on each next call.
        index = descriptor.getElementsCount();
    }

    @Override
    public boolean hasNext() {
        return index > 0;
    }

    @Override
    public SerialDescriptor next() {
        // count - index maps the counter to ascending positions. With 3 elements the calls read 0,
        // 1, then 2, so hasNext must be checked first.
        return descriptor.getElementDescriptor(
                descriptor.getElementsCount() - index--
        );
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
