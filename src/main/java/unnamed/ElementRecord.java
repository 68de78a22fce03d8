/*
 * Holds a PageInfo element and a raw, untyped item list in public final fields, also readable
 * through getters.
 */
package unnamed;

import java.util.List;

public class ElementRecord {
    public final PageInfo element;
    public final List items;

    public ElementRecord(PageInfo element, List items) {
        this.element = element;
        this.items = items;
    }

    public PageInfo getElement() {
        return element;
    }

    public List getItems() {
        return items;
    }
}
