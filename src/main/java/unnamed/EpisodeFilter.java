package unnamed;

/**
 * Paging of a remote list query: page size, page index and sort direction. A null field is left
 * out of the query.
 */
public class EpisodeFilter {
    public final Integer first;
    public final Integer page;
    public final SortDirection sortDirection;

    public EpisodeFilter(Integer first, Integer page, SortDirection sortDirection) {
        this.first = first;
        this.page = page;
        this.sortDirection = sortDirection;
    }

    public Integer getFirst() {
        return first;
    }

    public Integer getPage() {
        return page;
    }

    public SortDirection getSortDirection() {
        return sortDirection;
    }
}
