/*
 * Immutable value object that holds retry, backoff, rate-limit and outbox limits. The constructor
 * assigns all six fields and then rejects invalid values by calling the argument-error helper.
 * equals, hashCode and toString all cover the same six fields, and equals compares the multiplier
 * with Double.compare.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Retry, rate-limit and outbox limits used by the transport. All values are validated on construction.
 */
public final class TransportConfig {
    public static final Companion Companion = new Companion(null);
    public final int maxRetries;
    public final long initialRetryDelayMs;
    public final long maxRetryDelayMs;
    public final double retryBackoffMultiplier;
    public final long defaultRateLimitSeconds;
    public final int maxOutboxEntries;

    public TransportConfig(int maxRetries, long initialRetryDelayMs, long maxRetryDelayMs,
            double retryBackoffMultiplier, long defaultRateLimitSeconds, int maxOutboxEntries) {
        // Fields are assigned before validation, but a failed check throws, so the constructor
        // does not complete for invalid values.
        this.maxRetries = maxRetries;
        this.initialRetryDelayMs = initialRetryDelayMs;
        this.maxRetryDelayMs = maxRetryDelayMs;
        this.retryBackoffMultiplier = retryBackoffMultiplier;
        this.defaultRateLimitSeconds = defaultRateLimitSeconds;
        this.maxOutboxEntries = maxOutboxEntries;
        // Zero retries is allowed; only negative counts fail.
        if (maxRetries < 0) {
            ArgumentErrors.throwIllegalArgument("maxRetries must be non-negative");
            // If the helper ever returned, throw null would still abort with a
            // NullPointerException, so construction cannot continue past a failed check.
            throw null;
        }
        // The delay must be strictly positive: 0 fails and 1 passes.
        if (initialRetryDelayMs <= 0L) {
            ArgumentErrors.throwIllegalArgument("initialRetryDelayMs must be positive");
            throw null;
        }
        // Equal bounds pass; for example, an initial delay of 500 with a maximum of 500 is
        // accepted, and a maximum of 400 is rejected.
        if (maxRetryDelayMs < initialRetryDelayMs) {
            ArgumentErrors.throwIllegalArgument("maxRetryDelayMs must be >= initialRetryDelayMs");
            throw null;
        }
        // Negated comparison so that NaN is rejected as well.
        if (!(retryBackoffMultiplier >= 1.0)) {
            ArgumentErrors.throwIllegalArgument("retryBackoffMultiplier must be >= 1.0");
            throw null;
        }
        // Zero or negative rate-limit seconds fail, so the smallest accepted value is 1.
        if (defaultRateLimitSeconds <= 0L) {
            ArgumentErrors.throwIllegalArgument("defaultRateLimitSeconds must be positive");
            throw null;
        }
        // The outbox must allow at least one entry.
        if (maxOutboxEntries <= 0) {
            ArgumentErrors.throwIllegalArgument("maxOutboxEntries must be positive");
            throw null;
        }
    }

    public final long getDefaultRateLimitSeconds() {
        return defaultRateLimitSeconds;
    }

    public final long getInitialRetryDelayMs() {
        return initialRetryDelayMs;
    }

    public final int getMaxOutboxEntries() {
        return maxOutboxEntries;
    }

    public final int getMaxRetries() {
        return maxRetries;
    }

    public final long getMaxRetryDelayMs() {
        return maxRetryDelayMs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TransportConfig)) {
            return false;
        }
        TransportConfig other = (TransportConfig) o;
        if (maxRetries != other.maxRetries) {
            return false;
        }
        if (initialRetryDelayMs != other.initialRetryDelayMs) {
            return false;
        }
        if (maxRetryDelayMs != other.maxRetryDelayMs) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN and treats 0.0 and -0.0 as different, which
        // matches Double.hashCode.
        if (Double.compare(retryBackoffMultiplier, other.retryBackoffMultiplier) != 0) {
            return false;
        }
        if (defaultRateLimitSeconds != other.defaultRateLimitSeconds) {
            return false;
        }
        return maxOutboxEntries == other.maxOutboxEntries;
    }

    public final double getRetryBackoffMultiplier() {
        return retryBackoffMultiplier;
    }

    @Override
    public int hashCode() {
        // Uses the usual multiply-by-31 chain over all six fields in declaration order, which
        // keeps it consistent with equals.
        return ((((Integer.hashCode(maxRetries) * 31 + Long.hashCode(initialRetryDelayMs)) * 31
                + Long.hashCode(maxRetryDelayMs)) * 31 + Double.hashCode(retryBackoffMultiplier)) * 31
                + Long.hashCode(defaultRateLimitSeconds)) * 31 + Integer.hashCode(maxOutboxEntries);
    }

    @Override
    public String toString() {
        return "TransportConfig(maxRetries=" + maxRetries + ", initialRetryDelayMs=" + initialRetryDelayMs
                + ", maxRetryDelayMs=" + maxRetryDelayMs + ", retryBackoffMultiplier=" + retryBackoffMultiplier
                + ", defaultRateLimitSeconds=" + defaultRateLimitSeconds + ", maxOutboxEntries=" + maxOutboxEntries
                + ")";
    }

    public static final class Companion {
        public Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
