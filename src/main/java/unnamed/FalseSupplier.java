package unnamed;

import org.jetbrains.annotations.NotNull;

/**
 * Stateless producer that always yields false. The shared INSTANCE can be reused everywhere.
 */
public final class FalseSupplier extends LambdaBase implements Producer {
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
