/*
 * Converts packed ARGB colors to linear RGB, CIE XYZ and L* lightness, and back. Channels are
 * linearized to 0..100 and combined through the rgbToXyz rows, and Y maps to L* through
 * lstarFromY; argbFromLstar and yFromLstar reverse this. The methods are static and keep no state.
 */
package unnamed;

import android.graphics.Color;

public abstract class LabColorUtils {
    /**
     * The Y row sums to 1.0, so white, with every linear channel at 100, gives Y = 100.
     */
    public static final float[][] rgbToXyz = new float[][]{new float[]{0.41233894f, 0.35762063f, 0.18051042f}, new float[]{0.2126f, 0.7152f, 0.0722f}, new float[]{0.01932141f, 0.11916382f, 0.9503448f}};
    public static final float[][] xyzToLms = new float[][]{new float[]{0.401288f, 0.650173f, -0.051461f}, new float[]{-0.250268f, 1.204414f, 0.045854f}, new float[]{-0.002079f, 0.048952f, 0.953127f}};
    /**
     * Approximately the inverse of xyzToLms.
     */
    public static final float[][] lmsToXyz = new float[][]{new float[]{1.8620678f, -1.0112547f, 0.14918678f}, new float[]{0.38752654f, 0.62144744f, -0.00897398f}, new float[]{-0.0158415f, -0.03412294f, 1.0499644f}};
    public static final float[] whitePoint = new float[]{95.047f, 100.0f, 108.883f};

    /**
     * Example: L* = 50 gives y ≈ 0.569 and y³ ≈ 0.184, so the middle component is 100 · 0.184 ≈
     * 18.4; each component is scaled by its whitePoint entry.
     */
    public static int argbFromLstar(float lstar) {
        // Inputs below 1 or above 99 return fixed packed values without conversion.
        if (lstar < 1.0f) return -16777216;
        if (lstar > 99.0f) return -1;
        boolean useCbrt = lstar > 8.0f;
        float y = (lstar + 16.0f) / 116.0f;
        float x = useCbrt ? y * y * y : lstar / 903.2963f;
        boolean useCbrtZ = y * y * y > 0.008856452f;
        float z = useCbrtZ ? y * y * y : ((y * 116.0f) - 16.0f) / 903.2963f;
        float xx = useCbrtZ ? y * y * y : ((y * 116.0f) - 16.0f) / 903.2963f;
        return XyzColor.toArgb(whitePoint[0] * xx, whitePoint[1] * x, whitePoint[2] * z);
    }

    public static float lstarFromArgb(int argb) {
        return lstarFromY(yFromArgb(argb));
    }

    /**
     * Example: Y = 18.4 gives 0.184, whose cube root is about 0.569, so L* ≈ 50, undoing
     * yFromLstar.
     */
    public static float lstarFromY(float y) {
        float yNormalized = y / 100.0f;
        if (yNormalized <= 0.008856452f) {
            return 903.2963f * yNormalized;
        }
        return (116.0f * ((float) Math.cbrt(yNormalized))) - 16.0f;
    }

    /**
     * Returns 0..100: channel 255 gives 100 and 0 gives 0; low values take the linear branch
     * instead of the power curve.
     */
    public static float linearizeChannel(int channel) {
        float f = channel / 255.0f;
        return (f <= 0.04045f ? f / 12.92f : (float) Math.pow(((f + 0.055f) / 1.055f), 2.4000000953674316d)) * 100.0f;
    }

    /**
     * Writes into the caller's array, which needs at least three slots.
     */
    public static void argbToXyz(int argb, float[] xyz) {
        float lr = linearizeChannel(Color.red(argb));
        float lg = linearizeChannel(Color.green(argb));
        float lb = linearizeChannel(Color.blue(argb));
        float[][] mat = rgbToXyz;
        xyz[0] = (mat[0][0] * lr) + (mat[0][1] * lg) + (mat[0][2] * lb);
        xyz[1] = (mat[1][0] * lr) + (mat[1][1] * lg) + (mat[1][2] * lb);
        xyz[2] = (lr * mat[2][0]) + (lg * mat[2][1]) + (lb * mat[2][2]);
    }

    public static float yFromArgb(int argb) {
        float lr = linearizeChannel(Color.red(argb));
        float lg = linearizeChannel(Color.green(argb));
        float lb = linearizeChannel(Color.blue(argb));
        float[] rowY = rgbToXyz[1];
        return (lr * rowY[0]) + (lg * rowY[1]) + (lb * rowY[2]);
    }

    public static float yFromLstar(float lstar) {
        return 100.0f * (lstar > 8.0f ? (float) Math.pow((lstar + 16.0d) / 116.0d, 3.0d) : lstar / 903.2963f);
    }

    /**
     * Not clamped: lerp(10, 20, 0.25) = 12.5, and amounts outside 0..1 extrapolate.
     */
    public static float lerp(float start, float stop, float amount) {
        return (stop - start) * amount + start;
    }
}
