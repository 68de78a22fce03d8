package unnamed;

import com.google.android.recaptcha.internal.zznn;

public final class ThrowHelper {
    /**
     * Throws {@link zznn}.
     *
     * @param str a detail message associated with the exception.
     */
    public static void fail(String str) {
        // Never returns normally.
        try {
            throw new zznn(str);
        } catch (Throwable thrown) {
            // The checked exception escapes with no throws clause; the outer throw is never
            // reached.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows the exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so it cannot fail here.
        throw (T) thrown;
    }
}
