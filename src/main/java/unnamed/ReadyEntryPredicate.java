/*
 * Filters take()'s candidates down to entries other than the head that are due by now and not
 * fence-blocked, using the queue's own rules through its static bridges.
 */
package unnamed;

import java.util.Set;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ReadyEntryPredicate extends Lambda implements Function1 {

    public final OutboxRecord target;

    public final OutboxQueue queue;

    public final long now;

    public final Set blocked;

    public ReadyEntryPredicate(OutboxRecord target, OutboxQueue queue, long now, Set blocked) {
        super(1);
        this.target = target;
        this.queue = queue;
        this.now = now;
        this.blocked = blocked;
    }

    public final Boolean matches(OutboxRecord candidate) {
        // The head is excluded by key because take() has already found it not ready; the checks
        // short-circuit left to right.
        return !Intrinsics.areEqual(candidate.getKey(), this.target.getKey()) && OutboxQueue.isDueFor(this.queue, candidate, this.now) && OutboxQueue.isUnblockedFor(this.queue, candidate, this.blocked);
    }

    @Override
    public Object invoke(Object candidate) {
        return this.matches((OutboxRecord) candidate);
    }
}
