/*
 * Holds five immutable limit settings (a streaming byte quota, a telemetry count quota, a
 * streaming overflow threshold, a map of per-type tombstone policies and a submit queue capacity)
 * with value-based equality. It also has a validate pass that collects every rule violation as a
 * message instead of throwing. equals and hashCode cover all five fields, so two instances built
 * from equal inputs behave as the same key in hashed collections.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;

public final class Limits {
    public final long streamingQuotaBytes;
    public final int telemetryQuotaCount;
    public final long streamingOverflowThresholdBytes;
    public final Map perTypeTombstonePolicies;
    public final int submitQueueCapacity;

    public Limits(long streamingQuotaBytes, int telemetryQuotaCount, long streamingOverflowThresholdBytes, Map perTypeTombstonePolicies, int submitQueueCapacity) {
        this.streamingQuotaBytes = streamingQuotaBytes;
        this.telemetryQuotaCount = telemetryQuotaCount;
        this.streamingOverflowThresholdBytes = streamingOverflowThresholdBytes;
        this.submitQueueCapacity = submitQueueCapacity;
        // The policy map is stored through MapBuildersKt.toImmutableMap, and equals, hashCode and
        // validate all read this stored form rather than the caller's argument.
        this.perTypeTombstonePolicies = MapBuildersKt.toImmutableMap(perTypeTombstonePolicies);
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
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Limits)) {
            return false;
        } else {
            Limits that = (Limits)other;
            if (this.streamingQuotaBytes != that.streamingQuotaBytes) {
                return false;
            } else if (this.telemetryQuotaCount != that.telemetryQuotaCount) {
                return false;
            } else if (this.streamingOverflowThresholdBytes != that.streamingOverflowThresholdBytes) {
                return false;
            } else if (!Intrinsics.areEqual(this.perTypeTombstonePolicies, that.perTypeTombstonePolicies)) {
                return false;
            } else {
                return this.submitQueueCapacity == that.submitQueueCapacity;
            }
        }
    }

    /**
     * Runs every check whatever earlier checks found and returns the messages in check order, so
     * an empty list means the settings pass. Example: quota 100, threshold 150 and an empty policy
     * map give two messages, the threshold one and then the map one.
     */
    public final List validate() {
        List errors = new ArrayList();
        if (this.streamingQuotaBytes <= 0L) {
            errors.add("streamingQuotaBytes must be > 0");
        }

        if (this.telemetryQuotaCount <= 0) {
            errors.add("telemetryQuotaCount must be > 0");
        }

        long threshold = this.streamingOverflowThresholdBytes;
        // The threshold must lie in the range (0, quota]: with a quota of 100, a threshold of 100
        // passes but 0 or 101 fails. A quota of zero or less leaves no threshold that can pass, so
        // that case always reports at least two messages.
        if ((threshold <= 0L) || (threshold > this.streamingQuotaBytes)) {
            errors.add("streamingOverflowThresholdBytes must be in (0, streamingQuotaBytes]");
        }

        if (this.perTypeTombstonePolicies.isEmpty()) {
            errors.add("perTypeTombstonePolicies must be non-empty");
        }

        if (this.submitQueueCapacity <= 0) {
            errors.add("submitQueueCapacity must be > 0");
        }

        return errors;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order as equals with multiplier 31, so instances that
        // equals accepts share a hash.
        return ((((Long.hashCode(this.streamingQuotaBytes) * 31 + Integer.hashCode(this.telemetryQuotaCount)) * 31 + Long.hashCode(this.streamingOverflowThresholdBytes)) * 31 + this.perTypeTombstonePolicies.hashCode()) * 31 + Integer.hashCode(this.submitQueueCapacity));
    }

    @Override
    public String toString() {
        return "DataHubConfig(streamingQuotaBytes=" + this.streamingQuotaBytes + ", telemetryQuotaCount=" + this.telemetryQuotaCount + ", streamingOverflowThresholdBytes=" + this.streamingOverflowThresholdBytes + ", perTypeTombstonePolicies=" + this.perTypeTombstonePolicies + ", submitQueueCapacity=" + this.submitQueueCapacity + ")";
    }
}
