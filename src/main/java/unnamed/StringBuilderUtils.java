/*
 * Empties a builder in place and returns it for chaining.
 */
package unnamed;

public abstract class StringBuilderUtils extends StringUtilsBase {

    public static StringBuilder clear(StringBuilder builder) {
        builder.setLength(0);
        return builder;
    }
}
