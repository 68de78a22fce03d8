/*
 * Contract for adding, removing and listing ActivityLifecycleListener instances.
 */
package unnamed;

import java.util.Collection;

public interface ListenerRegistry {
   Collection getListeners();

   void addListener(ActivityLifecycleListener listener);

   void removeListener(ActivityLifecycleListener listener);
}
