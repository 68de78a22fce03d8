package ai.belmetor.library.util;

/**
 * Operations on int values used as sets of bit flags.
 */
public final class BitFlags {
    private BitFlags() {
    }

    /**
     * Whether every bit of flag is set in value; hasFlag(5, 4) is true, hasFlag(5, 2) false.
     */
    public static boolean hasFlag(int value, int flag) {
        return (value & flag) == flag;
    }

    /**
     * value with the bits of flag set; addFlag(1, 4) is 5.
     */
    public static int addFlag(int value, int flag) {
        return value | flag;
    }
}
