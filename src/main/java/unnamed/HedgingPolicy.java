/*
 * Value object holding hedging settings: an attempt count, a delay in nanoseconds and a set of
 * non-fatal status codes. Equality, hashing and toString each cover exactly these three fields, so
 * two policies built from equal inputs compare equal and hash alike.
 */
package unnamed;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * Immutable hedging policy settings.
 */
public final class HedgingPolicy {
    
    public final int maxAttempts;
    public final long hedgingDelayNanos;
    public final Set nonFatalStatusCodes;

    public HedgingPolicy(int maxAttempts, long hedgingDelayNanos, Set nonFatalStatusCodes) {
        this.maxAttempts = maxAttempts;
        this.hedgingDelayNanos = hedgingDelayNanos;
        // Copying into an ImmutableSet decouples the policy from later changes to the caller's
        // set; Guava rejects a null set or null elements here with an exception.
        this.nonFatalStatusCodes = ImmutableSet.copyOf(nonFatalStatusCodes);
    }
   
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other == null || this.getClass() != other.getClass()) {
            return false;
        } else {
            HedgingPolicy otherPolicy = (HedgingPolicy) other;
            return this.maxAttempts == otherPolicy.maxAttempts
                    && this.hedgingDelayNanos == otherPolicy.hedgingDelayNanos
                    && Objects.equal(this.nonFatalStatusCodes, otherPolicy.nonFatalStatusCodes);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(maxAttempts, hedgingDelayNanos, nonFatalStatusCodes);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("maxAttempts", maxAttempts)
                .add("hedgingDelayNanos", hedgingDelayNanos)
                .add("nonFatalStatusCodes", nonFatalStatusCodes)
                .toString();
    }
}
