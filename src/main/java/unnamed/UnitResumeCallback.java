/*
 * Resumes the wrapped continuation with Unit when a failure arrives, ignoring the error, and
 * always reports not cancelled.
 */
package unnamed;

import kotlin.Unit;

public final class UnitResumeCallback extends ContinuationBase {
    public final Resumable continuation;

    public UnitResumeCallback(Resumable continuation) {
        this.continuation = continuation;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public void onFailure(Throwable error) {
        continuation.resumeWith(Unit.INSTANCE);
    }
}
