/*
 * Compares two lists of Feature for RecyclerView's DiffUtil. Items match by id, and a matched item
 * counts as unchanged when its vote count, vote state, title and status agree.
 */
package unnamed;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

public class FeatureDiffCallback extends DiffUtil.Callback {
    public final List oldItems;
    public final List newItems;

    public FeatureDiffCallback(List oldItems, List newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        // Both lists must hold only Feature objects, or these casts throw ClassCastException.
        return ((Feature) oldItems.get(oldPosition)).getId() == ((Feature) newItems.get(newPosition)).getId();
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        Feature before = (Feature) oldItems.get(oldPosition);
        Feature after = (Feature) newItems.get(newPosition);
        // Only these four fields are checked, so a change elsewhere does not rebind the row. A new
        // field shown in the row must be added here.
        return before.getVotesCount() == after.getVotesCount() && before.isVoted() == after.isVoted() && Objects.equals(before.title, after.title) && before.getStatus() == after.getStatus();
    }
}
