/*
 * Read-only set of an ObjectMap's keys, with no copy of its own: size and membership query the map
 * on each call, and iteration starts a MapKeyIterator at the map's node.
 */
package unnamed;

import java.util.Iterator;

public final class MapKeySet extends AbstractImmutableSet implements SetView {
   public final ObjectMap map;

   public MapKeySet(ObjectMap map) {
      this.map = map;
   }

   @Override
   public int getSize() {
      return this.map.size();
   }

   @Override
   public boolean contains(Object element) {
      return this.map.containsKey(element);
   }

   @Override
   public Iterator iterator() {
      return new MapKeyIterator(this.map.getNode());
   }
}
