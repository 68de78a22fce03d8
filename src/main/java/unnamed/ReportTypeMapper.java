/*
 * Translates a SegmentId into the EnvelopeItem type it is reported as, using a fixed six-entry
 * table built when the class loads.
 */
package unnamed;

import kotlin.TuplesKt;
import java.util.Map;

public final class ReportTypeMapper {
    public static final ReportTypeMapper INSTANCE = new ReportTypeMapper();
    public static final Map<SegmentId, EnvelopeItem> typeMap = MapBuilderKt.mapOf(
            TuplesKt.to(SegmentId.breadcrumbs, EnvelopeItem.LIVE_LOGS),
            TuplesKt.to(SegmentId.telemetry, EnvelopeItem.APM),
            TuplesKt.to(SegmentId.multipurpose, EnvelopeItem.MULTI_PURPOSE),
            TuplesKt.to(SegmentId.screenshots, EnvelopeItem.LIVE_SCREENSHOTS),
            TuplesKt.to(SegmentId.logs, EnvelopeItem.TOMBSTONE_LOGS),
            TuplesKt.to(SegmentId.tombstoneScreenshots, EnvelopeItem.TOMBSTONE_SCREENSHOTS));

    public final EnvelopeItem mapFeature(SegmentId feature) {
        // A SegmentId with no entry in the table, or a null one, gives null.
        return typeMap.get(feature);
    }
}
