package unnamed;

import java.util.List;
import java.util.Set;

/**
 * Operations on a composition; isValid and invoke may throw any Throwable to the caller.
 */
public interface ComposableController
   extends CompositionHandle {
   void accept(Object value);

   Object execute(ComposableController target, int index, Producer producer);

   void flush();

   void addAll(List items);

   void attach(ContentState state);

   boolean isValid() throws Throwable;

   boolean containsAll(Set values);

   void removeAll(Set values);

   void invalidateAll();

   void close();

   boolean isEmpty();

   void remove(Object value);

   void run(Producer producer);

   void reset();

   void commit();

   void invoke(BinaryInvokable block) throws Throwable;
}
