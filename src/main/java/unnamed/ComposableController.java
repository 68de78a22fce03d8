/*
 * Declares the controller contract layered on CompositionHandle: accepting and removing values,
 * checking and removing sets, invalidation, lifecycle calls such as flush, commit, reset and
 * close, and running producers or blocks.
 */
package unnamed;

import java.util.List;
import java.util.Set;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public interface ComposableController
   extends CompositionHandle {
   void accept(Object value);

   Object execute(ComposableController target, int index, Function0 producer);

   void flush();

   void addAll(List items);

   void attach(ContentState state);

   /**
    * isValid and invoke are the only members declared to throw Throwable, so callers of either
    * must handle it.
    */
   boolean isValid() throws Throwable;

   boolean containsAll(Set values);

   void removeAll(Set values);

   void invalidateAll();

   void close();

   boolean isEmpty();

   void remove(Object value);

   void run(Function0 producer);

   void reset();

   void commit();

   void invoke(Function2 block) throws Throwable;
}
