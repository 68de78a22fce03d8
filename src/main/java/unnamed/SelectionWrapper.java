/*
 * Forwards item, list, count and refresh calls to a selection source. It also keeps its own
 * enabled flag, which starts as true and is only stored and reported.
 */
package unnamed;

import java.util.List;

public class SelectionWrapper {
    public SelectionSource model;
    public boolean enabled = true;

    public SelectionWrapper(SelectionSource model) {
        this.model = model;
    }

    public Feature getItemAt(int position) {
        return this.model.getItem(position);
    }

    public void reset() {
        this.model.clear();
        // After the source is cleared, its index is set to 1, not 0, so getIndex returns 1 right
        // after a reset.
        this.model.index = 1;
    }

    public void setItems(List list) {
        this.model.setItems(list);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List getItems() {
        return this.model.getItems();
    }

    public int getCount() {
        return this.model.getCount();
    }

    public int getIndex() {
        return this.model.index;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void refresh() {
        this.model.refresh();
    }
}
