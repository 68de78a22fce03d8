package unnamed;

/**
 * A cancel flag that only an explicit cancel() sets.
 */
public class DefaultCancelable implements Cancelable {
    public volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
