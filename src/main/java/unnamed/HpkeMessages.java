/*
 * Wraps an encapsulated key and a ciphertext byte array in an Android HPKE Message.
 */
package unnamed;

import android.crypto.hpke.Message;

public abstract class HpkeMessages {
   public static Message createMessage(byte[] encapsulated, byte[] ciphertext) {
      Message message = new Message(encapsulated, ciphertext);
      return message;
   }
}
