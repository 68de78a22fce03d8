/*
 * Finds the MonotonicFrameClock in a coroutine context and forwards withFrameNanos to it.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

public abstract class MonotonicFrameClockKt {

    public static final MonotonicFrameClock getMonotonicFrameClock(CoroutineContext context) {
        MonotonicFrameClock clock = (MonotonicFrameClock) context.get(MonotonicFrameClock.Key);
        if (clock != null) {
            return clock;
        }
        // Missing clocks go to StateErrorWithMessage.throwIllegalState; null comes back only if
        // that call returns.
        StateErrorWithMessage.throwIllegalState("A MonotonicFrameClock is not available in this CoroutineContext. Callers should supply an appropriate MonotonicFrameClock using withContext.");
        return null;
    }

    public static final Object withFrameNanos(Function1 onFrame, Continuation continuation) {
        return getMonotonicFrameClock(continuation.getContext()).withFrameNanos(onFrame, continuation);
    }
}
