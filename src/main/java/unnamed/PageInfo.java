package unnamed;

/**
 * Paging state of a remote list: the page that was loaded and whether more pages follow.
 */
public class PageInfo {
    public final int page;
    public final boolean hasMore;

    public PageInfo(int page, boolean hasMore) {
        this.page = page;
        this.hasMore = hasMore;
    }

    public int getPage() {
        return page;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
