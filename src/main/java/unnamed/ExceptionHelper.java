/*
 * Always throws a RuntimeException whose message is the given text followed by the object's string
 * form.
 */
package unnamed;

public final class ExceptionHelper {
    public static void throwWithMessage(String message, Object runtime) {
        throw new RuntimeException(new StringBuilder(message).append(runtime).toString());
    }
}
