package unnamed;

public abstract class DebugFlags {
    /**
     * False until something assigns it directly.
     */
    public static boolean enabled;
    /**
     * The default callback does nothing.
     */
    public static final UnaryFunction callback = NoOpCallback.INSTANCE;

    public static final boolean isEnabled() {
        return enabled;
    }
}
