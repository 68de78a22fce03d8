/*
 * Runs a batch fetch for a map of keys to completion callbacks on an executor and blocks the
 * caller until it ends. The repository returns the keys it fetched. A non-empty result sets the
 * ready flag that isReady reports, and each returned key with a mapped callback gets onComplete.
 * Any throwable from submitting, running or waiting on the task is caught and passed to the error
 * reporter.
 */
package unnamed;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import kotlin.Unit;

public final class BatchFetchRunner implements FlowExecutor {
    public final ExecutorService executor;
    public final FlowContext repository;
    public boolean ready;

    public BatchFetchRunner(ExecutorService executorService, FlowContext flowContext) {
        this.executor = executorService;
        this.repository = flowContext;
    }

    public static final FlowContext getRepository(BatchFetchRunner batchFetchRunner) {
        return batchFetchRunner.repository;
    }

    @Override
    public boolean isReady() {
        return this.ready;
    }

    /**
     * Lets the anonymous callable set the flag from the executor thread.
     */
    public static final void setReady(BatchFetchRunner batchFetchRunner, boolean z) {
        batchFetchRunner.ready = z;
    }

    // Fetches the given keys on the executor, waits for the result and notifies each returned key's callback.
    @Override
    public void execute(final Map onComplete) {
        ExecutorService executorService = this.executor;
        Object outcome;
        try {
            Outcome.Companion companion = Outcome.COMPANION;
            // get() blocks execute until the task ends, and an exception from the task or from
            // waiting lands in the catch below.
            outcome = Outcome.of(executorService.submit(new Callable() {
                @Override
                public final Object call() {
                    // The map's key set is turned into a list and passed to fetch.
                    List fetched = BatchFetchRunner.getRepository(BatchFetchRunner.this).fetch(CollectionHelpers.toList(onComplete.keySet()));
                    // A null result makes the task return null and skips every callback, and it is
                    // not reported as a failure.
                    if (fetched != null) {
                        if (!fetched.isEmpty()) {
                            BatchFetchRunner.setReady(BatchFetchRunner.this, true);
                        }
                        for (String str : (List<String>) fetched) {
                            // Returned keys that are absent from the map, or mapped to null, are
                            // skipped.
                            CompletionCallback callback = (CompletionCallback) onComplete.get(str);
                            if (callback != null) {
                                callback.onComplete();
                            }
                        }
                        return Unit.INSTANCE;
                    }
                    return null;
                }
            }).get());
        } catch (Throwable th) {
            Outcome.Companion companion2 = Outcome.COMPANION;
            outcome = Outcome.of(FailureFactory.createFailure(th));
        }
        // Only a failure is reported; a successful result is boxed and otherwise ignored.
        Throwable failure = Outcome.exceptionOrNull(outcome);
        if (failure != null) {
            ErrorReporter.report(failure);
        }
        Outcome.box(outcome);
    }
}
