/*
 * Immutable span of a source's content from startMs to endMs, with no ordering check between the
 * two.
 */
package unnamed;

public final class TimeSpan {
    public final SpanContent source;
    public final long startMs;
    public final long endMs;

    public TimeSpan(SpanContent source, long startMs, long endMs) {
        this.source = source;
        this.startMs = startMs;
        this.endMs = endMs;
    }
}
