/*
 * Two methods that each return the very byte array reference they receive.
 */
package unnamed;

public abstract class ByteArrayIdentity {
   public static byte[] identity(byte[] message) {
      return message;
   }

   public static byte[] passThrough(byte[] message) {
      return message;
   }
}
