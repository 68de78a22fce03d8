package unnamed;

/**
 * Static pass-through only; being abstract, it cannot be instantiated directly.
 */
public abstract class IdentityHelper {
    
    /**
     * Returns its argument.
     */
    public static int identity(int v) {
        return v;
    }
}
