package unnamed;

import java.util.List;

/** An in-memory page of features; index is the page to load next, from 1. */
public abstract class SelectionSource {
    public int index = 1;

    public abstract Feature getItem(int index);

    public abstract void clear();

    public abstract void addAll(List additional);

    public abstract List getItems();

    public abstract int size();

    public void setItems(List list) {
        clear();
        addAll(list);
    }

    public int getCount() {
        return size();
    }

    public void refresh() {
        index = 1;
    }
}
