/*
 * Resumes a wrapped continuation from the current state value: a FailureHolder state becomes a
 * failure result built from its cause, and any other state is unwrapped into a normal result.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class ContinuationResumer extends ContinuationBase {
   public final CancellableContinuation continuation;

   public ContinuationResumer(CancellableContinuation continuation) {
      this.continuation = continuation;
   }

   @Override
   public boolean isCancellable() {
      return false;
   }

   @Override
   public void resumeWithException(Throwable cause) {
      // The cause argument is not used; only the stored state decides the outcome.
      Object state = this.getState().getValue();
      if (state instanceof FailureHolder) {
         Continuation target = this.continuation;
         Outcome.Companion companion = Outcome.INSTANCE;
         target.resumeWith(Outcome.wrap(FailureResults.createFailure(((FailureHolder) state).cause)));
      } else {
         Continuation target = this.continuation;
         Outcome.Companion companion = Outcome.INSTANCE;
         target.resumeWith(Outcome.wrap(ResultHelper.unwrap(state)));
      }

   }
}
