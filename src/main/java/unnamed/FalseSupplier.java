/*
 * A shared zero-argument function whose invoke always returns false; FocusOwner passes it when a
 * key-dispatch callback is left at its default.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FalseSupplier extends Lambda implements Function0 {
   public static final FalseSupplier INSTANCE = new FalseSupplier();

   public FalseSupplier() {
      super(0);
   }

   @NotNull
   @Override
   public final Boolean invoke() {
      return false;
   }
}
