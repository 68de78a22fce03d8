package unnamed;

public final class Diagnostics {
    private Diagnostics() {
    }

    /**
     * Reports a call this target does not support. Always throws and never returns normally.
     */
    public static void unsupported(String message) {
        throw new UnsupportedOperationException(message);
    }
}
