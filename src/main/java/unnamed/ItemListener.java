/*
 * Selections are keyed by adapter position in a SparseBooleanArray. Bound rows are held through
 * weak references, so discarded holders can be collected. bindHolder registers a row and paints
 * it, and setSelected repaints only the tracked row at that position. setActive and clear repaint
 * every live row through refresh, which drops cleared references as it goes.
 */
package unnamed;

import android.util.SparseBooleanArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Multi-selection state of a list: whether selection mode is on, which positions are selected,
 * and the bound rows that show it.
 */
public class ItemListener {
    private final SparseBooleanArray selections = new SparseBooleanArray();
    private final List<WeakReference<EpisodeKey>> holders = new ArrayList<>();
    private boolean active;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
        refresh();
    }

    /**
     * Looks up by position. A position that was never set answers false.
     */
    public boolean isSelected(int position, long id) {
        return selections.get(position);
    }

    public void setSelected(int position, long id, boolean selected) {
        // Storing false keeps the key, which is why getSelectedPositions checks each value rather
        // than returning every key.
        selections.put(position, selected);
        EpisodeKey holder = findHolder(position);
        if (holder != null) {
            bindHolder(holder);
        }
    }

    public boolean isKeySelected(EpisodeKey holder) {
        return isSelected(holder.getAdapterPosition(), holder.getItemId());
    }

    public void setKeySelected(EpisodeKey holder, boolean selected) {
        setSelected(holder.getAdapterPosition(), holder.getItemId(), selected);
    }

    /**
     * In selection mode flips the row's selection and returns true; otherwise returns false.
     */
    public boolean toggle(EpisodeKey holder) {
        if (!active) {
            return false;
        }
        // Goes through setKeySelected so the tracked row at that position is repainted at once.
        setKeySelected(holder, !isKeySelected(holder));
        return true;
    }

    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < selections.size(); i++) {
            if (selections.valueAt(i)) {
                positions.add(selections.keyAt(i));
            }
        }
        return positions;
    }

    public void clear() {
        selections.clear();
        refresh();
    }

    public void refresh() {
        // Walks backwards so that removing a cleared reference doesn't shift the indexes still to
        // be visited.
        for (int i = holders.size() - 1; i >= 0; i--) {
            EpisodeKey holder = holders.get(i).get();
            if (holder == null) {
                holders.remove(i);
            } else {
                applyState(holder);
            }
        }
    }

    /**
     * Tracks the row for later refreshes and shows the current state on it.
     */
    public void bindHolder(EpisodeKey holder) {
        boolean tracked = false;
        // Uses the same backward walk as refresh: it drops cleared references and checks by
        // identity whether this holder is already tracked, so a rebound holder is not added twice.
        for (int i = holders.size() - 1; i >= 0; i--) {
            EpisodeKey h = holders.get(i).get();
            if (h == null) {
                holders.remove(i);
            } else if (h == holder) {
                tracked = true;
            }
        }
        if (!tracked) {
            holders.add(new WeakReference<>(holder));
        }
        applyState(holder);
    }

    private void applyState(EpisodeKey holder) {
        // Rows are selectable whenever selection mode is on, and they show as active only when
        // they are also selected. Turning the mode off clears both flags on the rows but keeps the
        // stored selections.
        holder.setSelectable(active);
        holder.setActive(active && isKeySelected(holder));
    }

    private EpisodeKey findHolder(int position) {
        for (WeakReference<EpisodeKey> ref : holders) {
            EpisodeKey holder = ref.get();
            // Returns the first live holder at the position. With no match the selection is still
            // stored, but nothing is repainted until that row binds.
            if (holder != null && holder.getAdapterPosition() == position) {
                return holder;
            }
        }
        return null;
    }
}
