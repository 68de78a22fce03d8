package unnamed;

import org.json.JSONObject;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Holds the retry settings and the TransportConfig view derived from them. update replaces both
 * under the instance lock, while getOptions reads the volatile view without locking.
 */
public final class TransportConfigProvider implements ConfigProvider {
    // Companion object
    public static final Companion Companion = new Companion(null);

    // Current retry configuration
    public RetryConfig retryConfig;

    public TransportConfigProvider() {
        RetryConfig.Companion companion = RetryConfig.Companion;
        this.retryConfig = companion.getDefault();
        // Both fields start from the same defaults, so getOptions never returns null before the
        // first update.
        this.options = toOptions(companion.getDefault());
    }

    // Helper functions for extracting values safely from JSON

    private int optPositiveInt(JSONObject json, String key, int defaultValue) {
        int value = json.optInt(key, defaultValue);
        // Absent, non-numeric, zero or negative values all fall back to the default.
        return value > 0 ? value : defaultValue;
    }

    private long optPositiveLong(JSONObject json, String key, long defaultValue) {
        long value = json.optLong(key, defaultValue);
        return value > 0 ? value : defaultValue;
    }

    public double optMultiplier(JSONObject json, String key, double defaultValue) {
        double value = json.optDouble(key, defaultValue);
        // A multiplier below 1.0 would shrink delays between retries, so it falls back to the
        // default, as does NaN. Exactly 1.0 is accepted.
        return (Double.isNaN(value) || value < 1.0) ? defaultValue : value;
    }

    /**
     * Update the configuration based on the snapshot.
     * @param snapshot A ConfigSnapshot instance
     */
    @Override
    public synchronized void update(ConfigSnapshot snapshot) {
        JSONObject json = snapshot.getJson();
        // A snapshot without JSON keeps the previous retryConfig. JSON without a "transport"
        // object resets every field to its default through parseConfig.
        if (json != null) {
            this.retryConfig = parseConfig(json.optJSONObject("transport"));
        }
        // Derive the TransportConfig view from the updated retry config
        this.options = toOptions(this.retryConfig);
    }

    /**
     * Get the current transport config options.
     */
    @Override
    public TransportConfig getOptions() {
        return this.options;
    }

    // Transport config derived from the retry config, volatile for thread safety
    public volatile TransportConfig options;

    /**
     * Convert a RetryConfig into a TransportConfig.
     */
    public TransportConfig toOptions(RetryConfig config) {
        // Integer division truncates, with a floor of one unit. For example, 1_500 µs gives 1 ms and
        // anything under 1_000 µs gives 1 ms. The default 60_000_000 µs rate limit becomes 60 s, while
        // 1_500_000 µs or anything under it would become 1 s.
        return new TransportConfig(
                config.getMaxRetries(),
                Math.max(1L, config.getInitialRetryDelayMus() / 1_000L),  // micros to millis
                Math.max(1L, config.getMaxRetryDelayMus() / 1_000L),      // micros to millis
                config.getRetryBackoffMultiplier(),
                Math.max(1L, config.getDefaultRateLimitMus() / 1_000_000L), // micros to seconds
                config.getMaxOutboxEntries()
        );
    }

    /**
     * Immutable configuration with built-in default ceilings.
     *
     * Fields left at 0 or absent in the JSON fall back to these defaults.
     */
    public static final class RetryConfig {
        public RetryConfig(int maxRetries, long initialRetryDelayMus, long maxRetryDelayMus, double retryBackoffMultiplier, long defaultRateLimitMus, int maxOutboxEntries) {
            this.maxRetries = maxRetries;
            this.initialRetryDelayMus = initialRetryDelayMus;
            this.maxRetryDelayMus = maxRetryDelayMus;
            this.retryBackoffMultiplier = retryBackoffMultiplier;
            this.defaultRateLimitMus = defaultRateLimitMus;
            this.maxOutboxEntries = maxOutboxEntries;
        }

        public final int maxRetries;
        public final long initialRetryDelayMus;
        public final long maxRetryDelayMus;
        public final double retryBackoffMultiplier;
        public final long defaultRateLimitMus;
        public final int maxOutboxEntries;

        public static final Companion Companion = new Companion(null);

        public static final class Companion {
            public Companion() {}

            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            public RetryConfig getDefault() {
                return RetryConfig.getDefault();
            }
        }

