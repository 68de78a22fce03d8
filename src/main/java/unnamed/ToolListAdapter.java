/*
 * Shows a fixed array of tool titles in a RecyclerView, one simple_list_item_1 row each, and
 * forwards row taps with their position to an optional listener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;

/**
 * The rows of the Tools tab, in the order ToolsFragment handles them: 0 OPML, 1 add an RSS feed,
 * 2 debug statistics, 3 connection test, 4 downloaded-episodes report, 5 purge caches, 6 e-mail
 * the debug log.
 */
public class ToolListAdapter extends RecyclerView.Adapter<ToolListAdapter.ToolViewHolder> {
    /**
     * Array order fixes the positions passed to the click listener, so reordering titles changes
     * which tool each position stands for.
     */
    private static final int[] TITLES = {R.string.tool_opml, R.string.tool_add_rss_feed, R.string.tool_debug_stats,
            R.string.connection_test, R.string.downloaded_episodes_report, R.string.purge_episodes_cache,
            R.string.send_debug_log};

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    /**
     * Null until set; taps before then do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public ToolListAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ToolViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ToolViewHolder holder, int position) {
        holder.title.setText(TITLES[position]);
        // The listener field is read at tap time, so one set after binding still receives clicks.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // Takes the position at tap time rather than the bound one; RecyclerView returns
                // NO_POSITION (-1) while the row is being removed.
                onItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return TITLES.length;
    }

    public static class ToolViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;

        public ToolViewHolder(View itemView) {
            super(itemView);
            // text1 is the TextView inside android.R.layout.simple_list_item_1.
            title = itemView.findViewById(android.R.id.text1);
        }
    }
}
