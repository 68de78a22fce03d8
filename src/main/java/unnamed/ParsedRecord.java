/*
 * Holder with final fields for a label, position, item list and enabled flag; position has no
 * getter, and the list is kept as passed in.
 */
package unnamed;

import java.util.List;

public class ParsedRecord {
    public final List items;
    public final String label;
    public final boolean enabled;
    public final int position;

    public ParsedRecord(String label, int position, List items, boolean enabled) {
        this.label = label;
        this.position = position;
        this.items = items;
        this.enabled = enabled;
    }

    public List getItems() {
        return items;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
