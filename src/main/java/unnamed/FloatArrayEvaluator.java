package unnamed;

import android.animation.TypeEvaluator;

/**
 * Evaluates float arrays during animations by linear interpolation between
 * two arrays of floats.
 */
public class FloatArrayEvaluator implements TypeEvaluator<float[]> {
    public float[] mArray;

    /**
     * Create a FloatArrayEvaluator that places intermediate values into the provided array.
     *
     * @param array The array in which to place calculated intermediate values. This can be null, in
     *              which case a new array will be allocated on every evaluate() call.
     */
    public FloatArrayEvaluator(float[] array) {
        mArray = array;
    }

    /**
     * Returns the result of linearly interpolating the start and end array values, with
     * <code>fraction</code> representing the proportion between the two values.
     *
     * @param fraction   The fraction from the starting to the ending values
     * @param startValue The start array values
     * @param endValue   The end array values
     * @return A float array whose element values are linear interpolations between
     * the elements of <code>startValue</code> and <code>endValue</code>
     */
    @Override
    public float[] evaluate(float fraction, float[] startValue, float[] endValue) {
        // When mArray is set, the same array is filled and returned on every call, so an earlier
        // result is overwritten by the next one.
        float[] array = mArray;
        if (array == null) {
            array = new float[startValue.length];
        }
        // The loop runs to the output array's length, so startValue and endValue must be at least
        // that long. Example: fraction 0.25, start 0 and end 8 give 2.
        for (int i = 0; i < array.length; ++i) {
            float start = startValue[i];
            float end = endValue[i];
            array[i] = start + (fraction * (end - start));
        }
        return array;
    }

}
