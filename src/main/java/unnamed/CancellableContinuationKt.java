/*
 * Helpers that obtain a w60 for a delegate and resume one. getOrCreateCancellable reuses a kj1's
 * existing w60 only when N() accepts it. Otherwise it builds a new w60, with 1 for non-kj1
 * delegates and 2 for kj1 delegates. dispatchResume forwards the handler to w60.H and reports any
 * other implementation.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public abstract class CancellableContinuationKt {
   public static final void resumeCancellable(CancellableContinuation continuation, gk1 handle) {
      dispatchResume(continuation, new lk1(handle));
   }

   public static final w60 getOrCreateCancellable(Continuation delegate) {
      if (!(delegate instanceof kj1)) {
         return new w60(delegate, 1);
      }

      w60 reusable = ((kj1)delegate).m();
      if (reusable != null) {
         if (!reusable.N()) {
            reusable = null;
         }
         if (reusable != null) {
            return reusable;
         }
      }

      return new w60(delegate, 2);
   }

   public static final void dispatchResume(CancellableContinuation continuation, n60 handler) {
      if (continuation instanceof w60) {
         ((w60)continuation).H(handler);
      } else {
         Diagnostics.report("third-party implementation of CancellableContinuation is not supported");
      }
   }
}
