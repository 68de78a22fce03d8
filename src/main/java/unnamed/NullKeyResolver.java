/*
 * A single shared resolver that rejects a null key and otherwise always resolves to null.
 */
package unnamed;

public final class NullKeyResolver extends KeyResolver {
   public static final NullKeyResolver INSTANCE = new NullKeyResolver();

   @Override
   public Void resolve(String key) {
      key.getClass();
      return null;
   }
}
