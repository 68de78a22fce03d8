/*
 * Appends a value to a builder and throws the builder's whole text as an IllegalArgumentException.
 */
package unnamed;

public final class ArgumentErrorFromBuilder {
    public static void failWith(StringBuilder sb, Object obj) {
        sb.append(obj);
        throw new IllegalArgumentException(sb.toString());
    }
}
