/*
 * Static ASCII-only case helpers. Case conversion changes only A-Z and a-z, so all other
 * characters, including non-ASCII letters, pass through unchanged. Comparison and equality lower
 * both sides with these rules. The conversion methods return the original string when nothing
 * needs changing. CaseInsensitiveKey wraps a string so it can serve as a hash key under
 * equalsIgnoreCase.
 */
package unnamed;

public abstract class StringCaseUtils {
   public static int compareIgnoreCase(String first, String second) {
      if (IdentityUtil.isSame(first, second)) {
         return 0;
      }
      // Both strings are lowered with the ASCII rules before compareTo, so "ABC" and "abd" compare
      // as "abc" against "abd" and give a negative result.
      return lowerString(first).compareTo(lowerString(second));
   }

   public static boolean equalsIgnoreCase(String first, String second) {
      if (IdentityUtil.isSame(first, second)) {
         return true;
      }
      int length = first.length();
      if (length != second.length()) {
         return false;
      }
      int i;
      for (i = 0; i < length; i++) {
         char firstChar = first.charAt(i);
         char secondChar = second.charAt(i);
         // Characters are lowered only when they differ, so "Ab" equals "aB", but "É" and "é"
         // differ because only A-Z are folded.
         if (firstChar != secondChar && lowerChar(firstChar) != lowerChar(secondChar)) {
            break;
         }
      }
      return i == length;
   }

   /**
    * An empty string has nothing to reject, so it returns true here, as it does in isAlphanumeric
    * and isNumeric.
    */
   public static boolean isAlphabetic(String value) {
      for(int i = 0; i < value.length(); ++i) {
         if (!isAsciiLetter(value.charAt(i))) {
            return false;
         }
      }

      return true;
   }

   public static boolean isAlphanumeric(String value) {
      for(int i = 0; i < value.length(); ++i) {
         if (!isAsciiAlphanumeric(value.charAt(i))) {
            return false;
         }
      }

      return true;
   }

   public static boolean isAsciiAlphanumeric(char c) {
      return isAsciiLetter(c) || isDigit(c);
   }

   public static boolean isAsciiLetter(char c) {
      return c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z';
   }

   public static boolean isDigit(char c) {
      return c >= '0' && c <= '9';
   }

   public static boolean isNumeric(String value) {
      for(int i = 0; i < value.length(); ++i) {
         if (!isDigit(value.charAt(i))) {
            return false;
         }
      }

      return true;
   }

   public static char lowerChar(char c) {
      return c >= 65 && c <= 90 ? (char)(c + 32) : c;
   }

   public static String lowerString(String value) {
      int i;
      for (i = 0; i < value.length(); i++) {
         char c = value.charAt(i);
         if (c >= 'A' && c <= 'Z') {
            break;
         }
      }

      // With no uppercase letter the same instance is returned; otherwise the untouched prefix is
      // copied once and only the rest is lowered, so "abcDef" gives "abc" plus "def".
      if (i == value.length()) {
         return value;
      } else {
         StringBuilder builder = new StringBuilder(value.substring(0, i));

         for (; i < value.length(); i++) {
            builder.append(lowerChar(value.charAt(i)));
         }

         return builder.toString();
      }
   }

   public static String capitalize(String value) {
      if (value.length() != 0) {
         char first = value.charAt(0);
         int i;
         if (first >= 'a' && first <= 'z') {
            i = 0;
         } else {
            // The loop condition tests only the first character, so it stops at 1 when that
            // character is uppercase and otherwise runs to the end. "hello" and "HELLO" both give
            // "Hello", while "1abc" and "H" come back unchanged.
            for (i = 1; i < value.length() && (first < 'A' || first > 'Z'); i++) {
            }
         }

         if (i != value.length()) {
            StringBuilder builder = new StringBuilder(value.substring(0, i));
            if (i == 0) {
               builder.append(upperChar(value.charAt(i)));
               i++;
            }

            for (; i < value.length(); i++) {
               builder.append(lowerChar(value.charAt(i)));
            }

            return builder.toString();
         }
      }

      return value;
   }

   public static char upperChar(char c) {
      return c >= 97 && c <= 122 ? (char)(c - 32) : c;
   }

   public static String upperString(String value) {
      int i;
      for (i = 0; i < value.length(); i++) {
         char c = value.charAt(i);
         if (c >= 'a' && c <= 'z') {
            break;
         }
      }

      if (i == value.length()) {
         return value;
      } else {
         StringBuilder builder = new StringBuilder(value.substring(0, i));

         for (; i < value.length(); i++) {
            builder.append(upperChar(value.charAt(i)));
         }

         return builder.toString();
      }
   }

   public static class CaseInsensitiveKey {
      public String value;
      public int hash;

      public CaseInsensitiveKey(String value) {
         this.value = value;
         // The hash is fixed at construction from the lowered value, so keys that equalsIgnoreCase
         // treats as equal, such as "Ab" and "aB", share a hash.
         this.hash = StringCaseUtils.lowerString(value).hashCode();
      }

      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (other instanceof StringCaseUtils.CaseInsensitiveKey) {
            return StringCaseUtils.equalsIgnoreCase(this.value, ((StringCaseUtils.CaseInsensitiveKey)other).value);
         } else {
            return false;
         }
      }

      @Override
      public int hashCode() {
         return this.hash;
      }
   }
}
