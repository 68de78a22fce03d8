/*
 * Declares one operation, getAll, returning every item as a raw List.
 */
package unnamed;

import java.util.List;

public interface ListItemSource {
    List getAll();
}
