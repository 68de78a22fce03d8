/*
 * Helper whose single method throws a new ClassCastException with no message.
 */
package unnamed;

public final class Casts {
    public static void fail() {
        throw new ClassCastException();
    }
}
