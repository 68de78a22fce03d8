/*
 * Bridges kotlin Result values: createFailure wraps a throwable, and throwOnFailure rethrows a
 * wrapped failure unchecked while ignoring other values.
 */
package unnamed;

public abstract class ResultFailure {

    public static final void throwOnFailure(Object result) {
        if (result instanceof kotlin.Result.Failure) {
            // sneakyThrow throws itself; the outer throw is never reached.
            throw ResultFailure.<RuntimeException>sneakyThrow(((kotlin.Result.Failure) result).exception);
        }
    }

    public static final Object createFailure(Throwable exception) {
        return new kotlin.Result.Failure(exception);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
