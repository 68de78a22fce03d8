/*
 * Value class holding one pointer's state within an input event. It stores the id, uptime,
 * positions held as long values read through Offset, down flag, pressure, type, hover flag,
 * historical samples, scroll delta and original position, all in final fields. equals and hashCode
 * cover all eleven fields. They use the PointerId, Offset and PointerType helpers for the values
 * those helpers interpret, so two records are equal exactly when every field matches under those
 * rules. toString prints each field through the same helpers.
 */
package unnamed;

import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PointerInputEventData {
   public final long id;
   public final long uptime;
   public final long positionOnScreen;
   public final long position;
   public final boolean down;
   public final float pressure;
   public final int type;
   public final boolean activeHover;
   /**
    * The list is stored by reference, so later changes to the caller's list show up in equals,
    * hashCode and toString.
    */
   public final List historical;
   public final long scrollDelta;
   public final long originalEventPosition;

   public PointerInputEventData(long id, long uptime, long positionOnScreen, long position, boolean down, float pressure, int type, boolean activeHover, List historical, long scrollDelta, long originalEventPosition) {
      this.id = id;
      this.uptime = uptime;
      this.positionOnScreen = positionOnScreen;
      this.position = position;
      this.down = down;
      this.pressure = pressure;
      this.type = type;
      this.activeHover = activeHover;
      this.historical = historical;
      this.scrollDelta = scrollDelta;
      this.originalEventPosition = originalEventPosition;
   }

   /**
    * The extra marker parameter only tells this overload apart. Its value is ignored and every
    * other argument goes unchanged to the main constructor.
    */
   public PointerInputEventData(long id, long uptime, long positionOnScreen, long position, boolean down, float pressure, int type, boolean activeHover, List historical, long scrollDelta, long originalEventPosition, DefaultConstructorMarker marker) {
      this(id, uptime, positionOnScreen, position, down, pressure, type, activeHover, historical, scrollDelta, originalEventPosition);
   }

   public final long getId() {
      return this.id;
   }

   public final long getPositionOnScreen() {
      return this.positionOnScreen;
   }

   public final long getPosition() {
      return this.position;
   }

   public final boolean getDown() {
      return this.down;
   }

   public final float getPressure() {
      return this.pressure;
   }

   public final int getType() {
      return this.type;
   }

   public final boolean getActiveHover() {
      return this.activeHover;
   }

   public final List getHistorical() {
      return this.historical;
   }

   public final long getScrollDelta() {
      return this.scrollDelta;
   }

   public final long getOriginalEventPosition() {
      return this.originalEventPosition;
   }

   public final long getUptime() {
      return this.uptime;
   }

   @Override
   public boolean equals(Object other) {
      // The same reference short-circuits to true before any field is compared.
      if (this == other) {
         return true;
      } else if (!(other instanceof PointerInputEventData)) {
         return false;
      } else {
         PointerInputEventData data = (PointerInputEventData)other;
         // Fields are checked in declaration order, and the method returns false at the first
         // mismatch. Values held as longs for a helper type are compared through that helper
         // rather than with ==.
         if (!PointerId.b(this.id, data.id)) {
            return false;
         } else if (this.uptime != data.uptime) {
            return false;
         } else if (!Offset.i(this.positionOnScreen, data.positionOnScreen)) {
            return false;
         } else if (!Offset.i(this.position, data.position)) {
            return false;
         } else if (this.down != data.down) {
            return false;
         } else if (Float.compare(this.pressure, data.pressure) != 0) {
            return false;
         } else if (!PointerType.g(this.type, data.type)) {
            return false;
         } else if (this.activeHover != data.activeHover) {
            return false;
         } else if (!Intrinsics.areEqual(this.historical, data.historical)) {
            return false;
         } else if (!Offset.i(this.scrollDelta, data.scrollDelta)) {
            return false;
         } else {
            return Offset.i(this.originalEventPosition, data.originalEventPosition);
         }
      }
   }

   @Override
   public int hashCode() {
      // A 31-multiplier fold over all eleven fields, in the same order that equals checks them.
      // With just two hashes h1 and h2 it would give h1 * 31 + h2, and here each further field
      // adds another multiply and add.
      return (((((((((PointerId.c(this.id) * 31 + Long.hashCode(this.uptime)) * 31 + Offset.k(this.positionOnScreen)) * 31 + Offset.k(this.position)) * 31 + Boolean.hashCode(this.down)) * 31 + Float.hashCode(this.pressure)) * 31 + PointerType.h(this.type)) * 31 + Boolean.hashCode(this.activeHover)) * 31 + this.historical.hashCode()) * 31 + Offset.k(this.scrollDelta)) * 31 + Offset.k(this.originalEventPosition);
   }

   @Override
   public String toString() {
      // Values held as longs are shown through the helpers' string forms rather than as raw
      // numbers.
      return "PointerInputEventData(id=" + PointerId.d(this.id) + ", uptime=" + this.uptime + ", positionOnScreen=" + Offset.n(this.positionOnScreen) + ", position=" + Offset.n(this.position) + ", down=" + this.down + ", pressure=" + this.pressure + ", type=" + PointerType.i(this.type) + ", activeHover=" + this.activeHover + ", historical=" + this.historical + ", scrollDelta=" + Offset.n(this.scrollDelta) + ", originalEventPosition=" + Offset.n(this.originalEventPosition) + ')';
   }
}
