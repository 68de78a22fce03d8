/*
 * Creates a coroutine from the given two-argument block in the constructor, passing this component
 * for both remaining arguments, and starts it only when onStart runs.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class LifecycleBoundComponent extends BaseLifecycleComponent {
    public final Continuation scopeJob;

    public LifecycleBoundComponent(CoroutineContext coroutineContext, Function2 binaryInvokable) {
        super(coroutineContext, false);
        scopeJob = CoroutineLauncher.createCoroutine(binaryInvokable, this, this);
    }

    @Override
    public void onStart() {
        CoroutineUtilsKt.startCoroutineSafely(scopeJob, this);
    }
}
