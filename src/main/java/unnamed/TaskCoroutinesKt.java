/*
 * Lets a coroutine wait for a Play Services Task. An already finished task is handled at once: its
 * exception is thrown, a cancellation becomes a CancellationException, and otherwise its result is
 * returned without suspending. An unfinished task gets a cancellable continuation built around the
 * caller's continuation and a completion listener that resumes it with the result, a failure or a
 * cancellation. An optional CancellationTokenSource is cancelled if the waiting coroutine is
 * cancelled.
 */
package unnamed;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CancellationException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public abstract class TaskCoroutinesKt {
    public static final Object await(Task task, Continuation continuation) {
        // No token source is passed, so cancelling the coroutine does not cancel the Task through
        // one.
        return TaskCoroutinesKt.awaitImpl(task, null, continuation);
    }

    public static final Object awaitImpl(Task task, final CancellationTokenSource cancellationTokenSource, Continuation continuation) {
        try {
            if (!task.isComplete()) {
                final CancellableContinuationImpl cancellableContinuationImpl = new CancellableContinuationImpl(CoroutineLauncher.intercepted(continuation), 1);
                cancellableContinuationImpl.initCancellability();
                task.addOnCompleteListener(DirectExecutor.INSTANCE, new OnCompleteListener(){

                    @Override
                    public final void onComplete(Task completedTask) {
                        // The exception is checked before cancellation, so a task with an
                        // exception resumes as a failure whatever isCanceled says.
                        Exception exception = completedTask.getException();
                        if (exception == null) {
                            if (completedTask.isCanceled()) {
                                // A cancelled task cancels the continuation with no cause instead
                                // of resuming it with a value.
                                PlaybackController3.Defaults.cancel(cancellableContinuationImpl, null, 1, null);
                                return;
                            }
                            cancellableContinuationImpl.resumeWith(Result.of(completedTask.getResult()));
                            return;
                        }
                        cancellableContinuationImpl.resumeWith(Result.of(ResultKt.createFailure(exception)));
                    }
                });
                if (cancellationTokenSource != null) {
                    cancellableContinuationImpl.invokeOnCancellation(new Function1(){

                        public final void onCancel(Throwable throwable) {
                            cancellationTokenSource.cancel();
                        }

                        @Override
                        public Object invoke(Object object) {
                            this.onCancel((Throwable)object);
                            return Unit.INSTANCE;
                        }
                    });
                }
                // If the listener already resumed, this is the task's value; otherwise it is the
                // suspended marker, which is returned so the caller suspends.
                Object result = cancellableContinuationImpl.getResult();
                if (result == CoroutineSingletons.getCoroutineSuspended()) {
                    ContinuationChecks.verifyCompletion(continuation);
                }
                return result;
            }
            Exception exception = task.getException();
            if (exception != null) {
                throw exception;
            }
            if (!task.isCanceled()) return task.getResult();
            throw new CancellationException("Task " + task + " was cancelled normally.");
        }
        catch (Throwable throwable) {
            // Every throwable, including the checked one from getException, leaves unchanged
            // rather than wrapped.
            throw rethrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
