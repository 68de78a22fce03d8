/*
 * Packs three booleans into bits 0, 1 and 2, so true, false, true gives 5, and passes the result
 * to FlagBits.of.
 */
package unnamed;

public abstract class BitFlags {

    public static final int packFlags(
            boolean urlSuccessfullyLoaded, boolean timeRangeUnknown, boolean priorLivePreviouslyLoaded) {
        int flags = 0;
        flags |= (urlSuccessfullyLoaded ? 1 : 0) << 0;
        flags |= (timeRangeUnknown ? 1 : 0) << 1;
        flags |= (priorLivePreviouslyLoaded ? 1 : 0) << 2;
        return FlagBits.of(flags);
    }
}
