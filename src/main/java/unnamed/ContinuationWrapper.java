/*
 * Coroutine whose completion is forwarded to a wrapped continuation, converting the final state to
 * a Result first. dispatchResume goes through the continuation's interceptor with cancellable
 * resumption, invokeResume resumes it directly on the calling thread, and the wrapped continuation
 * doubles as the caller frame for coroutine stack walking.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/**
 * Coroutine that hands its result to the wrapped continuation.
 */
public class ContinuationWrapper extends AbstractCoroutine implements CoroutineStackFrame {
   public final Continuation completion;

   public ContinuationWrapper(CoroutineContext parentContext, Continuation completion) {
      super(parentContext, true, true);
      this.completion = completion;
   }

   @Override
   public void dispatchResume(Object result) {
      // Intercepting first makes the resume run on the continuation's dispatcher rather than on
      // the current thread.
      DispatchedResumes.resumeCancellableWith(CoroutineLauncher.intercepted(this.completion), CompletedStates.toResult(result, this.completion));
   }

   @Override
   public void invokeResume(Object result) {
      Continuation completion = this.completion;
      completion.resumeWith(CompletedStates.toResult(result, completion));
   }

   @Override
   public final CoroutineStackFrame getCallerFrame() {
      Continuation completion = this.completion;
      if (completion instanceof CoroutineStackFrame) {
         return (CoroutineStackFrame) completion;
      }
      // Null ends the frame chain when the wrapped continuation is not itself a stack frame.
      return null;
   }

   @Override
   public final boolean isIntercepted() {
      return true;
   }
}
