/*
 * Turns a buffer of start times into timed segment groups for a listener: each entry lasts until
 * the next entry's start, and a requested start inside an entry first produces a partial piece,
 * then the full entries from there on. With includeEarlier, the entries before the start and the
 * leading part of the split entry are emitted after them.
 */
package unnamed;

import java.util.List;

public abstract class SegmentFinder {
   public static void emitSegment(DecodedBuffer buffer, int index, ListenerAction listener) {
      long segmentTime = buffer.getStartTime(index);
      List mediaSegments = buffer.getSegments(segmentTime);
      if (!mediaSegments.isEmpty()) {
         // The last entry has no following start time to bound it, so a non-empty last entry goes
         // to StateErrors.failState instead of being emitted.
         if (index == buffer.getSize() - 1) {
            StateErrors.failState();
            return;
         }

         long duration = buffer.getStartTime(index + 1) - buffer.getStartTime(index);
         if (duration > 0L) {
            listener.accept(new TimedSegments(mediaSegments, segmentTime, duration));
         }
      }

   }

   public static int findSegmentIndex(DecodedBuffer buffer, long timeUs) {
      // -9223372036854775807L marks an unset time.
      if (timeUs == -9223372036854775807L) {
         return 0;
      } else {
         int index = buffer.indexOf(timeUs);
         if (index == -1) {
            index = buffer.getSize();
         }

         // Steps back one when the previous entry starts exactly at timeUs, so an exact match
         // selects that entry.
         if (index > 0 && buffer.getStartTime(index - 1) == timeUs) {
            --index;
         }

         return index;
      }
   }

   public static void emitSegments(DecodedBuffer buffer, SegmentParser.OutputRequest request, ListenerAction listener) {
      int startIndex = findSegmentIndex(buffer, request.startTime);
      int i = 0;
      boolean partial;
      if (request.startTime != -9223372036854775807L && startIndex < buffer.getSize()) {
         List partialMediaSegments = buffer.getSegments(request.startTime);
         long partialBoundary = buffer.getStartTime(startIndex);
         if (!partialMediaSegments.isEmpty()) {
            long start = request.startTime;
            if (start < partialBoundary) {
               listener.accept(new TimedSegments(partialMediaSegments, start, partialBoundary - start));
               partial = true;
            } else {
               partial = false;
            }
         } else {
            partial = false;
         }
      } else {
         partial = false;
      }

      for (int index = startIndex; index < buffer.getSize(); index++) {
         emitSegment(buffer, index, listener);
      }

      // Optionally replay the segments before the requested start time as well.
      if (request.includeEarlier) {
         if (partial) {
            // The split entry is never emitted whole; with starts 0, 10, 20, 30, a request at 15
            // and startIndex 2, output is the piece 15 to 20, entries 2 and 3, then entry 0 and
            // the piece 10 to 15.
            startIndex--;
         }

         for (; i < startIndex; i++) {
            emitSegment(buffer, i, listener);
         }

         if (partial) {
            listener.accept(new TimedSegments(buffer.getSegments(request.startTime), buffer.getStartTime(startIndex), request.startTime - buffer.getStartTime(startIndex)));
         }
      }
   }
}
