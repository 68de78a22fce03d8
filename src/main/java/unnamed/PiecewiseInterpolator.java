/*
 * Maps an input in [0, 1] onto a curve given as evenly spaced samples in table, interpolating
 * linearly between the two samples around the input. Inputs at or past either end return exactly 0
 * or 1 rather than the end samples. table needs at least two entries, since step divides by length
 * minus one.
 */
package unnamed;

import android.view.animation.Interpolator;

public abstract class PiecewiseInterpolator implements Interpolator {
    public final float[] table;
    public final float step;

    public PiecewiseInterpolator(float[] table) {
        this.table = table;
        this.step = 1.0f / (table.length - 1);
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1.0f) {
            return 1.0f;
        }
        if (input <= 0.0f) {
            return 0.0f;
        }
        int scaled = (int) (((float) (this.table.length - 1)) * input);
        float step = this.step;
        // Example with five samples and step 0.25: input 0.6 gives scaled 2, so the result is
        // table[2] + 0.4 * (table[3] - table[2]). The min keeps min + 1 inside the array.
        int min = Math.min(scaled, this.table.length - 2);
        float[] values = this.table;
        float start = values[min];
        return start + (((input - (((float) min) * step)) / step) * (values[min + 1] - start));
    }
}
