package unnamed;

import java.util.List;

/**
 * Pairs an element with its item list; the list is kept as passed.
 */
public class ElementRecord {
    public final ElementType2 element;
    public final List items;

    public ElementRecord(ElementType2 element, List items) {
        this.element = element;
        this.items = items;
    }

    public ElementType2 getElement() {
        return element;
    }

    public List getItems() {
        return items;
    }
}
