/*
 * Collection view over an ObjectMap's values: size and contains delegate to the map, and iteration
 * walks from the map's root via ValuesIterator.
 */
package unnamed;

import java.util.Iterator;

public final class ValuesCollection extends BaseCollection implements ReportCollection {
    public final ObjectMap map;

    public ValuesCollection(ObjectMap map) {
        super();
        this.map = map;
    }

    @Override
    public int getSize() {
        return this.map.size();
    }

    @Override
    public boolean contains(Object element) {
        return this.map.containsValue(element);
    }

    @Override
    public Iterator iterator() {
        return new ValuesIterator(this.map.getRoot());
    }
}
