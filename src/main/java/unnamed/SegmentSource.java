/*
 * Interface for listing segment groups and loading the one for a timestamp; SegmentInfo carries a
 * start time, a duration and a segment list, and its constructor throws NullPointerException for a
 * null list through getClass.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public interface SegmentSource {
   List listSegments(Context context, int count);

   SegmentInfo load(Context context, long timestamp);

   public static final class SegmentInfo {
      public final long startTimeUs;
      public final long durationUs;
      public final List segments;

      public SegmentInfo(long startTimeUs, long durationUs, List segments) {
         segments.getClass();
         this.startTimeUs = startTimeUs;
         this.durationUs = durationUs;
         this.segments = segments;
      }

      public final long getDuration() {
         return this.durationUs;
      }

      public final List getSegments() {
         return this.segments;
      }

      public final long getStartTime() {
         return this.startTimeUs;
      }
   }
}
