/*
 * Raises an InvocationTargetException naming the field context, rethrown through an unchecked cast
 * so callers need not declare it; throwCannotSetField never returns normally.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;

public final class ReflectionExceptions {
    public static void throwCannotSetField(Object fieldContext, Throwable cause) {
        try {
            throw new InvocationTargetException(cause, "Cannot set " + fieldContext);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