        /**
         * In plain units: 3 retries, 1 s first delay, 30 s delay cap, doubling, 60 s rate limit,
         * 500 outbox entries.
         */
        public static final RetryConfig DEFAULT = new RetryConfig(
                /* maxRetries= */ 3,
                /* initialRetryDelayMus= */ 1_000_000L,
                /* maxRetryDelayMus= */ 30_000_000L,
                /* retryBackoffMultiplier= */ 2.0,
                /* defaultRateLimitMus= */ 60_000_000L,
                /* maxOutboxEntries= */ 500
        );

        public static RetryConfig getDefault() {
            return DEFAULT;
        }

        public long getDefaultRateLimitMus() {
            return defaultRateLimitMus;
        }
        public int getMaxRetries() {
            return maxRetries;
        }
        public long getInitialRetryDelayMus() {
            return initialRetryDelayMus;
        }
        public long getMaxRetryDelayMus() {
            return maxRetryDelayMus;
        }
        public double getRetryBackoffMultiplier() {
            return retryBackoffMultiplier;
        }
        public int getMaxOutboxEntries() {
            return maxOutboxEntries;
        }

        // ---- equality / hashing / string ----
        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof RetryConfig)) return false;
            RetryConfig that = (RetryConfig) other;
            // Double.compare keeps equals consistent with hashCode. It treats NaN as equal to
            // itself and 0.0 as distinct from -0.0.
            return this.maxRetries == that.maxRetries &&
                    this.initialRetryDelayMus == that.initialRetryDelayMus &&
                    this.maxRetryDelayMus == that.maxRetryDelayMus &&
                    Double.compare(this.retryBackoffMultiplier, that.retryBackoffMultiplier) == 0 &&
                    this.defaultRateLimitMus == that.defaultRateLimitMus &&
                    this.maxOutboxEntries == that.maxOutboxEntries;
        }

        @Override
        public int hashCode() {
            return ((((Integer.hashCode(maxRetries) * 31 +
                    Long.hashCode(initialRetryDelayMus)) * 31 +
                    Long.hashCode(maxRetryDelayMus)) * 31 +
                    Double.hashCode(retryBackoffMultiplier)) * 31 +
                    Long.hashCode(defaultRateLimitMus)) * 31 +
                    Integer.hashCode(maxOutboxEntries);
        }

        @Override
        public String toString() {
            return "BECeiling(maxRetries=" + maxRetries +
                    ", initialRetryDelayMus=" + initialRetryDelayMus +
                    ", maxRetryDelayMus=" + maxRetryDelayMus +
                    ", retryBackoffMultiplier=" + retryBackoffMultiplier +
                    ", defaultRateLimitMus=" + defaultRateLimitMus +
                    ", maxOutboxEntries=" + maxOutboxEntries +
                    ")";
        }
    }

    /**
     * Parse only the "transport" section of the config.
     * Missing or out-of-range fields fall back to {@link RetryConfig#getDefault()}.
     */
    public RetryConfig parseConfig(JSONObject json) {
        // A missing "transport" section means every field takes its default.
        if (json == null) return RetryConfig.Companion.getDefault();
        // Each field is validated on its own, so one bad value falls back alone without discarding
        // the others. The initial delay is then capped at the maximum delay.
        long maxRetryDelayMus = optPositiveLong(json, "max_retry_delay_mus", RetryConfig.Companion.getDefault().getMaxRetryDelayMus());
        return new RetryConfig(
                optPositiveInt(json, "max_retries", RetryConfig.Companion.getDefault().getMaxRetries()),
                Math.min(optPositiveLong(json, "initial_retry_delay_mus", RetryConfig.Companion.getDefault().getInitialRetryDelayMus()), maxRetryDelayMus),
                maxRetryDelayMus,
                optMultiplier(json, "retry_backoff_multiplier", RetryConfig.Companion.getDefault().getRetryBackoffMultiplier()),
                optPositiveLong(json, "default_rate_limit_mus", RetryConfig.Companion.getDefault().getDefaultRateLimitMus()),
                optPositiveInt(json, "max_outbox_entries", RetryConfig.Companion.getDefault().getMaxOutboxEntries())
        );
    }

    public static final class Companion {
        public Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
