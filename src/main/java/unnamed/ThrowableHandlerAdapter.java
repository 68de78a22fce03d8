package unnamed;

import kotlin.jvm.functions.Function3;
import kotlin.coroutines.CoroutineContext;

public final class ThrowableHandlerAdapter implements Function3 {
    public final Object receiver;
    public final RetryHandler handler;

    /**
     * The continuation argument is not stored. invoke always passes null in its place.
     */
    public ThrowableHandlerAdapter(Object receiver, RetryHandler handler, ResultContinuation continuation) {
        this.receiver = receiver;
        this.handler = handler;
    }

    @Override
    public final Object invoke(Object throwable, Object checkRetrySignal, Object e) {
        // The first and third arguments are cast to Throwable and CoroutineContext. Other types throw
        // ClassCastException.
        return RetryHandler.handleError(this.receiver, this.handler, (ResultContinuation)null, (Throwable)throwable, checkRetrySignal, (CoroutineContext)e);
    }
}
