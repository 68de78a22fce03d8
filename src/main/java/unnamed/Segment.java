/*
 * A chunk of an 8192-byte array in a circular doubly linked list, with readable bytes in data[pos,
 * limit). share and large splits hand out views of the same array. Views are not owners and cannot
 * be written, and writeTo never shifts a shared owner. writeTo moves bytes into another segment.
 * compact merges this segment into its next neighbour when the bytes fit, then hands it to
 * SegmentPool.
 */
package unnamed;

import java.util.Arrays;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Segment {
   public static final Segment.Companion Companion = new Segment.Companion((DefaultConstructorMarker)null);
   public final byte[] data;
   public int limit;
   public Segment next;
   /**
    * owner allows appending into data past limit; shared means another segment reads the same
    * array.
    */
   public boolean owner;
   public int pos;
   public Segment prev;
   public boolean shared;

   public Segment() {
      this.data = new byte[8192];
      this.owner = true;
      this.shared = false;
   }

   public Segment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
      this.data = data;
      this.pos = pos;
      this.limit = limit;
      this.shared = shared;
      this.owner = owner;
   }

   public final void compact() {
      Segment target = this.next;
      if(target == this) {
         StateErrorWithMessage.throwIllegalState("cannot compact".toString());
         return;
      }

      if(!target.owner) {
         return;
      }

      // The room is the free tail plus, for an unshared target, the consumed head. For example,
      // 100 bytes fit a target with pos 300 and limit 8000, since 100 <= 300 + 192.
      int byteCount = this.limit - this.pos;
      int available = 8192 - target.limit;
      int reclaimable;
      if(target.shared) {
         reclaimable = 0;
      } else {
         reclaimable = target.pos;
      }

      if(byteCount <= reclaimable + available) {
         this.writeTo(target, byteCount);
         // Unlinking and recycling come after the copy, so this segment is pooled only once its
         // bytes are in target.
         this.pop();
         SegmentPool.recycle(this);
      }

   }

   /**
    * Unlinks this segment and returns its former predecessor, or null when it was alone in the
    * list.
    */
   public final Segment pop() {
      Segment candidate = this.prev;
      Segment result;
      if(candidate != this) {
         result = candidate;
      } else {
         result = null;
      }

      Segment neighbor = this.next;
      neighbor.prev = this.prev;
      neighbor = this.prev;
      neighbor.next = this.next;
      this.prev = null;
      this.next = null;
      return result;
   }

   public final Segment push(Segment segment) {
      segment.next = this;
      segment.prev = this.prev;
      Segment neighbor = this.prev;
      neighbor.next = segment;
      this.prev = segment;
      return segment;
   }

   public final Segment share() {
      this.shared = true;
      // The view is a non-owner, so it cannot be written. This segment becomes shared, so writeTo
      // will not shift bytes the view still reads.
      return new Segment(this.data, this.pos, this.limit, true, false);
   }

   public final Segment split(int byteCount) {
      if(byteCount > 0 && byteCount <= this.limit - this.pos) {
         Segment prefix;
         // Prefixes of 1024 bytes or more share the array; shorter ones are copied into a pooled
         // segment. For example, split(2000) on pos 0 and limit 3000 shares the array and leaves
         // this segment at pos 2000.
         if(byteCount >= 1024) {
            prefix = this.share();
         } else {
            prefix = SegmentPool.take();
            byte[] source = this.data;
            byte[] target = prefix.data;
            int start = this.pos;
            ByteArrays.copyIntoWithDefaults(source, target, 0, start, start + byteCount, 2, (Object)null);
         }

         prefix.limit = prefix.pos + byteCount;
         this.pos += byteCount;
         Segment neighbor = this.next;
         neighbor.push(prefix);
         return prefix;
      }

      FailureUtilsKt.fail("byteCount out of range");
      return null;
   }

   public final Segment copy() {
      byte[] source = this.data;
      return new Segment(Arrays.copyOf(source, source.length), this.pos, this.limit, false, true);
   }

   public final void writeTo(Segment sink, int byteCount) {
      if(sink.owner) {
         if(sink.limit + byteCount > 8192) {
            if(sink.shared) {
               SegmentErrors.reportNoSpace();
               return;
            }

            // Sink pos 4000, limit 8000 and 1000 bytes: 9000 exceeds 8192, but 5000 fits after
            // shifting. The bytes move to 0..4000 and the append ends at limit 5000.
            if(sink.limit + byteCount - sink.pos > 8192) {
               SegmentErrors.reportNoSpace();
               return;
            }

            // Shift the sink's bytes to the start to make room.
            byte[] sinkData = sink.data;
            ByteArrays.copyIntoWithDefaults(sinkData, sinkData, 0, sink.pos, sink.limit, 2, (Object)null);
            sink.limit -= sink.pos;
            sink.pos = 0;
         }

         byte[] source = this.data;
         byte[] target = sink.data;
         int targetOffset = sink.limit;
         int start = this.pos;
         ByteArrays.copyInto(source, target, targetOffset, start, start + byteCount);
         sink.limit += byteCount;
         this.pos += byteCount;
      } else {
         StateErrorWithMessage.throwIllegalState("only owner can write".toString());
      }

   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
