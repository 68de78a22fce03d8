package unnamed;

import java.math.BigDecimal;

/**
 * Operator that rounds a value to a fixed interval.
 */
public class RoundingOperator extends BoundedRepeatNode {
    public final BigDecimal roundingInterval;

    /**
     * Creates a rounding operator; the interval must be greater than zero.
     *
     * @param roundingOperatorOptions rounding operator options
     */
    public RoundingOperator(final RoundingOperatorOptions roundingOperatorOptions) {
        super(roundingOperatorOptions);
        // A null interval (DEFAULT_INTERVAL) throws here, so build only when hasInterval() is
        // true; zero and negative intervals go to ErrorHelper.fail.
        if (roundingOperatorOptions.getInterval().compareTo(BigDecimal.ZERO) <= 0) {
            ErrorHelper.fail("Rounding interval must be greater than zero");
            // Ends the branch for the compiler so the final field is definitely assigned; if fail
            // returns, this throws NullPointerException.
            throw null;
        } else {
            roundingInterval = roundingOperatorOptions.getInterval();
        }
    }

    /**
     * Creates a {@link RoundingOperator} instance.
     *
     * @param roundingOperatorOptions operator options
     * @return new instance of {@link RoundingOperator}
     */
    public static RoundingOperator create(final RoundingOperatorOptions roundingOperatorOptions) {
        return new RoundingOperator(roundingOperatorOptions);
    }

    /**
     * Returns whether a rounding interval is specified.
     *
     * @return true if there is an interval to round to
     */
    public static boolean hasInterval(final RoundingOperatorOptions roundingOperatorOptions) {
        // Reference comparison with the null default, so any non-null interval counts, even zero.
        return roundingOperatorOptions.getInterval() != RoundingOperatorOptions.DEFAULT_INTERVAL;
    }

    @Override
    public void writeTo(final Result2 writer) {
        super.writeTo(writer);
        // Written after the superclass fields; readers must take them in this order.
        writer.writeDecimal(roundingInterval);
    }

    @Override
    public void applyRule(final BitVector bitVector) {
        bitVector.roundToIncrement(roundingInterval, mathContext);
        // Limits run after rounding, so they act on the rounded value.
        applyLimits(bitVector);
    }

    public interface RoundingOperatorOptions extends RepeatOptions {
        BigDecimal DEFAULT_INTERVAL = null;

        BigDecimal getInterval();
    }
}
