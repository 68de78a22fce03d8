package unnamed;

import java.util.concurrent.CancellationException;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Job;

/**
 * A task that wraps a continuation. When run, it takes the state by invoking {@link #takeState()}
 * and resumes the continuation with the value returned by {@link #getSuccessfulResult(Object)},
 * with the failure cause, or with the cancellation cause of the job in the continuation's context.
 * Exceptions thrown while doing so are passed to {@link #handleFatalException(Throwable)}.
 */
public abstract class ResumableTask extends z08 {
    /**
     * Passed to oj1.b in run() to decide whether a cancelled job is checked at all.
     */
    public int mode;

    public ResumableTask(int mode) {
        this.mode = mode;
    }

    /**
     * Called just before resuming with the job's cancellation cause; does nothing by default.
     */
    public void onCancellation(Object takenState, Throwable cause) {}

    public abstract Continuation getDelegate();

    /**
     * Returns a non-null {@link Throwable} if the state of this task represents
     * a failed completion, {@code null} otherwise.
     */
    public Throwable exceptionOf(Object state) {
        // Only an am0 state counts as a failure; any other state, including null, gives null.
        am0 completed;
        if (state instanceof am0) {
            completed = (am0) state;
        } else {
            completed = null;
        }
        if (completed != null) {
            return completed.a;
        }
        return null;
    }

    public Object getSuccessfulResult(Object state) {
        return state;
    }

    public final void handleFatalException(Throwable exception) {
        // The original exception is kept as the cause and reported through the delegate's context.
        hx0 reason = new hx0("Fatal exception in coroutines machinery for " + this
                + ". Please read KDoc to 'handleFatalException' method and report this incident to maintainers", exception);
        zw0.a(getDelegate().getContext(), reason);
    }

    /**
     * Called from {@link #run()}, returns the state to resume the delegate continuation with.
     */
    public abstract Object takeState();

    @Override
    public final void run() {
        try {
            // Assumes the delegate is a kj1; any other type throws ClassCastException, which
            // reaches handleFatalException.
            kj1 dispatched = (kj1) getDelegate();
            Continuation continuation = dispatched.e;
            Object countOrElement = dispatched.g;
            CoroutineContext context = continuation.getContext();
            Object oldValue = c48.f(context, countOrElement);
            vj8 undispatched;
            if (oldValue != c48.a) {
                undispatched = sw0.j(continuation, context, oldValue);
            } else {
                undispatched = null;
            }
            try {
                CoroutineContext continuationContext = continuation.getContext();
                Object state = takeState();
                Throwable exception = exceptionOf(state);
                // An exception the continuation was resumed with takes precedence over cancellation.
                Job job = null;
                // The job is looked up only when there is no failure and oj1.b(mode) holds;
                // otherwise cancellation is never checked.
                if (exception == null && oj1.b(mode)) {
                    job = (Job) continuationContext.get(Job.Key);
                }
                // A present but inactive job beats a successful state: onCancellation runs, then
                // the continuation gets the job's cancellation exception.
                if (job != null && !job.isActive()) {
                    CancellationException cause = job.getCancellationException();
                    onCancellation(state, cause);
                    continuation.resumeWith(ResultKt.createFailure(cause));
                } else if (exception != null) {
                    continuation.resumeWith(ResultKt.createFailure(exception));
                } else {
                    continuation.resumeWith(getSuccessfulResult(state));
                }
            } finally {
                // oldValue is restored unless undispatched exists and its Q0() returns false.
                if (undispatched == null || undispatched.Q0()) {
                    c48.d(context, oldValue);
                }
            }
        } catch (Throwable e) {
            // Any throwable from resuming or from the finally block ends up here instead of
            // leaving run().
            handleFatalException(e);
        }
    }
}
