/*
 * Builds coroutines in a scope and switches context. async and launch derive the child context
 * with CoroutineContexts.newScopeContext, choose a lazy or eager coroutine from the start mode,
 * and start it with the block. The $default variants fill skipped arguments from a bitmask before
 * delegating. withContext returns either the block's result or the suspended marker.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;

public abstract class CoroutineBuildersKt {
   public static final Deferred async(CoroutineScope scope, CoroutineContext coroutineContext, CoroutineStart start, Function2 block) {
      CoroutineContext newContext = CoroutineContexts.newScopeContext(scope, coroutineContext);
      AbstractCoroutine coroutine;
      // A lazy start keeps the block inside the coroutine object so it can run later; an eager
      // coroutine receives the block only through start.
      if (start.isLazy()) {
         coroutine = new LazyDeferredCoroutine(newContext, block);
      } else {
         coroutine = new DeferredCoroutine(newContext, true);
      }
      coroutine.start(start, coroutine, block);
      return coroutine;
   }

   /**
    * Bit 1 of i replaces the context with EmptyCoroutineContext.INSTANCE and bit 2 replaces start
    * with CoroutineStart.DEFAULT. For i = 3 both are replaced; for i = 0 the caller's values pass
    * through.
    */
   public static Deferred async$default(CoroutineScope scope, CoroutineContext coroutineContext, CoroutineStart start, Function2 block, int i, Object obj) {
      if ((i & 1) != 0) {
         coroutineContext = EmptyCoroutineContext.INSTANCE;
      }
      if ((i & 2) != 0) {
         start = CoroutineStart.DEFAULT;
      }
      return CoroutineBuilders.async(scope, coroutineContext, start, block);
   }

   public static final Predicate2 launch(CoroutineScope scope, CoroutineContext coroutineContext, CoroutineStart start, Function2 block) {
      CoroutineContext newContext = CoroutineContexts.newScopeContext(scope, coroutineContext);
      BaseLifecycleComponent coroutine;
      if (start.isLazy()) {
         coroutine = new LifecycleBoundComponent(newContext, block);
      } else {
         coroutine = new BaseLifecycleComponent(newContext, true);
      }
      coroutine.start(start, coroutine, block);
      return coroutine;
   }

   /**
    * Uses the same bitmask rules as async$default.
    */
   public static Predicate2 launch$default(CoroutineScope scope, CoroutineContext coroutineContext, CoroutineStart start, Function2 block, int i, Object obj) {
      if ((i & 1) != 0) {
         coroutineContext = EmptyCoroutineContext.INSTANCE;
      }
      if ((i & 2) != 0) {
         start = CoroutineStart.DEFAULT;
      }
      return CoroutineBuilders.launch(scope, coroutineContext, start, block);
   }

   public static final Object withContext(CoroutineContext coroutineContext, Function2 block, CoroutineContinuation coroutineContinuation) {
      Object result;
      CoroutineContext context = coroutineContinuation.getContext();
      CoroutineContext newContext = CoroutineContexts.combineContext(context, coroutineContext);
      // This check runs before any of the three paths below starts the block.
      Jobs.ensureActive(newContext);
      // When the combined context is identical, the block starts without dispatch, wrapped so that
      // it runs with newContext.
      if (newContext == context) {
         ContinuationWrapper continuationWrapper = new ContinuationWrapper(newContext, coroutineContinuation);
         result = Undispatched.startUndispatchedOrReturn(continuationWrapper, continuationWrapper, block);
      } else {
         ContinuationInterceptor.Key key = ContinuationInterceptor.KEY;
         // Only non-interceptor elements changed, so no dispatch is needed; the thread context is
         // switched for the call and restored in finally, even if the block throws.
         if (Intrinsics.areEqual(newContext.get(key), context.get(key))) {
            UndispatchedCoroutine undispatched = new UndispatchedCoroutine(newContext, coroutineContinuation);
            CoroutineContext undispatchedContext = undispatched.getContext();
            Object oldState = ThreadContexts.updateThreadContext(undispatchedContext, null);
            try {
               result = Undispatched.startUndispatchedOrReturn(undispatched, undispatched, block);
            } finally {
               ThreadContexts.restoreThreadContext(undispatchedContext, oldState);
            }
         } else {
            // A different interceptor means the block must be dispatched; getResult yields either
            // the finished value or the suspended marker.
            DispatchedCoroutine dispatched = new DispatchedCoroutine(newContext, coroutineContinuation);
            CoroutineUtilsKt.startCancellable(block, dispatched, dispatched);
            result = dispatched.getResult();
         }
      }
      if (result == CoroutineSingletons.getSuspendedMarker()) {
         DebugProbesKt.probeCoroutineSuspended(coroutineContinuation);
      }
      return result;
   }
}
