/*
 * Parses strings into Integer or Long in a given radix, returning null for empty input, a lone or
 * unknown sign, a non-digit, or overflow. parseLong instead throws NumberFormatException. Digits
 * accumulate as a negative number against a limit, and a two-stage check catches overflow before
 * each multiply.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;

public abstract class NumberParsingKt
   extends AbstractShape {
   /**
    * Declared to return Void but always throws, so the return value is never produced.
    */
   public static final Void invalidNumber(String str) {
      throw new NumberFormatException("Invalid number format: '" + str + "'");
   }

   public static Integer parseIntOrNull(String str) {
      return parseIntOrNull(str, 10);
   }

   public static final Integer parseIntOrNull(String str, int radix) {
      // checkRadix throws for a radix outside 2 to 36.
      CharsKt.checkRadix(radix);
      int length = str.length();
      if (length == 0) {
         return null;
      }
      int result = 0;
      char firstChar = str.charAt(0);
      int firstCompare = Intrinsics.compare(firstChar, 48);
      // The value is accumulated as a negative number so that Integer.MIN_VALUE fits
      int limit = -2147483647;
      int index;
      int negative;
      if (firstCompare < 0) {
         // Below '0', so the first char can only be a sign
         index = 1;
         if (length == 1) {
            return null;
         }
         // Any other char below '0', such as a space, means null; chars from '0' upward are left
         // for the digit check.
         if (firstChar != '+') {
            if (firstChar != '-') {
               return null;
            }
            limit = Integer.MIN_VALUE;
            negative = 1;
         } else {
            negative = 0;
         }
      } else {
         negative = 0;
         index = 0;
      }
      // Integer.MIN_VALUE / 36; replaced by limit / radix once the value gets below it
      int limitBeforeMultiply = -59652323;
      for (; index < length; index++) {
         int digit = CharsKt.digitOf(str.charAt(index), radix);
         // A negative digit means the char is not a digit in this radix.
         if (digit < 0) {
            return null;
         }
         // The first time result goes below the coarse bound, the bound is replaced by the exact
         // limit / radix, for example -214748364 in radix 10 without a sign. Going below the
         // refined bound as well means the next multiply would overflow.
         if (result < limitBeforeMultiply) {
            if (limitBeforeMultiply != -59652323) {
               return null;
            }
            limitBeforeMultiply = limit / radix;
            if (result < limitBeforeMultiply) {
               return null;
            }
         }
         int multiplied = result * radix;
         // Example "2147483648": after 214748364 the multiply gives -2147483640, which is below
         // -2147483647 + 8, so the result is null. With a leading '-' the limit is -2147483648,
         // the check passes, and the result is Integer.MIN_VALUE.
         if (multiplied < limit + digit) {
            return null;
         }
         result = multiplied - digit;
      }
      if (negative != 0) {
         return result;
      }
      // Positive numbers are negated back here; negative ones are already correct.
      return -result;
   }

   /**
    * Like parseLongOrNull in radix 10, but throws NumberFormatException instead of giving null.
    */
   public static long parseLong(String str) {
      Long value = parseLongOrNull(str);
      if (value == null) {
         invalidNumber(str);
      }
      return value;
   }

   public static Long parseLongOrNull(String str) {
      return parseLongOrNull(str, 10);
   }

   /**
    * Same algorithm as parseIntOrNull with long arithmetic and long bounds.
    */
   public static final Long parseLongOrNull(String str, int radix) {
      CharsKt.checkRadix(radix);
      int length = str.length();
      if (length == 0) {
         return null;
      }
      int index = 0;
      char firstChar = str.charAt(0);
      int firstCompare = Intrinsics.compare(firstChar, 48);
      // The value is accumulated as a negative number so that Long.MIN_VALUE fits
      long limit = -9223372036854775807L;
      int negative;
      if (firstCompare < 0) {
         // Below '0', so the first char can only be a sign
         negative = 1;
         if (length == 1) {
            return null;
         }
         if (firstChar != '+') {
            if (firstChar != '-') {
               return null;
            }
            limit = Long.MIN_VALUE;
            index = 1;
         } else {
            negative = 0;
            index = 1;
         }
      } else {
         negative = 0;
      }
      long result = 0L;
      // Long.MIN_VALUE / 36; replaced by limit / radix once the value gets below it
      long limitBeforeMultiply = -256204778801521550L;
      for (; index < length; index++) {
         int digit = CharsKt.digitOf(str.charAt(index), radix);
         if (digit < 0) {
            return null;
         }
         if (result < limitBeforeMultiply) {
            if (limitBeforeMultiply != -256204778801521550L) {
               return null;
            }
            // In radix 10 without a sign, the refined bound is -922337203685477580.
            limitBeforeMultiply = limit / radix;
            if (result < limitBeforeMultiply) {
               return null;
            }
         }
         long multiplied = result * radix;
         long digitValue = digit;
         if (multiplied < limit + digitValue) {
            return null;
         }
         result = multiplied - digitValue;
      }
      if (negative != 0) {
         return result;
      }
      return -result;
   }
}
