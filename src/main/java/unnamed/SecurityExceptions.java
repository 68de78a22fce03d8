/*
 * Throws a checked GeneralSecurityException from a method that declares none.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class SecurityExceptions {
    public static void throwSecurityException(String msg) {
        // sneakyThrow always throws, so this throw statement is never reached.
        throw SecurityExceptions.<RuntimeException>sneakyThrow(new GeneralSecurityException(msg));
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast is unchecked, so the exception leaves with its real type.
        throw (T) throwable;
    }
}
