/*
 * Suspends a coroutine until a ListenableFuture completes. A future that is already done returns
 * its value at once, and an ExecutionException is replaced by its cause. Otherwise a
 * CancellableWaiter wraps the intercepted continuation and a FutureResumer is registered on the
 * future. Cancelling the coroutine cancels the future without interrupting it.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public abstract class FutureAwaiter {
	public static final Object awaitFuture(ListenableFuture future, Continuation continuation) {
		try {
			try {
				if(future.isDone()) {
					return UninterruptibleFutures.getUninterruptibly(future);
				}
			}
			catch(ExecutionException e) {
				throw FutureAwaiter.unwrapExecutionCause(e);
			}

			// Registered with InlineExecutor, so the resumer runs on whichever thread completes
			// the future.
			CancellableWaiter waiter = new CancellableWaiter(ContinuationIntercepts.intercepted(continuation), 1);
			waiter.initCancellability();
			future.addListener(new FutureResumer(future, waiter), InlineExecutor.INSTANCE);

			final class CancelOnCompletion extends Lambda implements Function1 {
				public CancelOnCompletion() {
					super(1);
				}

				public final void onCancel(Throwable cause) {
					future.cancel(false);
				}

				@Override
				public Object invoke(Object arg) {
					this.onCancel(((Throwable)arg));
					return Unit.INSTANCE;
				}
			}

			// Passes false to cancel, so a running task is not interrupted.
			waiter.invokeOnCancellation(new CancelOnCompletion());
			Object result = waiter.getResult();
			// The suspended marker means no value yet; the caller suspends and the continuation is
			// resumed later.
			if(result == CoroutineSingletons.getSuspendedMarker()) {
				ContinuationChecks.verifyCompletion(continuation);
			}

			return result;
		}
		catch(Throwable thrown) {
			// Sneaky rethrow: checked throwables propagate unchanged without being wrapped.
			throw rethrow(thrown);
		}
	}

	public static final Throwable unwrapExecutionCause(ExecutionException exception) {
		Throwable cause = exception.getCause();
		// Throws NullPointerException when the ExecutionException carries no cause.
		cause.getClass();
		return cause;
	}

	// Throws the given throwable unchanged without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
