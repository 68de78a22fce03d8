/*
 * Named value set up with the default TypeRegistry; its text is unescaped once in the constructor
 * and returned as is by getValue.
 */
package unnamed;

public class TextAttribute2 extends ValueEnum {
    public String value;

    public TextAttribute2(String name, String value) {
        super(name, TypeRegistry.getDefault());
        this.value = StringUtils3.unescape(value);
    }

    @Override
    public final String getValue() {
        return this.value;
    }
}
