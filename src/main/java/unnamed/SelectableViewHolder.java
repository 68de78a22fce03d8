/*
 * Switches a list row between its original look and a selection background and state animator,
 * depending on setSelectable. The original background and animator are captured from the inflated
 * view in the constructor. The active state is kept as the view's activated state, not in a field.
 * setSelectionBackground and setSelectionAnimator take effect at once only while the row is
 * selectable; otherwise they apply at the next setSelectable(true).
 */
package unnamed;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row that swaps to a selection background and animator while its {@link ItemListener} is in
 * selection mode, and shows the selected state as activated.
 */
public class SelectableViewHolder extends RecyclerView.ViewHolder implements EpisodeKey {
    public final ItemListener tracker;
    private final Drawable defaultBackground;
    private final StateListAnimator defaultAnimator;
    private Drawable selectionBackground;
    private StateListAnimator selectionAnimator;
    private boolean selectable;

    public SelectableViewHolder(View itemView, ItemListener tracker) {
        super(itemView);
        this.tracker = tracker;
        defaultBackground = itemView.getBackground();
        defaultAnimator = itemView.getStateListAnimator();
    }

    public void setSelectionBackground(Drawable drawable) {
        selectionBackground = drawable;
        if (selectable) {
            itemView.setBackground(drawable);
        }
    }

    public void setSelectionAnimator(int animatorRes) {
        selectionAnimator = AnimatorInflater.loadStateListAnimator(itemView.getContext(), animatorRes);
        if (selectable) {
            itemView.setStateListAnimator(selectionAnimator);
        }
    }

    @Override
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        // Until setSelectionBackground or setSelectionAnimator is called, the selection values are
        // null, so setSelectable(true) clears the background and animator.
        itemView.setBackground(selectable ? selectionBackground : defaultBackground);
        itemView.setStateListAnimator(selectable ? selectionAnimator : defaultAnimator);
    }

    @Override
    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public void setActive(boolean active) {
        itemView.setActivated(active);
    }

    @Override
    public boolean isActive() {
        return itemView.isActivated();
    }

    /**
     * Called after each bind: the tracker shows this row's selection state for its new position.
     */
    public void onRecycle() {
        tracker.bindHolder(this);
    }
}
