package unnamed;

import java.util.concurrent.CancellationException;

public abstract class CoroutineScopes {
   public static final cx0 createScope(ow0 ctx) {
      // A job is added only when the context lacks one, so cancelScope works on the result.
      return new ScopeImpl(ctx.get(xk3.J) == null ? ctx.plus(JobFactory.create$default(null, 1, null)) : ctx);
   }

   public static final cx0 createDefaultScope() {
      return new ScopeImpl(WrapperFactory.createDefaultJob$default(null, 1, null).plus(rj1.c()));
   }

   public static final void cancelWithMessage(cx0 scope, String message, Throwable cause) {
      cancelScope(scope, CancellationHelper.createException(message, cause));
   }

   /**
    * Cancelling a scope without a job is an error rather than a no-op.
    */
   public static final void cancelScope(cx0 scope, CancellationException exception) {
      xk3 parent = (xk3) scope.r().get(xk3.J);
      if (parent != null) {
         parent.cancel(exception);
      } else {
         StateErrors.raise("Scope cannot be cancelled because it does not have a job: ", scope);
      }
   }

   /**
    * Bit 0 of mask means the exception was omitted, and null is passed in its place.
    */
   public static void cancelScope$default(cx0 scope, CancellationException exception, int mask, Object unused) {
      if ((mask & 1) != 0) {
         exception = null;
      }

      cancelScope(scope, exception);
   }

   public static final Object runInScope(BinaryInvokable block, xv0 consumer) {
      ContinuationWrapper coroutine = new ContinuationWrapper(consumer.getContext(), consumer);
      Object result = CoroutineIntrinsics.startCoroutine(coroutine, coroutine, block);
      if (result == sj3.e()) {
         ContinuationChecks.verifyCompletion(consumer);
      }

      return result;
   }

   public static final void cancelChildren(cx0 scope) {
      JobFactory.cancelChildren(scope.r());
   }

   public static final boolean isScopeActive(cx0 scope) {
      xk3 job = (xk3) scope.r().get(xk3.J);
      // A scope without a job counts as active.
      return job != null ? job.isActive() : true;
   }

   public static final cx0 plusContext(cx0 scope, ow0 context) {
      return new ScopeImpl(scope.r().plus(context));
   }
}
