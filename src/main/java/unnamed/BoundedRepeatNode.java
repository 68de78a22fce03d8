/*
 * Turns the four counts in a RepeatOptions object into stored bounds, together with a MathContext
 * built from those options by ax6.b. The constructor picks one of two clamping rules, depending on
 * whether a minimum count was given. g reports the math context, its rounding mode and the four
 * bounds to a callback. i and applyWithMagnitude both delegate to the abstract apply.
 * applyWithMagnitude also saves the quantity's state so it can undo one attempt and retry.
 */
package unnamed;

import java.math.MathContext;
import java.math.RoundingMode;

public abstract class BoundedRepeatNode extends lp2.d {
    public final MathContext mathContext;
    public final int maxCount;
    public final int maximum;
    public final int minCount;
    public final int minimum;

    public interface RepeatOptions {
        RoundingMode DEFAULT_ROUNDING_MODE = null;
        MathContext DEFAULT_MATH_CONTEXT = null;

        int getMinRepeat();

        MathContext getMathContext();

        RoundingMode getRoundingMode();

        int getScale();

        int getMinCount();

        int getMaxCount();
    }

    public interface Selector {
        int select(int value);
    }

    public BoundedRepeatNode(RepeatOptions repeatOptions) {
        this.mathContext = ax6.b(repeatOptions);
        int minRepeat = repeatOptions.getMinRepeat();
        int minCount = repeatOptions.getMinCount();
        int maxCount = repeatOptions.getMaxCount();
        int scale = repeatOptions.getScale();
        // No minimum count but a maximum given: minCount stays zero and at least one unit goes to the other side.
        if (minCount == 0 && maxCount != 0) {
            // Example: minCount 0, maxCount 5, scale 3 gives minimum 3 and maximum max(3, 5) = 5;
            // a scale of 0 or below still makes minimum 1.
            this.minimum = scale <= 0 ? 1 : scale;
            if (maxCount < 0) {
                this.maximum = Integer.MAX_VALUE;
            } else {
                this.maximum = Math.max(scale, maxCount);
            }
            this.minCount = 0;
            // Unlike the general branch at the bottom, minRepeat is not raised to minCount here,
            // because minCount is fixed at zero.
            if (minRepeat < 0) {
                minRepeat = Integer.MAX_VALUE;
            }
            this.maxCount = minRepeat;
            return;
        }
        // In the general branch a negative scale clamps to 0 rather than 1, so minimum may be zero
        // here.
        this.minimum = scale < 0 ? 0 : scale;
        if (maxCount < 0) {
            this.maximum = Integer.MAX_VALUE;
        } else {
            this.maximum = Math.max(scale, maxCount);
        }
        // Example: minCount 0, maxCount 0, minRepeat 0 gives minCount 1 and maxCount max(1, 0) =
        // 1, so maxCount is never below minCount in this branch.
        this.minCount = minCount <= 0 ? 1 : minCount;
        if (minRepeat < 0) {
            minRepeat = Integer.MAX_VALUE;
        } else {
            minRepeat = Math.max(this.minCount, minRepeat);
        }
        this.maxCount = minRepeat;
    }

    @Override
    public void g(rc6 outCallback) {
        outCallback.s0(this.mathContext);
        outCallback.O0(this.mathContext.getRoundingMode());
        outCallback.x0(this.minimum);
        outCallback.z0(this.minCount);
        outCallback.t0(this.maximum);
        outCallback.u0(this.maxCount);
    }

    public abstract void apply(qp2 quantity);

    @Override
    public void i(qp2 quantity, jy4 output) {
        apply(quantity);
    }

    public void applyBounds(qp2 quantity) {
        // The four bounds are passed in the order minCount, maxCount, minimum, maximum.
        quantity.q(this.minCount, this.maxCount, this.minimum, this.maximum);
    }

    // Applies the value chosen for the current magnitude; if that pushed the magnitude up by one,
    // restores the saved state and retries with the next magnitude.
    public int applyWithMagnitude(qp2 quantity, Selector selector) {
        qp2 saved = quantity.n();
        int magnitude = quantity.o();
        int selected = selector.select(magnitude);
        quantity.l(selected);
        apply(quantity);
        // Example: magnitude 2 and selected 1; if o() now reads 4, the attempt overshot, so the
        // state is restored and select(3) is tried.
        if (quantity.o() != magnitude + selected + 1) {
            return selected;
        }
        // The saved copy is restored first so that the second attempt does not start from the
        // state already changed by the first.
        quantity.h(saved);
        int reselected = selector.select(magnitude + 1);
        quantity.l(reselected);
        apply(quantity);
        return reselected;
    }
}
