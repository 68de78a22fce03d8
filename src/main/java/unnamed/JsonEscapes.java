/*
 * Builds two lookup tables of 93 entries, indexed by character code, for JSON string escaping:
 * escape text in escapeStrings and a per-character flag in escapeFlags. The getters return the
 * arrays themselves, not copies.
 */
package unnamed;

public abstract class JsonEscapes {
   public static final String[] escapeStrings;
   public static final byte[] escapeFlags;

   public static final byte[] getEscapeFlags() {
      return escapeFlags;
   }

   public static final String[] getEscapeStrings() {
      return escapeStrings;
   }

   public static final char toHexDigit(int index) {
      int digit = index & 15;
      // Takes the low four bits and yields a lowercase hex digit; for code 31 the four shifted
      // calls in the static block give the digits 0, 0, 1 and f.
      return (char)(digit < 10 ? digit + 48 : digit + 87);
   }

   // Control characters get \\uXXXX escapes; quote, backslash and common whitespace get short forms.
   static {
      byte escape = 1;
      String[] strings = new String[93];
      int charIndex = 0;
      if (charIndex < 32) {
         do {
            int i = charIndex++;
            strings[i] = "\\u" + toHexDigit(i >> 12) + toHexDigit(i >> 8) + toHexDigit(i >> 4) + toHexDigit(i);
         } while(charIndex < 32);
      }

      strings[34] = "\\\"";
      strings[92] = "\\\\";
      strings[9] = "\\t";
      strings[8] = "\\b";
      strings[10] = "\\n";
      strings[13] = "\\r";
      strings[12] = "\\f";
      escapeStrings = strings;
      byte[] flags = new byte[93];

      // Codes 0 to 31 get flag 1 and the assignments below overwrite some of them; entries never
      // set stay 0 here and null in escapeStrings.
      for (int flagIndex = 0; flagIndex < 32; ++flagIndex) {
         flags[flagIndex] = escape;
      }

      flags[34] = 34;
      flags[92] = 92;
      flags[9] = 116;
      flags[8] = 98;
      flags[10] = 110;
      flags[13] = 114;

      flags[12] = 102;
      escapeFlags = flags;
   }
}
