/*
 * Exposes one float constant, built from a raw bit pattern in the static initializer.
 */
package unnamed;

public abstract class HalfConstants {

    public static final float HALF;

    public static final float getHalf() {
        return HALF;
    }

    static {
        // bit pattern of 0.5f
        HALF = Float.intBitsToFloat(0x3F00_0000);
    }
}
