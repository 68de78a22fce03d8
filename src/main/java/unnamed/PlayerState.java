/*
 * Represents player states as plain ints in the manner of a Kotlin value class. constructor_impl
 * returns its argument unchanged, so the four constants are 0 to 3, and equals_impl0 compares them
 * as ints. The Companion reaches only STATE_ONE and STATE_NONE, through the access methods.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class PlayerState {
   public static final int STATE_NONE = constructor_impl(0);
   public static final int STATE_ONE = constructor_impl(1);
   public static final int STATE_TWO = constructor_impl(2);
   public static final int STATE_THREE = constructor_impl(3);
   @NotNull
   public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

   public static int constructor_impl(int value) {
      return value;
   }

   public static final boolean equals_impl0(int p0, int p1) {
      return p0 == p1;
   }

   public static final int access$getSTATE_ONE$cp() {
      return STATE_ONE;
   }

   public static final int access$getSTATE_NONE$cp() {
      return STATE_NONE;
   }

   public static final class Companion {
      public Companion() {
      }

      public final int getStateOne() {
         return PlayerState.access$getSTATE_ONE$cp();
      }

      public final int getStateNone() {
         return PlayerState.access$getSTATE_NONE$cp();
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}
