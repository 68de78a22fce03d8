/*
 * Produces signed tokens of the form keyId:random:timeMillis:signature. The signature is an
 * HMAC-SHA256 over the first three parts joined by colons, keyed with bytes parsed from the hex
 * string passed as publicKey. The Companion turns the hex into bytes, calling FailureUtilsKt.fail
 * on an odd length or a non-hex digit. The constructor then requires exactly 32 bytes, which is 64
 * hex digits. encrypt draws a random long, passes it through gg8.b and prints it unsigned, reads
 * the clock, signs, and encodes the 32-byte digest with ds.d.
 */
package unnamed;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import kotlin.jvm.internal.DefaultConstructorMarker;

/** HMAC-SHA-256 signed-token protocol. */
public final class TokenSigner implements Encryptor {

  public static final Companion Companion = new Companion(null);
  public final String keyId;
  public final Clock2 clock;
  public final SecureRandom random;
  public final SecretKeySpec macKey;

  public TokenSigner(
      String publicKey,
      String keyId,
      Clock2 clock,
      SecureRandom random) {
    this.keyId = keyId;
    this.clock = clock;
    this.random = random;
    byte[] rawBytes = Companion.hexToBytes(publicKey);
    // A valid hex string of the wrong size, such as 62 digits giving 31 bytes, is rejected here
    // rather than in hexToBytes.
    if (rawBytes.length != 32) {
      ArgumentErrorWithNumberAndChar.throwFormatted("public-key must be exactly 32 bytes (got ", rawBytes.length, 41);
    }
    this.macKey = new SecretKeySpec(rawBytes, "HmacSHA256");
  }

  public TokenSigner(
      String publicKey,
      String keyId,
      Clock2 clock,
      SecureRandom random,
      int i,
      DefaultConstructorMarker defaultConstructorMarker) {
    // When bit value 8 of the mask i is set, the random argument is ignored and a new SecureRandom
    // is used.
    this(publicKey, keyId, clock, (i & 8) != 0 ? new SecureRandom() : random);
  }

  public static Companion getCompanion() {
    return Companion;
  }

  @Override
  public String encrypt(String plaintext) throws InvalidKeyException, NoSuchAlgorithmException {
    String randomNum = Long.toUnsignedString(gg8.b(random.nextLong()));
    long currentTimeMs = clock.currentTimeMillis();
    // The token repeats these same three parts before the signature, so it carries everything
    // needed to recompute the MAC with the same key.
    String message = keyId + ":" + randomNum + ":" + currentTimeMs;
    // A new Mac is obtained and initialised on each call, so encrypt keeps no MAC state between
    // calls.
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(macKey);
    byte[] input = message.getBytes(Charsets.UTF_8);
    byte[] rawDigest = mac.doFinal(input);
    String base64 = ds.d(ds.f, rawDigest, 0, 0, 6, null);
    return keyId + ":" + randomNum + ":" + currentTimeMs + ":" + base64;
  }
  
  public static final class Companion {

    public Companion() {
    }

    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }

    public final byte[] hexToBytes(String hex) {
      // An odd length cannot split into byte pairs. For example, 63 digits fails here before any
      // digit is read.
      if (hex.length() % 2 != 0) {
        FailureUtilsKt.fail("public-key must be valid 32-byte hex (odd length)");
        return null;
      }
      byte[] out = new byte[hex.length() / 2];
      int i = 0;
      int length = out.length;
      while (i < length) {
        // Characters 2i and 2i+1 form byte i, with the first digit shifted left by 4. If hexDigit
        // gives 10 and 7 for "a7", the byte is 10<<4 | 7 = 167, stored as -89.
        out[i] =
            (byte) (hexDigit(hex.charAt(i * 2)) << 4 | hexDigit(hex.charAt((i * 2) + 1)));
        i++;
      }
      return out;
    }

    public final int hexDigit(char c) {
      Integer radix = bb0.d(c, 16);
      // A null from bb0.d marks a character that is not a base-16 digit, and it leads to the
      // failure below.
      if (radix != null) {
        return radix.intValue();
      }
      FailureUtilsKt.fail("public-key must be valid 32-byte hex");
      return 0;
    }
  }
}
