/*
 * Wraps a SourceFlow in a NonFatalFilter.
 */
package unnamed;

public abstract class WrapperFactory {

    public static final Wrapper createWrapper(SourceFlow open) {
        return new NonFatalFilter(open);
    }

    public static Wrapper createWrapper$default(SourceFlow open, int mask, Object marker) {
        // When bit 0 of mask is set, open is replaced with null. Mask 1 passes null, and mask 0
        // passes open unchanged.
        return createWrapper((mask & 1) != 0 ? null : open);
    }
}
