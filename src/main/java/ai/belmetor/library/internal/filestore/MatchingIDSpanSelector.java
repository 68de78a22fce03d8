package ai.belmetor.library.internal.filestore;

import kotlin.jvm.internal.Intrinsics;

/**
 * Selects the span directory whose name matches the given span ID.
 */
public final class MatchingIDSpanSelector<In extends SpanDirectory, SpanDir extends Directory>
        implements SpanSelector<In, SpanDir> {
    private final String spanId;

    public final String getSpanId() {
        return this.spanId;
    }

    public MatchingIDSpanSelector(String spanId) {
        this.spanId = spanId;
    }

    @Override
    public SpanDir invoke(In spanDirectory) {
        // Throws NullPointerException on a null span directory.
        spanDirectory.getClass();

        // 1. Check whether the current span matches the span ID.
        Directory directory = spanDirectory.getCurrent();
        // The current span is returned only if its name equals the span ID.
        if (directory != null) {
            if (!Intrinsics.areEqual(directory.getName(), spanId)) {
                directory = null;
            }
            if (directory != null) {
                return (SpanDir) directory;
            }
        }

        // 2. Otherwise, look the span up by name among all span directories.
        return (SpanDir) new MatchingNameSpanSelector(spanId).invoke(spanDirectory);
    }
}
