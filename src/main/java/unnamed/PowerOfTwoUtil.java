/*
 * Rounds a positive int up to a power of two: 5 gives 1 << (32 - 29) = 8, and 8 stays 8.
 */
package unnamed;

public abstract class PowerOfTwoUtil {
    public static int roundUpToPowerOfTwo(int value) {
        return 1 << 32 - Integer.numberOfLeadingZeros(value - 1);
    }
}
