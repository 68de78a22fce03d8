/*
 * Throws IllegalStateException with the number appended directly to the message; for example
 * ("count: ", 3) gives "count: 3".
 */
package unnamed;

public final class StateErrorWithNumber {

    public static void fail(String message, int value) {
        throw new IllegalStateException(message + value);
    }

}
