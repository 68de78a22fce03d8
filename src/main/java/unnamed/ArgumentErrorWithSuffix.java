/*
 * Throws an IllegalArgumentException whose message is the prefix joined to the string form of the
 * suffix.
 */
package unnamed;

public final class ArgumentErrorWithSuffix {

    public static void throwWithMessage(String prefix, Object suffix) {
        throw new IllegalArgumentException(prefix + suffix);
    }
}
