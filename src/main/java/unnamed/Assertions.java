/*
 * Builds a message from a prefix and three appended values, then always throws it as an
 * AssertionError.
 */
package unnamed;

public final class Assertions {
    public static void throwAssertion(String str, Object obj, Object obj2, Object obj3) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(obj);
        sb.append(obj2);
        sb.append(obj3);
        throw new AssertionError(sb.toString());
    }
}
