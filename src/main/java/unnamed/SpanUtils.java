/*
 * Slices a list of styled spans to a start..end window, keeping only spans that overlap it and
 * shifting their bounds so they count from start; sliceSpans only forwards to slice.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class SpanUtils {
   public static final AnnotatedText Empty = new AnnotatedText("", null, 2, null);

   public static final List sliceSpans(List spans, int start, int end) {
      return slice(spans, start, end);
   }

   public static final List slice(final List $this$slice, final int start, final int end) {
      if (!(start <= end)) {
         Requirements.fail("start (" + start + ") should be less than or equal to end (" + end + ")");
      }
      if ($this$slice == null) {
         return null;
      }
      ArrayList sliced = new ArrayList($this$slice.size());
      int size = $this$slice.size();
      for (int index = 0; index < size; index++) {
         AnnotatedText.Span it = (AnnotatedText.Span)$this$slice.get(index);
         if (overlaps(start, end, it.getStart(), it.getEnd())) {
            // Clamp each bound to the window, then rebase: a span 2..8 sliced with start 5 and end
            // 10 becomes 0..3, since max(5,2)-5 is 0 and min(10,8)-5 is 3.
            sliced.add(new AnnotatedText.Span(it.getText(), Math.max(start, it.getStart()) - start, Math.min(end, it.getEnd()) - start, it.getStyle()));
         }
      }
      // An empty result is returned as null, the same as a null input list, so callers must handle
      // null rather than an empty list.
      return !sliced.isEmpty() ? sliced : null;
   }

   // True when the ranges intersect, or when an empty range starts where the other one starts.
   public static final boolean overlaps(int start, int end, int otherStart, int otherEnd) {
      return start < otherEnd & otherStart < end | (start == end | otherStart == otherEnd) & start == otherStart;
   }
}
