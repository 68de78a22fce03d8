package unnamed;

import java.util.Collection;
import java.util.List;

/**
 * Rebuilds a list of selection with only values accepted by a filter. Also takes selection source in account.
 */
public final class FilteredSelection {

    public final Source source;

    public final IdSet selectedIds;

    /**
     * Keeps direct children whose ids the filter accepts, in child order. The set is sized for all
     * children as an upper bound.
     */
    public FilteredSelection(Selection selection, IdFilter filter) {
        this.source = selection.getSource();

        selectedIds = new IdSet(selection.getChildren().size());

        List children = selection.getChildren();
        int size = ((Collection) children).size();
        for (int i = 0; i < size; i++) {
            Selection v = (Selection) children.get(i);
            if (filter.accepts(v.getId())) {
                selectedIds.add(v.getId());
            }
        }
    }

    public final IdSet getSelectedIds() {
        return selectedIds;
    }

    public final Source getSource() {
        return source;
    }
}
