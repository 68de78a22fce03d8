/*
 * Turns configuration payloads into the Limits that getConfig hands out, starting from
 * MagicNumbers defaults. Each onConfigUpdated parses the payload's "data_hub" object into
 * MagicNumbers, replacing any missing, non-numeric or non-positive value with its default, then
 * builds fresh Limits through toLimits. If validation of those Limits finds problems, the overflow
 * threshold is capped at the quota and the Limits are rebuilt. Updates are synchronized, while
 * limits is volatile so getConfig reads the latest Limits without locking. Per-category tombstone
 * policies start from the defaults and are overridden only for JSON keys listed in
 * categoryAliases.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MagicNumbersProvider implements ConfigSource {
    /**
     * Maps JSON keys under "tombstone_policies" to the category names used in the policy map; keys
     * missing from this map are ignored.
     */
    public static final Map categoryAliases = MapBuilderKt.mapOf(
            Tuples.pair("navigations", "NAVIGATION"),
            Tuples.pair("interactions", "INTERACTION"),
            Tuples.pair("lifecycle", "LIFECYCLE"),
            Tuples.pair("network", "NETWORK"),
            Tuples.pair("console_log", "CONSOLE_LOG"),
            Tuples.pair("belmetor_logs", "BELMETOR_LOG")
    );

    public static final Companion Companion = new Companion(null);
    /**
     * Written by the constructor and the synchronized onConfigUpdated, read without a lock by
     * getConfig, hence volatile.
     */
    public volatile Limits limits;
    public MagicNumbers magicNumbers;

    public MagicNumbersProvider() {
        MagicNumbers.Companion companion = MagicNumbers.Companion;
        this.magicNumbers = companion.getDefault();
        this.limits = buildLimits(companion.getDefault());
    }

    /**
     * Falls back to the default for a null object, an absent key, or a value of zero or less:
     * "telemetry_quota_count": 0 yields 500.
     */
    private final int optIntOrDefault(JSONObject json, String str, int i) {
        int value = json != null ? json.optInt(str, i) : i;
        return value <= 0 ? i : value;
    }

    /**
     * Same fallback rules as optIntOrDefault, for long values.
     */
    private final long optLongOrDefault(JSONObject json, String str, long j) {
        long value = json != null ? json.optLong(str, j) : j;
        return value <= 0 ? j : value;
    }

    @Override
    public synchronized void onConfigUpdated(ConfigEvent event) {
        JSONObject payload = event.getPayload();
        if (payload != null) {
            // When "data_hub" is missing, parseMagicNumbers returns the defaults and drops earlier
            // values. A null payload keeps the current magicNumbers.
            this.magicNumbers = parseMagicNumbers(payload.optJSONObject("data_hub"));
        }
        // Limits are rebuilt even when the payload is null.
        this.limits = buildLimits(this.magicNumbers);
    }

    /**
     * Mask 29 (1+4+8+16) tells copy$default to keep every field except the overflow threshold. A
     * quota of 1000 with threshold 4000 that fails validation is rebuilt with threshold 1000, and
     * the rebuilt Limits are returned without a second validation.
     */
    public final Limits buildLimits(MagicNumbers magicNumbers) {
        Limits limits = toLimits(magicNumbers);
        // When validation reports problems, cap the overflow threshold at the quota and rebuild.
        return limits.validate().isEmpty()
                ? limits
                : toLimits(
                MagicNumbers.copy$default(
                        magicNumbers,
                        0L,
                        Math.min(
                                magicNumbers.getStreamingOverflowThresholdBytes(),
                                magicNumbers.getStreamingQuotaBytes()),
                        0,
                        0,
                        null,
                        29,
                        null));
    }

    /**
     * Quota, threshold and telemetry count come from the top level. The submit queue capacity
     * comes from the nested "internal_magic_numbers", and if that object is absent internalJson is
     * null and the default 2048 applies.
     */
    public final MagicNumbers parseMagicNumbers(JSONObject json) {
        if (json == null) {
            return MagicNumbers.Companion.getDefault();
        }
        JSONObject internalJson = json.optJSONObject("internal_magic_numbers");
        return new MagicNumbers(
                optLongOrDefault(
                        json,
                        "streaming_quota_uncompressed_bytes",
                        MagicNumbers.Companion.getDefault().getStreamingQuotaBytes()),
                optLongOrDefault(
                        json,
                        "streaming_overflow_threshold_uncompressed_bytes",
                        MagicNumbers.Companion.getDefault().getStreamingOverflowThresholdBytes()),
                optIntOrDefault(
                        json,
                        "telemetry_quota_count",
                        MagicNumbers.Companion.getDefault().getTelemetryQuotaCount()),
                optIntOrDefault(
                        internalJson,
                        "submit_queue_capacity",
                        MagicNumbers.Companion.getDefault().getSubmitQueueCapacity()),
                parseTombstonePolicies(
                        json.optJSONObject("tombstone_policies")));
    }

    public final Limits toLimits(MagicNumbers magicNumbers) {
        return new Limits(
                magicNumbers.getStreamingQuotaBytes(),
                magicNumbers.getTelemetryQuotaCount(),
                magicNumbers.getStreamingOverflowThresholdBytes(),
                magicNumbers.getPerTypeTombstonePolicies(),
                magicNumbers.getSubmitQueueCapacity());
    }

    /**
     * Starts from the default per-category policies. Each recognised key with an object value
     * replaces its category; a missing "capacity" or "retained_batches" is passed to BatchLimit as
     * -1.
     */
    public final Map parseTombstonePolicies(JSONObject json) {
        Map policies = MapBuilderKt.toMutableMap(
                MagicNumbers.Companion.getDefault().getPerTypeTombstonePolicies());
        if (json != null) {
            Iterator keys = json.keys();
            while (keys.hasNext()) {
                String str = (String) keys.next();
                String str2 = (String) categoryAliases.get(str);
                if (str2 != null) {
                    JSONObject policyJson = json.optJSONObject(str);
                    if (policyJson == null) {
                        // A recognised key whose value is not a JSON object leaves that category's
                        // default in place.
                        continue;
                    } else {
                        int i = policyJson.optInt("capacity", -1);
                        int i2 = policyJson.optInt("retained_batches", -1);
                        try {
                            policies.put(str2, new BatchLimit(i, i2));
                        } catch (IllegalArgumentException unused) {
                        }
                    }
                }
            }
        }
        return policies;
    }

    @Override
    public Limits getConfig() {
        return this.limits;
    }

    /**
     * Immutable holder for the five raw settings; equals and hashCode cover all five fields.
     */
    public static final class MagicNumbers {
        public static final Companion Companion = new Companion(null);
        /**
         * These values apply whenever a key is missing or non-positive, and the map is the base
         * that parsed tombstone policies override per category.
         */
        public static final MagicNumbers DEFAULT = new MagicNumbers(
                2097152L, 500000L, 500, 2048, MapBuilderKt.mapOf(
                Tuples.pair(
                        "NAVIGATION",
                        new BatchLimit(200, 5)),
                Tuples.pair(
                        "INTERACTION",
                        new BatchLimit(200, 5)),
                Tuples.pair(
                        "LIFECYCLE",
                        new BatchLimit(100, 5)),
                Tuples.pair(
                        "NETWORK",
                        new BatchLimit(300, 6)),
                Tuples.pair(
                        "CONSOLE_LOG",
                        new BatchLimit(300, 6)),
                Tuples.pair(
                        "BELMETOR_LOG",
                        new BatchLimit(300, 6))));

        public final Map perTypeTombstonePolicies;
        public final long streamingOverflowThresholdBytes;
        public final long streamingQuotaBytes;
        public final int submitQueueCapacity;
        public final int telemetryQuotaCount;

        public MagicNumbers(
                long streamingQuotaBytes, long streamingOverflowThresholdBytes, int telemetryQuotaCount,
                int submitQueueCapacity, Map perTypeTombstonePolicies) {
            this.streamingQuotaBytes = streamingQuotaBytes;
            this.streamingOverflowThresholdBytes = streamingOverflowThresholdBytes;
            this.telemetryQuotaCount = telemetryQuotaCount;
            this.submitQueueCapacity = submitQueueCapacity;
            this.perTypeTombstonePolicies = perTypeTombstonePolicies;
        }

        public static final MagicNumbers getDefault() {
            return DEFAULT;
        }

        /**
         * Each bit of i3 takes a field from magicNumbers instead of the argument: 1 quota, 2
         * overflow threshold, 4 telemetry count, 8 submit capacity, 16 policies. The mask 29 thus
         * keeps only j2 from the arguments, and obj is ignored.
         */
        public static MagicNumbers copy$default(
                MagicNumbers magicNumbers,
                long j,
                long j2,
                int i,
                int i2,
                Map map,
                int i3,
                Object obj) {
            if ((i3 & 1) != 0) {
                j = magicNumbers.streamingQuotaBytes;
            }
            long j3 = j;
            if ((i3 & 2) != 0) {
                j2 = magicNumbers.streamingOverflowThresholdBytes;
            }
            long j4 = j2;
            if ((i3 & 4) != 0) {
                i = magicNumbers.telemetryQuotaCount;
            }
            int i4 = i;
            if ((i3 & 8) != 0) {
                i2 = magicNumbers.submitQueueCapacity;
            }
            int i5 = i2;
            if ((i3 & 16) != 0) {
                map = magicNumbers.perTypeTombstonePolicies;
            }
            return magicNumbers.copy(j3, j4, i4, i5, map);
        }

        public final MagicNumbers copy(
                long streamingQuotaBytes, long streamingOverflowThresholdBytes, int telemetryQuotaCount,
                int submitQueueCapacity, Map perTypeTombstonePolicies) {
            return new MagicNumbers(streamingQuotaBytes, streamingOverflowThresholdBytes, telemetryQuotaCount,
                    submitQueueCapacity, perTypeTombstonePolicies);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof MagicNumbers)) {
                return false;
            }
            MagicNumbers magicNumbers = (MagicNumbers) obj;
            return this.streamingQuotaBytes == magicNumbers.streamingQuotaBytes
                    && this.streamingOverflowThresholdBytes
                    == magicNumbers.streamingOverflowThresholdBytes
                    && this.telemetryQuotaCount == magicNumbers.telemetryQuotaCount
                    && this.submitQueueCapacity == magicNumbers.submitQueueCapacity
                    && CharComparator.areEqual(
                    this.perTypeTombstonePolicies, magicNumbers.perTypeTombstonePolicies);
        }

        public final Map getPerTypeTombstonePolicies() {
            return this.perTypeTombstonePolicies;
        }

        public final long getStreamingOverflowThresholdBytes() {
            return this.streamingOverflowThresholdBytes;
        }

        public final long getStreamingQuotaBytes() {
            return this.streamingQuotaBytes;
        }

        public final int getSubmitQueueCapacity() {
            return this.submitQueueCapacity;
        }

        public final int getTelemetryQuotaCount() {
            return this.telemetryQuotaCount;
        }

        @Override
        public int hashCode() {
            // Combines the fields in the same order as equals, multiplying the running value by 31
            // before each addition.
            return (((((((Long.hashCode(this.streamingQuotaBytes) * 31)
                    + Long.hashCode(this.streamingOverflowThresholdBytes))
                    * 31)
                    + Integer.hashCode(this.telemetryQuotaCount))
                    * 31)
                    + Integer.hashCode(this.submitQueueCapacity))
                    * 31)
                    + this.perTypeTombstonePolicies.hashCode();
        }

        @Override
        public String toString() {
            return "BECeiling(streamingQuotaBytes="
                    + this.streamingQuotaBytes
                    + ", streamingOverflowThresholdBytes="
                    + this.streamingOverflowThresholdBytes
                    + ", telemetryQuotaCount="
                    + this.telemetryQuotaCount
                    + ", submitQueueCapacity="
                    + this.submitQueueCapacity
                    + ", perTypeTombstonePolicies="
                    + this.perTypeTombstonePolicies
                    + ")";
        }

        public static final class Companion {
            public Companion(DefaultConstructorMarker constructorMarker) {
                this();
            }

            public final MagicNumbers getDefault() {
                return MagicNumbers.getDefault();
            }

            public Companion() {
            }
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public Companion() {
        }
    }
}
