/*
 * Holder whose readiness comes only from its source's status being complete; the delegate can be
 * replaced at any time and plays no part in readiness.
 */
package unnamed;

/**
 * Holder that keeps its delegate together with the source whose status decides readiness.
 */
public final class DelegatingHolder implements Holder {

    public HolderDelegate delegate;
    public final HolderSource source;

    public DelegatingHolder(HolderDelegate delegate, HolderSource source) {
        this.delegate = delegate;
        this.source = source;
    }

    @Override
    public boolean isReady() {
        // Status is read fresh on each call, so readiness follows the source without caching.
        return source.getStatus().isComplete();
    }

    public final HolderSource getSource() {
        return this.source;
    }

    public final HolderDelegate getDelegate() {
        return this.delegate;
    }

    public final void setDelegate(HolderDelegate delegate) {
        this.delegate = delegate;
    }
}
