/*
 * Contract for keyed list and integer lookups, counting, removal by index, commit and clearing.
 */
package unnamed;

import java.util.List;

public interface KeyValueStore2 {
   void clearAll();

   List getList(String key);

   Integer getIntOr(String key, int defaultValue);

   int countOf(String key);

   void commit();

   void removeAt(int index);
}
