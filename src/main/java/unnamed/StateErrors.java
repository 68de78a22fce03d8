/*
 * Utility whose only method throws an IllegalStateException with no message.
 */
package unnamed;

public final class StateErrors {
    public static void failState() {
        throw new IllegalStateException();
    }
}
