/*
 * Tests whether an expiry time is strictly later than a fixed now; take() uses it to find the next
 * retry deadline still ahead.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ExpiryAfterPredicate extends Lambda implements Function1 {

    public final long now;

    public ExpiryAfterPredicate(long now) {
        super(1);
        this.now = now;
    }

    public final Boolean isAfter(long expiry) {
        // An expiry equal to now fails here, matching isDue, which already treats such a record as
        // due.
        return expiry > this.now;
    }

    @Override
    public Object invoke(Object obj) {
        return this.isAfter(((Number) obj).longValue());
    }
}
