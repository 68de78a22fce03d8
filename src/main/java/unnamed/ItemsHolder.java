/*
 * Holds a PageInfo and a list of items exactly as passed in and exposes both through getters.
 */
package unnamed;

import java.util.List;

public class ItemsHolder {
    public final List items;
    public final PageInfo primary;

    public ItemsHolder(PageInfo primary, List items) {
        this.primary = primary;
        this.items = items;
    }

    public List getItems() {
        return this.items;
    }

    public PageInfo getPrimary() {
        return this.primary;
    }
}
