/*
 * Pages through items of type T, fetching a page by number and reporting whether more remain.
 */
package unnamed;

import java.util.List;

public interface ItemLoader<T> {
    List<T> loadItems(Integer pageNumber);

    boolean hasMore();
}
