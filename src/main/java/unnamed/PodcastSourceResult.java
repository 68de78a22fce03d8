/*
 * Pairs a PageInfo with a raw list of items, both fixed at construction and read back through
 * getters.
 */
package unnamed;

import java.util.List;

public class PodcastSourceResult {
    public final PageInfo source;
    public final List items;

    public PodcastSourceResult(PageInfo source, List items) {
        this.source = source;
        this.items = items;
    }

    public List getItems() {
        return items;
    }

    public PageInfo getSource() {
        return source;
    }

}
