/*
 * Narrows a ValueHolder to a LocationHolder. On any other input it reports an "Inconsistent
 * composition" error and calls Assertions3.unreachable; null is returned only if that call
 * returns.
 */
package unnamed;

public abstract class cw2 {
   public static final LocationHolder a(ValueHolder holder) {
      LocationHolder locationHolder;
      if (holder instanceof LocationHolder) {
         locationHolder = (LocationHolder) holder;
      } else {
         locationHolder = null;
      }

      if (locationHolder != null) {
         return locationHolder;
      }
      Diagnostics2.reportError("Inconsistent composition");
      Assertions3.unreachable();
      return null;
   }
}
