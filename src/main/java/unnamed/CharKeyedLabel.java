/*
 * Pairs a character with a label and renders them as character, hyphen, label; a label never set
 * prints as null.
 */
package unnamed;

public class CharKeyedLabel {
    public char c;
    public String label;

    public CharKeyedLabel(char c) {
        this.c = c;
    }

    public CharKeyedLabel(char c, String label) {
        this.c = c;
        this.label = label;
    }

    public String describe() {
        return c + "-" + label;
    }

    public String getLabel() { return label; }

    @Override
    public String toString() {
        return describe();
    }
}
