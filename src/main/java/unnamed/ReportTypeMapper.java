package unnamed;

import java.util.Map;

public final class ReportTypeMapper {
    public static final ReportTypeMapper INSTANCE = new ReportTypeMapper();
    /**
     * Fixed mapping from segment id to envelope item type. Each segment maps to exactly one item
     * type.
     */
    public static final Map<SegmentId, EnvelopeItem> typeMap = MapBuilderKt.mapOf(
            CrashReportFactory.create(SegmentId.breadcrumbs, EnvelopeItem.LIVE_LOGS),
            CrashReportFactory.create(SegmentId.telemetry, EnvelopeItem.APM),
            CrashReportFactory.create(SegmentId.multipurpose, EnvelopeItem.MULTI_PURPOSE),
            CrashReportFactory.create(SegmentId.screenshots, EnvelopeItem.LIVE_SCREENSHOTS),
            CrashReportFactory.create(SegmentId.logs, EnvelopeItem.TOMBSTONE_LOGS),
            CrashReportFactory.create(SegmentId.tombstoneScreenshots, EnvelopeItem.TOMBSTONE_SCREENSHOTS));

    /**
     * Returns null for a feature with no mapping.
     */
    public final EnvelopeItem mapFeature(SegmentId feature) {
        return typeMap.get(feature);
    }
}
