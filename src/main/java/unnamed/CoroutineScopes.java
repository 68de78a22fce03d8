/*
 * Helpers for building, cancelling and inspecting kotlinx CoroutineScope objects through the Job
 * held in the scope's context. createScope adds a job from JobFactory when the context has none,
 * which gives cancelScope, cancelChildren and isScopeActive a job to act on. cancelWithMessage
 * builds a CancellationException and hands it to cancelScope.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

public abstract class CoroutineScopes {
   public static final CoroutineScope createScope(CoroutineContext ctx) {
      // Wrapping only when Job.Key is absent keeps a job the caller supplied as the scope's job
      // instead of replacing it.
      return new ScopeImpl(ctx.get(Job.Key) == null ? ctx.plus(JobFactory.create$default(null, 1, null)) : ctx);
   }

   public static final CoroutineScope createDefaultScope() {
      return new ScopeImpl(WrapperFactory.createDefaultJob$default(null, 1, null).plus(rj1.c()));
   }

   public static final void cancelWithMessage(CoroutineScope scope, String message, Throwable cause) {
      cancelScope(scope, CancellationHelper.createException(message, cause));
   }

   public static final void cancelScope(CoroutineScope scope, CancellationException exception) {
      Job parent = (Job) scope.getCoroutineContext().get(Job.Key);
      if (parent != null) {
         parent.cancel(exception);
      } else {
         // A scope with no Job cannot be cancelled, so the scope is passed to StateErrors.raise
         // instead.
         StateErrors.raise("Scope cannot be cancelled because it does not have a job: ", scope);
      }
   }

   /**
    * Default-argument bridge: when bit 0 of mask is set, the caller omitted the exception, so null
    * is passed on.
    */
   public static void cancelScope$default(CoroutineScope scope, CancellationException exception, int mask, Object unused) {
      if ((mask & 1) != 0) {
         exception = null;
      }

      cancelScope(scope, exception);
   }

   public static final Object runInScope(Function2 block, Continuation consumer) {
      ContinuationWrapper coroutine = new ContinuationWrapper(consumer.getContext(), consumer);
      Object result = CoroutineIntrinsics.startCoroutine(coroutine, coroutine, block);
      // Only when the start result equals sj3.e() is consumer passed to
      // ContinuationChecks.verifyCompletion; the result is returned either way.
      if (result == sj3.e()) {
         ContinuationChecks.verifyCompletion(consumer);
      }

      return result;
   }

   public static final void cancelChildren(CoroutineScope scope) {
      JobFactory.cancelChildren(scope.getCoroutineContext());
   }

   public static final boolean isScopeActive(CoroutineScope scope) {
      Job job = (Job) scope.getCoroutineContext().get(Job.Key);
      // With no Job in the context, the scope counts as active, so only an attached job that is no
      // longer active gives false.
      return job != null ? job.isActive() : true;
   }

   public static final CoroutineScope plusContext(CoroutineScope scope, CoroutineContext context) {
      return new ScopeImpl(scope.getCoroutineContext().plus(context));
   }
}
