/*
 * Continuation base that always reports EmptyCoroutineContext; its constructor accepts a null
 * continuation but sends a non-null one with any other context to FailureUtilsKt.fail.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public abstract class RestrictedSuspendContinuation extends BaseContinuation {
    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    public RestrictedSuspendContinuation(Continuation continuation) {
        super(continuation);
        if (continuation != null) {
            if (continuation.getContext() != EmptyCoroutineContext.INSTANCE) {
                FailureUtilsKt.fail("Coroutines with restricted suspension must have EmptyCoroutineContext");
                throw null;
            }
            return;
        }
    }
}
