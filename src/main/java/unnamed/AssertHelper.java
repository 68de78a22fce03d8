/*
 * Throws an AssertionError whose message is the prefix followed by the message's string form.
 */
package unnamed;

public final class AssertHelper {

    public static void fail(String prefix, Object message) {
        prefix += message;
        throw new AssertionError(prefix);
    }
}
