/*
 * Holds one page's item list and a flag saying whether more items follow; the list is stored and
 * returned by reference.
 */
package unnamed;

import java.util.List;

public final class PagedResult {

    public final List items;
    public final boolean hasMore;

    public PagedResult(List items, boolean hasMore) {
        this.items = items;
        this.hasMore = hasMore;
    }

    public final List getItems() {
        return this.items;
    }

    public final boolean getHasMore() {
        return this.hasMore;
    }
}
