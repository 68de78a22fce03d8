package unnamed;

import java.util.List;

/**
 * Pairs a source with the items it produced. The list is stored as given, not copied.
 */
public class PodcastSourceResult {
    public final ElementType2 source;
    public final List items;

    public PodcastSourceResult(ElementType2 source, List items) {
        this.source = source;
        this.items = items;
    }

    public List getItems() {
        return items;
    }

    public ElementType2 getSource() {
        return source;
    }

}
