/*
 * Helper whose nullValue ignores its argument and always returns null.
 */
package unnamed;

public abstract class NullValues {
   public static final Object nullValue(Object value) {
      return null;
   }
}
