package unnamed;

public final class LifecycleBoundComponent extends BaseLifecycleComponent {
    public final xv0 scopeJob;

    public LifecycleBoundComponent(ow0 coroutineContext, BinaryInvokable binaryInvokable) {
        super(coroutineContext, false);
        // The coroutine is created here but does not run until onStart starts it.
        scopeJob = CoroutineLauncher.createCoroutine(binaryInvokable, this, this);
    }

    @Override
    public void onStart() {
        CoroutineUtilsKt.startCoroutineSafely(scopeJob, this);
    }
}
