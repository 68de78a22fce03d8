/*
 * Joins list elements into an Appendable or a String, with a separator, a prefix, a postfix, an
 * optional element limit followed by a truncation marker, and an optional Transform for each
 * element. joinToString passes a new StringBuilder through joinTo, which calls appendElement for
 * each element it keeps. A mask-driven variant fills in default arguments before delegating.
 * Checked exceptions from appending are rethrown unchanged through sneakyThrow, and toHashSet
 * copies a list into a HashSet.
 */
package unnamed;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class CollectionJoinKt {
   /**
    * When a transform is given, its result is appended. Otherwise null and CharSequence values go
    * through append(CharSequence), a Character is appended as a single char, and anything else
    * goes through toString().
    */
   public static final void appendElement(Appendable appendable, Object element, Transform transform) throws IOException {
      if (transform != null) {
         appendable.append((CharSequence)transform.invoke(element));
      } else if (element == null ? true : element instanceof CharSequence) {
         appendable.append((CharSequence)element);
      } else if (element instanceof Character) {
         appendable.append(((Character)element).charValue());
      } else {
         appendable.append(element.toString());
      }
   }

   public static final Appendable joinTo(List list, Appendable buffer, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Transform transform) {
      try {
         buffer.append(prefix);
         int size = list.size();
         int count = 0;

         for (int i = 0; i < size; i++) {
            Object element = list.get(i);
            count++;
            // The separator is written before the limit check. So with limit 2 over [a, b, c] and
            // the defaults, count reaches 3, appends ", " and breaks, and the output is "a, b,
            // ...", with a separator before the marker.
            if (count > 1) {
               buffer.append(separator);
            }

            if (limit >= 0 && count > limit) {
               break;
            }

            appendElement(buffer, element, transform);
         }

         // count only exceeds limit when the loop broke early. A list with exactly limit elements
         // gets no marker, and a negative limit means no limit.
         if (limit >= 0 && count > limit) {
            buffer.append(truncated);
         }

         buffer.append(postfix);
         return buffer;
      } catch (Throwable error) {
         throw sneakyThrow(error);
      }
   }

   public static final String joinToString(List list, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Transform transform) {
      return ((StringBuilder)joinTo(list, new StringBuilder(), separator, prefix, postfix, limit, truncated, transform)).toString();
   }

   // Each set bit in mask replaces the matching parameter with its default value.
   public static String joinToString$default(List list, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Transform transform, int mask, Object marker) {
      // Bits 1, 2, 4, 8, 16 and 32 select ", ", "", "", -1 (no limit), "..." and no transform, in
      // parameter order.
      CharSequence actualSeparator;
      if ((mask & 1) != 0) {
         actualSeparator = ", ";
      } else {
         actualSeparator = separator;
      }

      CharSequence actualPrefix;
      if ((mask & 2) != 0) {
         actualPrefix = "";
      } else {
         actualPrefix = prefix;
      }

      CharSequence actualPostfix;
      if ((mask & 4) != 0) {
         actualPostfix = "";
      } else {
         actualPostfix = postfix;
      }

      int actualLimit;
      if ((mask & 8) != 0) {
         actualLimit = -1;
      } else {
         actualLimit = limit;
      }

      CharSequence actualTruncated = truncated;
      if ((mask & 16) != 0) {
         actualTruncated = "...";
      }

      if ((mask & 32) != 0) {
         transform = null;
      }

      return joinToString(list, actualSeparator, actualPrefix, actualPostfix, actualLimit, actualTruncated, transform);
   }

   public static final Set toHashSet(List list) {
      // The HashSet is sized to the list's length, and duplicates collapse, so the set may hold
      // fewer elements.
      HashSet set = new HashSet(list.size());
      int size = list.size();

      for (int i = 0; i < size; i++) {
         set.add(list.get(i));
      }

      return set;
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // T is erased, so the cast performs no check and the original throwable propagates. The
      // RuntimeException return type lets callers write throw sneakyThrow(...).
      throw (T) thrown;
   }
}
