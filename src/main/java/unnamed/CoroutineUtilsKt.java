/*
 * Starts coroutines through interception and cancellable resumption with Unit. Any start-up
 * failure goes to the completion continuation and is then rethrown.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public abstract class CoroutineUtilsKt {
	public static final void resumeWithException(Continuation $this$resumeWithException, Throwable exception) {
		$this$resumeWithException.resumeWith(ResultKt.createFailure(exception));
		// The failure reaches the continuation first, then the same throwable is rethrown
		// unchecked, so this method never returns normally.
		throw sneakyThrow(exception);
	}

	public static final void startCoroutineSafely(Continuation $this$startCoroutineSafely, Continuation completion) {
		try {
			DispatchedResumer.resumeCancellable(CoroutineLauncher.intercepted($this$startCoroutineSafely), Unit.INSTANCE);
		} catch (Throwable error) {
			resumeWithException(completion, error);
		}
	}

	public static final void startCoroutineCancellable(Function2 $this$startCoroutineCancellable, Object receiver, Continuation completion) {
		try {
			DispatchedResumer.resumeCancellable(CoroutineLauncher.intercepted(CoroutineLauncher.createCoroutine($this$startCoroutineCancellable, receiver, completion)), Unit.INSTANCE);
		} catch (Throwable error) {
			resumeWithException(completion, error);
		}

	}

	// Rethrows any throwable without declaring it as a checked exception.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so any Throwable passes through unchanged; the RuntimeException
		// return type only lets callers write throw.
		throw (T) thrown;
	}
}
