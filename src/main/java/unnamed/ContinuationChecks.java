/*
 * Continuation helpers with no behaviour: the one that returns a value hands back its argument
 * unchanged, and the void ones have empty bodies.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public abstract class ContinuationChecks {
   public static final Continuation requireCompletion(Continuation $this$requireCompletion) {
      return $this$requireCompletion;
   }

   public static final void checkCompletion(Continuation $this$checkCompletion) {
      // no-op
   }

   public static final void verifyCompletion(Continuation $this$verifyCompletion) {
      // no-op
   }
}
