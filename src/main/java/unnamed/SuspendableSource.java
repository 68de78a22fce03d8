/*
 * Suspending source contract: two continuation-taking awaits, cancellation with a
 * CancellationException, an ElementIterator and a result getter.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public interface SuspendableSource {

    public abstract Object await(Continuation2 continuation);

    public abstract Object awaitResult(Continuation2 continuation);

    public abstract void cancel(CancellationException cancellationException);

    public abstract ElementIterator iterator();

    public abstract Object getResult();
}
