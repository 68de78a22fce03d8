/*
 * Base adapter that tracks one highlighted row index and repaints only the rows whose highlight
 * changed. bindHighlight sets a row's background colour from that index.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;

/** Rows of parts of an episode; the highlighted row is the part playing. */
public abstract class PlayingRowAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public final Context context;
    /**
     * -1 means no row is highlighted.
     */
    public int highlightedIndex = -1;

    public PlayingRowAdapter(Context context) {
        this.context = context;
    }

    public void setHighlightedIndex(int index) {
        int old = highlightedIndex;
        highlightedIndex = index;
        // Refreshes both the old and the new row and skips negative indexes. Moving from -1 to 2
        // therefore notifies only row 2.
        if (old >= 0) {
            notifyItemChanged(old);
        }
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    public void bindHighlight(VH holder, int position) {
        holder.itemView.setBackgroundColor(position == highlightedIndex
                ? ContextCompat.getColor(context, R.color.muted_yellow) : Color.TRANSPARENT);
    }
}
