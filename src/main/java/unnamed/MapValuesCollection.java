/*
 * Presents the values of a BuilderMap as a live Collection. Reads, clear and remove go straight to
 * the map, and adding is rejected. Bulk removal checks that the map is mutable and then uses the
 * inherited implementation.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

public final class MapValuesCollection extends CountedCollection implements Collection, WrapperInterface {
    public final BuilderMap map;

    public MapValuesCollection(BuilderMap backingMap) {
        super();
        // Calling getClass() on the argument acts as a null check, throwing NullPointerException
        // before the field is set.
        backingMap.getClass();
        this.map = backingMap;
    }

    @Override
    public int getCount() {
        return this.map.size();
    }

    @Override
    public boolean add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(Collection collection) {
        // A null argument fails with NullPointerException before the unsupported-operation error
        // is thrown.
        collection.getClass();
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        this.map.clear();
    }

    @Override
    public boolean contains(Object obj) {
        return this.map.containsValue(obj);
    }

    @Override
    public boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public Iterator iterator() {
        return this.map.valuesIterator();
    }

    @Override
    public boolean remove(Object obj) {
        return this.map.removeValue(obj);
    }

    @Override
    public boolean removeAll(Collection collection) {
        collection.getClass();
        // The mutability check runs before any element is touched, so if it throws, nothing has
        // been removed yet.
        this.map.checkIsMutable();
        return super.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection collection) {
        collection.getClass();
        this.map.checkIsMutable();
        return super.retainAll(collection);
    }
}
