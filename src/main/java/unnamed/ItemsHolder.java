package unnamed;

import java.util.List;

/**
 * Keeps the given references; the items list is not copied.
 */
public class ItemsHolder {
    public final List items;
    public final ElementType2 primary;

    public ItemsHolder(ElementType2 primary, List items) {
        this.primary = primary;
        this.items = items;
    }

    public List getItems() {
        return this.items;
    }

    public ElementType2 getPrimary() {
        return this.primary;
    }
}
