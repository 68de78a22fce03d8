/*
 * Serializable base for a named time zone that holds a standard offset and a daylight saving
 * amount. Subclasses decide whether daylight saving is observed and how a time becomes a Date.
 */
package unnamed;

import java.io.Serializable;
import java.util.Date;

public abstract class TimeZoneInfo implements Serializable {
   public final int dstSaving;
   public final String name;
   public final int stdOffset;

   public TimeZoneInfo(String name, int stdOffset, int dstSaving) {
      this.name = name;
      this.stdOffset = stdOffset;
      this.dstSaving = dstSaving;
   }

   public int getDstSaving() {
      return this.dstSaving;
   }

   public int getStdOffset() {
      return this.stdOffset;
   }

   public String getName() {
      return this.name;
   }

   public abstract boolean isDstObserved();

   public abstract Date toDate(long time, int offset, int saving, boolean daylight);

   public String toString() {
      // For name Zone, stdOffset 60 and dstSaving 0 this gives name=Zone, stdOffset=60,
      // dstSaving=0, with no class name or braces.
      StringBuilder builder = new StringBuilder();
      StringBuilder withName = builder.append("name=" + this.name);
      StringBuilder withOffset = withName.append(", stdOffset=" + this.stdOffset);
      return withOffset.append(", dstSaving=" + this.dstSaving).toString();
   }
}
