/*
 * ListItemSource that returns its public items list directly; it is null until assigned.
 */
package unnamed;

import java.util.List;

public class ItemList implements ListItemSource {
    public List items;

    @Override
    public List getAll() {
        return items;
    }
}
