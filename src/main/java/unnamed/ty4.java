package unnamed;

import androidx.annotation.NonNull;

import java.text.ParsePosition;

/**
 * A substitution that formats the remainder of the number being formatted
 * divided by the rule's divisor.
 */
public class ty4 extends o35 {
    /**
     * The rule's divisor.
     */
    public long d;

    /**
     * The rule used to format the remainder of a ">>>" substitution.  If
     * this is <code>null</code>, the superclass's behavior is used.
     */
    public final l35 e;

    /**
     * @param pos             The position in the rule text at which this
     *                        substitution occurs.
     * @param divisorRule     The rule that supplies the divisor.
     * @param predecessorRule The rule used when the description is ">>>".
     * @param ruleFormatter   Passed on to the superclass.
     * @param description     The substitution's description.
     */
    public ty4(int pos,
               @NonNull l35 divisorRule,
               l35 predecessorRule,
               n35 ruleFormatter,
               @NonNull String description) {

        super(pos, ruleFormatter, description);

        // A zero divisor is rejected here because every remainder and merge divides by d.
        this.d = divisorRule.k();

        if (0 == d) {
            throw new IllegalStateException("Substitution with bad divisor (" + d + ") "
            + description.substring(0, pos) + " | " + description.substring(pos));
        }

        // Only the exact text ">>>" keeps predecessorRule. Any other description leaves e null, so
        // the superclass handles formatting and parsing.
        if (description.equals(">>>")) {
            e = predecessorRule;
        } else {
            e = null;
        }
    }

    @Override
    public boolean g() {
        return true;
    }

    /**
     * Sets the substitution's divisor.
     *
     * @param radix The radix of the divisor
     * @param exp   The exponent of the divisor
     */
    @Override
    public void i(int radix, short exp) {
        // Recomputes the divisor from radix and exponent. Zero is rejected, as in the constructor.
        this.d = l35.p(radix, exp);
        if (0 != this.d)
            return;

        StateErrorWithMessage.throwIllegalState("Substitution with bad divisor");
    }

    /**
     * Returns the substitution's divisor.
     *
     * @param number Not used.
     * @return The rule's divisor.
     */
    @Override
    public double a(double number) {
        // The argument is ignored. Always returns the current divisor.
        return this.d;
    }

    /**
     * Calculates the remainder that will be passed to the rule to format.
     *
     * @param number The number being formatted.
     * @return The remainder, rounded down.
     */
    @Override
    public double k(double number) {
        // Java's % keeps the dividend's sign. 1234.5 with d 100 gives 34, while -7.5 with d 10
        // gives floor(-7.5) = -8.
        return Math.floor(number % this.d);
    }

    @Override
    public long l(long number) {
        // Keeps the sign of number, so -1234 % 100 is -34.
        return number % d;
    }

    /**
     * Return the character that indicates the type of
     * substitution this is.
     *
     * @return the character that indicates the type of
     * substitution this is
     */
    @Override
    public char j() {
        // '>' marks this as the remainder substitution.
        return '>';
    }

    /**
     * If the substitution has a rule, format the remainder using
     * the rule.  Otherwise, defer to the superclass.
     *
     * @param number       The number being formatted.
     * @param toInsertInto The string we insert the result of this
     *                     substitution into.
     * @param pos          The position in toInsertInto where the owning rule's
     *                     rule text begins.  This value is added to this
     *                     substitution's position to determine exactly where in
     *                     toInsertInto to put the result of this substitution.
     */
    @Override
    public void d(double number,
             @NonNull StringBuilder toInsertInto,
             int pos,
             int recursionCount) {
        if (e == null) {
            super.d(number, toInsertInto, pos, recursionCount);
        } else {
            double num = k(number);

            e.b(num, toInsertInto, pos + a, recursionCount);
        }
    }

    /**
     * If the substitution has a rule, format the remainder using
     * the rule.  Otherwise, defer to the superclass.
     *
     * @param number       The number being formatted.
     * @param toInsertInto The string we insert the result of this
     *                     substitution into.
     * @param pos          The position in toInsertInto where the owning rule's
     *                     rule text begins.  This value is added to this
     *                     substitution's position to determine exactly where in
     *                     toInsertInto to put the result of this substitution.
     */
    @Override
    public void e(
            long number,
            @NonNull StringBuilder toInsertInto,
            int pos,
            int recursionCount) {
        if (e == null) {
            super.e(number, toInsertInto, pos, recursionCount);
        } else {
            long num = l(number);

            e.c(num, toInsertInto, pos + a, recursionCount);
        }
    }

    /**
     * If the substitution has a rule, use it to parse the text;
     * otherwise defer to the superclass's behavior.
     *
     * @param text          The string being parsed
     * @param parsePosition Updated by the parse; an index of 0 means
     *                      the substitution didn't match.
     * @return A Long if the result is a whole number, otherwise a Double,
     * or the unchanged partial result if there was no match
     */
    @Override
    public Number c(String text,
                 @NonNull ParsePosition parsePosition,
                 double baseValue,
                 double upperBound,
                 boolean lenientParse) {
        if (e != null) {
            Number partialResult = e.d(text, parsePosition, false, upperBound);

            // An index of 0 means the predecessor rule matched nothing, and its partial result is
            // returned as is.
            if (parsePosition.getIndex() != 0) {
                // Merges the parsed remainder into baseValue. With base 1200, divisor 100 and
                // parsed 34, the result is 1234.
                double temp = b(partialResult.doubleValue(), baseValue);

                // Whole results become a Long, so 1234.0 is returned as 1234L.
                return (temp == (long) temp) ? (Number) Long.valueOf((long) temp) : (Number) Double.valueOf(temp);
            }
            else {
                return partialResult;
            }
        } else {
            return super.c(text, parsePosition, baseValue, upperBound, lenientParse);
        }
    }

    /**
     * Compares two substitutions for equality.
     *
     * @param that The object to compare this object against.
     * @return If that is equal to this, true; otherwise, false.
     */
    @Override
    public boolean equals(Object that) {
        // Requires the superclass to report equality and the divisors to match. The rule in e is
        // not compared.
        if (super.equals(that)) {
            ty4 that2 = (ty4) that;
            return d == that2.d;
        }
        return false;
    }

    /**
     * Replaces the remainder of {@code base} by the divisor with {@code value}.
     */
    @Override
    public double b(double value, double base) {
        // Swaps base's remainder for value. With base 1299, divisor 100 and value 34, the result
        // is 1299 - 99 + 34 = 1234.
        return base - (base % this.d) + value;
    }
}
