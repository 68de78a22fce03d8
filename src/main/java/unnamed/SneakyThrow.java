/*
 * Throws an IOException without declaring it, by way of an unchecked generic cast; its message
 * joins the two arguments' string forms, e.g. ("id=", 7) gives "id=7".
 */
package unnamed;

import java.io.IOException;

public final class SneakyThrow {

    public static void throwWithMessage(Object first, Object second) {
        try {
            throw new IOException("" + first + second);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
        throw (T) ex;
    }
}
