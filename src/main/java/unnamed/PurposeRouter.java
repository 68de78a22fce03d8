/*
 * Routes an event by its purpose bits: bit 1 means streaming, bit 2 telemetry, and any other bit
 * makes route skip it with a logged error and a report. Streaming entries go to bucket 1 while
 * streamingAllowed is set and the streamed byte count is under its limit, otherwise to bucket 2.
 * Telemetry entries need telemetryAllowed and a write count under its limit; otherwise they are
 * dropped. The routing checks only read the counters: recordUsage increases them after a write and
 * resetQuotas zeroes them.
 */
package unnamed;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Default [EntryRouter] using atomic counters for quota tracking.
 */
public final class PurposeRouter implements EntryRouter {

    /**
     * The streaming limit is compared with a byte total, because recordUsage adds bytesAdded,
     * while the telemetry limit counts writes.
     */
    public final long streamingLimit;
    public final int telemetryLimit;
    public final LogSink2 logger;
    public final Diagnostics3 errorReporter;

    /**
     * Both flags start false; telemetryAllowed changes through setTelemetryAllowed, and this class
     * has no setter for streamingAllowed.
     */
    public volatile boolean streamingAllowed;
    public volatile boolean telemetryAllowed;

    public final AtomicLong streamedCount = new AtomicLong(0);
    public final AtomicInteger telemetryCount = new AtomicInteger(0);

    public PurposeRouter(long streamingLimit, int telemetryLimit, LogSink2 logger, Diagnostics3 errorReporter) {
        this.streamingLimit = streamingLimit;
        this.telemetryLimit = telemetryLimit;
        this.logger = logger;
        this.errorReporter = errorReporter;
    }

    /** Gates telemetry recording. */
    @Override
    public void setTelemetryAllowed(boolean allowed) {
        this.telemetryAllowed = allowed;
        Log2.debug(logger, "LCQ-Core", "hub", "Telemetry allowed → " + allowed);
    }

    /** Zeroes the streaming and telemetry quota counters. */
    @Override
    public void resetQuotas() {
        streamedCount.set(0);
        telemetryCount.set(0);
        Log2.debug(logger, "LCQ-Core", "hub", "Quotas reset (streaming, telemetry)");
    }

    @Override
    public RouteDecision route(Event2 event) {
        int purposes = event.getPurposes();

        if (!validatePurposes(purposes, event.getType())) {
            return RouteDecision.Skip.INSTANCE;
        }

        boolean forStreaming  = (purposes & 1) != 0;
        // With telemetry not allowed the bit is ignored, so purposes 3 routes as pure streaming
        // and purposes 2 falls through to dropEntry.
        boolean forTelemetry  = (purposes & 2) != 0 && telemetryAllowed;

        if (forStreaming && forTelemetry) {
            return combinedDecision();
        } else if (forStreaming) {
            return streamingDecision();
        } else if (forTelemetry) {
            return routeTelemetry(event);
        } else {
            return dropEntry(event, purposes);
        }
    }

    @Override
    public void recordUsage(RouteDecision.BucketWrite bucket, long bytesAdded) {
        // Only writes to bucket 1 use quota; a BucketWrite(2, 1) made when streaming quota is gone
        // adds nothing.
        if (bucket.getBucket() == 1) {
            if ((bucket.getPurposes() & 1) != 0) {
                streamedCount.addAndGet(bytesAdded);
            }
            if ((bucket.getPurposes() & 2) != 0) {
                telemetryCount.incrementAndGet();
            }
        }
    }

    public final RouteDecision dropEntry(Event2 event, int purposes) {
        // Bit 2 here means telemetry was not allowed; purposes 0 gets the warning instead.
        if ((purposes & 2) != 0) {
            Log2.info(logger, "LCQ-Core", "hub",
                "Telemetry disabled — dropping pure-telemetry entry type=" + event.getType());
        } else {
            Log2.warn(logger, "LCQ-Core", "hub",
                "Entry has no purposes set: type=" + event.getType() + ", purposes=" + event.getPurposes());
        }
        return RouteDecision.Skip.INSTANCE;
    }

    public final boolean hasStreamingQuota() {
        return streamingAllowed && streamedCount.get() < streamingLimit;
    }

    /**
     * Validate that only known purpose bits are set.
     *
     * @return true if valid, false if invalid bits detected
     */
    public final boolean validatePurposes(int purposes, String entryType) {
        // ~3 keeps every bit above the low two; purposes 5 leaves 4, so it is rejected and logged
        // as 0x5.
        if ((purposes & ~3) == 0) {
            return true;
        }
        String hex = Integer.toHexString(purposes);
        Log2.error(logger, "LCQ-Core", "hub",
            "Unknown purposes bits: 0x" + hex + ", type=" + entryType);
        ErrorReporter2.report(
            errorReporter,
            new IllegalArgumentException("unknown purposes bits: 0x" + hex),
            "hub",
            "unknown-purposes-bits",
            1
        );
        return false;
    }

    public final RouteDecision routeTelemetry(Event2 event) {
        // The quota is only checked here; it is used up later, when recordUsage counts the write.
        if (hasTelemetryQuota()) {
            return new RouteDecision.Single(
                new RouteDecision.BucketWrite(1, 2)
            );
        } else {
            return new RouteDecision.Drop(
                "telemetry_quota_exhausted",
                MapUtils.mapOf(TuplesKt.to("entry_type", event.getType()))
            );
        }
    }

    public final boolean hasTelemetryQuota() {
        return telemetryCount.get() < telemetryLimit;
    }

    public final RouteDecision streamingDecision() {
        return new RouteDecision.Single(
            new RouteDecision.BucketWrite(
                hasStreamingQuota() ? 1 : 2,
                1
            )
        );
    }

    public final RouteDecision combinedDecision() {
        boolean hasStreamingSpace = hasStreamingQuota();
        boolean hasTelemetrySpace = hasTelemetryQuota();

        // Streaming space wins: a single bucket-1 write carries both purposes (3), so recordUsage
        // charges both counters without checking telemetry space.
        if (hasStreamingSpace) {
            return new RouteDecision.Single(
                new RouteDecision.BucketWrite(
                    1,
                    3
                )
            );
        } else if (hasTelemetrySpace) {
            // Without streaming space, the streaming part goes to bucket 2 and the telemetry part
            // still goes to bucket 1.
            return new RouteDecision.Fanout(
                CollectionsKt.listOf(new RouteDecision.BucketWrite[]{
                    new RouteDecision.BucketWrite(
                        2,
                        1
                    ),
                    new RouteDecision.BucketWrite(
                        1,
                        2
                    )
                })
            );
        } else {
            // With neither quota left, the telemetry part is lost and only the streaming part is
            // written, to bucket 2.
            return new RouteDecision.Single(
                new RouteDecision.BucketWrite(
                    2,
                    1
                )
            );
        }
    }
}
