/*
 * Holds a list of time segments. Each segment has a start and an end in milliseconds and a
 * speedDivisor. The constructor rejects a list in which a segment starts before the previous one
 * ends. The caller's list is stored as given and then checked with isOutOfOrder, which compares
 * each start with the end of the segment before it. Segments compare by value, and the outer
 * equals and hashCode defer to the list. So two instances are equal when their lists hold equal
 * segments in the same order. COMPARATOR orders by start, then end, then speedDivisor, for callers
 * that sort segments before building an instance.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public final class SlowMotionSegments implements zv4.a {

    public final List segments;

    /** A single segment. */
    public static final class Segment {

        /**
         * Ties on start fall through to end and then to speedDivisor, so two segments compare as 0
         * only when all three fields match. That agrees with equals.
         */
        public static final Comparator<Segment> COMPARATOR =
                (a, b) ->
                        ComparisonChain.start()
                                .compare(a.startTimeMs, b.startTimeMs)
                                .compare(a.endTimeMs, b.endTimeMs)
                                .compare(a.speedDivisor, b.speedDivisor)
                                .result();

        public final long startTimeMs;

        public final long endTimeMs;

        public final int speedDivisor;

        public Segment(long startTimeMs, long endTimeMs, int speedDivisor) {
            // A segment with start equal to or after its end throws IllegalArgumentException;
            // speedDivisor is taken as given.
            Preconditions.checkArgument(startTimeMs < endTimeMs);
            this.startTimeMs = startTimeMs;
            this.endTimeMs = endTimeMs;
            this.speedDivisor = speedDivisor;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || Segment.class != obj.getClass()) {
                return false;
            }
            Segment segment = (Segment) obj;
            return this.startTimeMs == segment.startTimeMs
                    && this.endTimeMs == segment.endTimeMs
                    && this.speedDivisor == segment.speedDivisor;
        }

        public int hashCode() {
            return Objects.hash(new Object[] {Long.valueOf(this.startTimeMs), Long.valueOf(this.endTimeMs), Integer.valueOf(this.speedDivisor)});
        }

        public String toString() {
            return ho8.I("Segment: startTimeMs=%d, endTimeMs=%d, speedDivisor=%d",
                            new Object[] {Long.valueOf(this.startTimeMs), Long.valueOf(this.endTimeMs), Integer.valueOf(this.speedDivisor)});
        }
    }

    public SlowMotionSegments(List list) {
        this.segments = list;
        // The field is assigned before the check, but a failed check throws, so no instance with a
        // bad list is ever returned.
        Preconditions.checkArgument(!isOutOfOrder(list));
    }

    public static boolean isOutOfOrder(List list) {
        if (list.isEmpty()) {
            return false;
        }
        // An empty list returns early, so the get(0) here always has an element.
        long previousEnd = ((Segment) list.get(0)).endTimeMs;
        for (int i = 1; i < list.size(); i++) {
            // Only neighbours are compared. Segments that touch pass: 0–100 then 100–200 is
            // accepted, while 0–100 then 99–200 returns true. Because every segment has start <
            // end, passing every neighbour check means the whole list is ordered.
            if (((Segment) list.get(i)).startTimeMs < previousEnd) {
                return true;
            }
            previousEnd = ((Segment) list.get(i)).endTimeMs;
        }
        return false;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || SlowMotionSegments.class != obj.getClass()) {
            return false;
        }
        // Delegating to List.equals makes order part of equality: the same segments in a different
        // order are not equal.
        return this.segments.equals(((SlowMotionSegments) obj).segments);
    }

    public int hashCode() {
        return this.segments.hashCode();
    }

    public String toString() {
        return "SlowMotion: segments=" + this.segments;
    }
}
