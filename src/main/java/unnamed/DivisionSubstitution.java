/*
 * Number substitution that divides by a fixed divisor taken from its rule: transformNumber divides
 * the value, composeRuleValue multiplies a result back by the divisor, and the divisor serves as
 * the upper bound; a divisor of zero is rejected both at construction and in setDivisor.
 */
package unnamed;

public class DivisionSubstitution
extends NumberSubstitution {
    public long divisor;

    public DivisionSubstitution(int pos, NumberRule rule, NumberRuleSet ruleSet, String description) {
        super(pos, ruleSet, description);
        this.divisor = rule.getDivisor();
        if (this.divisor != 0L) {
            return;
        }
        // The message repeats the description with " | " inserted at pos, marking where the
        // substitution sits in it.
        ConcatErrors.throwConcatenated("Substitution with divisor 0 ", description.substring(0, pos), " | ", description.substring(pos));
        throw null;
    }

    @Override
    public double calcUpperBound(double oldUpperBound) {
        return (double)this.divisor;
    }

    @Override
    public double composeRuleValue(double newRuleValue, double oldRuleValue) {
        // e.g. a new value of 3 with divisor 100 composes to 300.
        return newRuleValue * (double)this.divisor;
    }

    @Override
    public boolean equals(Object object) {
        return super.equals(object) && this.divisor == ((DivisionSubstitution)object).divisor;
    }

    @Override
    public void setDivisor(int radix, short exponent) {
        this.divisor = NumberRule.power(radix, exponent);
        if (this.divisor != 0L) {
            return;
        }
        StateErrorWithMessage.throwIllegalState("Substitution with divisor 0");
    }

    @Override
    public char tokenChar() {
        return '<';
    }

    @Override
    public double transformNumber(double number) {
        NumberRuleSet ruleSet = this.ruleSet;
        long divisor = this.divisor;
        if (ruleSet == null) {
            // Without a rule set the fraction is kept, e.g. 7 over 2 gives 3.5; with one it is
            // floored to 3.
            return number / (double)divisor;
        }
        return Math.floor(number / (double)divisor);
    }

    @Override
    public long transformNumber(long number) {
        return (long)Math.floor(number / this.divisor);
    }
}
