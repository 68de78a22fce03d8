package unnamed;

import kotlin.coroutines.CoroutineContext;

/**
 * Holds setters together with their values so they can be restored on a context in one pass.
 */
public final class SetterBatch {
   public int count;
   public final CoroutineContext receiver;
   public final Object[] values;
   public final Setter[] setters;

   public SetterBatch(CoroutineContext receiver, int size) {
      this.receiver = receiver;
      this.values = new Object[size];
      this.setters = new Setter[size];
   }

   /**
    * No bounds check: calls beyond the size given at construction throw
    * ArrayIndexOutOfBoundsException.
    */
   public final void add(Setter setter, Object value) {
      int index = this.count;
      this.values[index] = value;
      this.count = index + 1;
      this.setters[index] = setter;
   }

   // Restores in reverse order of addition.
   public final void restore(CoroutineContext context) {
      // Walks the full array length rather than count, so restore expects exactly size prior add
      // calls.
      for (int i = this.setters.length - 1; i >= 0; i--) {
         this.setters[i].restore(context, this.values[i]);
      }
   }
}
