/*
 * Converts span data into entity objects: a screen-rendering wrapper becomes one SpanEntity, and a
 * span list becomes LaunchSpanEntity objects tied to one launch id.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class SpanMapper {

    public static final SpanMapper instance = new SpanMapper();

    /**
     * A null aggregated duration is stored as 0 and is not computed from start and end; e.g. start
     * 100, end 250 and no duration still give 0.
     */
    public static final SpanEntity toSpanEntity(ScreenRenderingWrapper screenRenderingWrapper) {
        Long duration;
        // 193 is the bit mask of the arguments left at their defaults
        return new SpanEntity(
                0L,
                screenRenderingWrapper.getUiTraceId(),
                screenRenderingWrapper.getAggregatedData().getName(),
                (duration = screenRenderingWrapper.getAggregatedData().getDuration()) != null ? duration : 0L,
                screenRenderingWrapper.getAggregatedData().getStartTime(),
                screenRenderingWrapper.getAggregatedData().getEndTime(),
                null,
                null,
                193,
                null);
    }

    public static final List mapSpans(List spans, long appLaunchId) {
        // Presized to the list's size through the Kotlin helper; the output keeps the input order,
        // and every element gets the same appLaunchId.
        ArrayList result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(spans, 10));

        spans.forEach(it -> result.add(instance.mapSpanWithId(appLaunchId, (SpanData) it)));

        return result;
    }

    public final LaunchSpanEntity mapSpanWithId(long appLaunchId, SpanData span) {
        return new LaunchSpanEntity(
                0L,
                appLaunchId,
                span.getName(),
                span.getValue(),
                1,
                null);
    }

}
