/*
 * Declares one operation that turns a string into its encrypted form.
 */
package unnamed;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public interface Encryptor {
    String encrypt(String str) throws InvalidKeyException, NoSuchAlgorithmException;
}
