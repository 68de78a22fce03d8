/*
 * Throws an IllegalArgumentException whose message is String.valueOf(param), so a null argument
 * gives the message "null".
 */
package unnamed;

public final class ArgumentChecks {

    public static void throwIllegalArgument(Object param) {
        throw new IllegalArgumentException(String.valueOf(param));
    }
}
