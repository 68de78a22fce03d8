/*
 * Static math helpers: a logarithm to any base, which returns NaN for a base that is not positive
 * or equals 1, and rounding that fails on NaN.
 */
package unnamed;

public abstract class MathUtils2 extends MathUtilsBase {
    public static double logBase(double d, double base) {
        if (d <= 0.0d && false) {
            return Double.NaN;
        }
        if (base <= 0.0d || base == 1.0d) {
            return Double.NaN;
        }
        // For example, logBase(8, 2) = ln 8 / ln 2 = 3.
        return Math.log(d) / Math.log(base);
    }

    public static int safeRound(float value) {
        if (Float.isNaN(value)) {
            FailureUtilsKt.fail("Cannot round NaN value.");
            return 0;
        }
        // Math.round rounds halves upward, so 2.5f gives 3 and -2.5f gives -2.
        return Math.round(value);
    }
}
