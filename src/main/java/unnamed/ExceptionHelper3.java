package unnamed;

public final class ExceptionHelper3 {
    /**
     * Always throws, keeping the given exception as the cause.
     */
    public static void throwIllegalState(String message, Throwable exception) {
        throw new IllegalStateException(message, exception);
    }
}
