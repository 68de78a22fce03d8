/*
 * Throws an IndexOutOfBoundsException whose message is the given text followed by the object's
 * string form.
 */
package unnamed;

public final class IndexChecks {
    public static void throwOutOfBounds(String message, Object obj) {
        String text = new StringBuilder(message).append(obj).toString();
        throw new IndexOutOfBoundsException(text);
    }
}
