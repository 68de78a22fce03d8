/*
 * Allows vertical drags, plus horizontal ones when built for a grid, and no swipes. Each move step
 * reports the from and to adapter positions through onItemMove. When the row is released,
 * clearView reports the drop through onItemClear. The dragging flag is set when a drag picks up a
 * row and cleared on release, so isDragging can be asked while the drag is in progress.
 */
package unnamed;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder callback for lists and grids. Drags are started by the screens through
 * ItemTouchHelper.startDrag; moves and the drop are passed to the adapter.
 */
public class DragHelper extends ItemTouchHelper.Callback {

    public interface ItemMoveCallback {
        void onItemMove(int fromPosition, int toPosition);

        void onItemClear(RecyclerView.ViewHolder viewHolder);
    }

    private final ItemMoveCallback callback;
    private final boolean grid;
    private boolean dragging;

    public DragHelper(ItemMoveCallback callback) {
        this(callback, false);
    }

    public DragHelper(ItemMoveCallback callback, boolean grid) {
        this.callback = callback;
        this.grid = grid;
    }

    public boolean isDragging() {
        return dragging;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        if (grid) {
            dragFlags |= ItemTouchHelper.START | ItemTouchHelper.END;
        }
        // The swipe flags are 0, so onSwiped is never reached.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        callback.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was applied, so later move steps start
        // from the new position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            dragging = true;
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The flag is cleared before onItemClear, so the callback already sees isDragging() as
        // false.
        dragging = false;
        callback.onItemClear(viewHolder);
    }
}
