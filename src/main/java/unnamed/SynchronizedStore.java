/*
 * Lets several threads share a token store by running each call on the delegate while holding one
 * lock object. As a result, no two calls made through this wrapper overlap.
 */
package unnamed;

import java.util.List;

public final class SynchronizedStore implements TokenStore {
    public final TokenStore delegate;
    /**
     * Each wrapper gets its own lock, so the delegate is guarded only when it is reached through
     * this wrapper.
     */
    public final Object lock;

    public SynchronizedStore(TokenStore delegate) {
        this.delegate = delegate;
        this.lock = new Object();
    }

    @Override
    public WorkToken tokenFor(WorkGenerationId workGenerationId) {
        WorkToken token;
        // The result is copied to a local inside the block and returned after the lock is
        // released; the other three methods follow the same pattern.
        synchronized (this.lock) {
            token = this.delegate.tokenFor(workGenerationId);
        }
        return token;
    }

    @Override
    public boolean contains(WorkGenerationId workGenerationId) {
        boolean contains;
        synchronized (this.lock) {
            contains = this.delegate.contains(workGenerationId);
        }
        return contains;
    }

    @Override
    public WorkToken lookupToken(WorkGenerationId workGenerationId) {
        WorkToken token;
        synchronized (this.lock) {
            token = this.delegate.lookupToken(workGenerationId);
        }
        return token;
    }

    @Override
    public List remove(String workSpecId) {
        List remove;
        synchronized (this.lock) {
            remove = this.delegate.remove(workSpecId);
        }
        return remove;
    }
}
