/*
 * Binds Row objects, each a ValueTimeSplit plus the episode and podcast it resolves to, into rows
 * that show the split's time range and share, a title and the podcast name. Resolution runs
 * through the Listener: binding a row that still needs it calls onResolveNeeded with its position.
 * Once a row's episode and podcast are set, they take over the title and subtitle on a later bind.
 * Highlighting of the playing row comes from PlayingRowAdapter.bindHighlight.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.kitchensink.syndication.ValueTimeSplit;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

import java.util.List;

/**
 * Rows of an episode's value time splits: time range, the remote item paid to, and a boost
 * button. Tapping a row seeks to the split's start; the highlighted row is the one playing.
 */
public class SegmentsAdapter extends PlayingRowAdapter<SegmentsAdapter.Holder> {

    public interface Listener {
        void onSplitClicked(ValueTimeSplit split);

        void onSeek(long seconds);

        void onOpenEpisode(Podcast podcast, FeedItem episode);

        /**
         * Called during bind for each row whose resolving flag is still set; the adapter never
         * clears that flag, so this fires again on every rebind until setResolving(false).
         */
        void onResolveNeeded(int rowIndex, Row row);
    }

    /**
     * A split plus its remote item once resolved. A split with a remote item needs resolving
     * until the lookup starts.
     */
    public static class Row {
        public final ValueTimeSplit split;
        public boolean resolving;
        public Episode episode;
        public Podcast podcast;

        public Row(ValueTimeSplit split) {
            this.split = split;
            // Only splits that point at a remote item start out needing a lookup.
            this.resolving = split.getRemoteItem() != null;
        }

        public ValueTimeSplit getSplit() {
            return split;
        }

        public boolean isResolveNeeded() {
            return resolving;
        }

        public void setResolving(boolean resolving) {
            this.resolving = resolving;
        }

        public void setEpisode(Episode episode) {
            this.episode = episode;
        }

        public void setPodcast(Podcast podcast) {
            this.podcast = podcast;
        }
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView time;
        public final TextView title;
        public final TextView subtitle;
        public final View boost;

        public Holder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.segment_time);
            title = itemView.findViewById(R.id.segment_title);
            subtitle = itemView.findViewById(R.id.segment_subtitle);
            boost = itemView.findViewById(R.id.segment_boost);
        }
    }

    public final Episode episode;
    public final List<Row> rows;
    public final Listener listener;

    public SegmentsAdapter(Context context, Episode episode, List<Row> rows, Listener listener) {
        super(context);
        this.episode = episode;
        this.rows = rows;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_v4v_segment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Row row = rows.get(position);
        ValueTimeSplit split = row.getSplit();
        // Split times are milliseconds, and integer division drops the fraction, so 90500 ms shows
        // as 01:30 and a tap seeks to 90 s.
        long startSeconds = split.getStartTimeMillis() / 1000;
        holder.time.setText(DateUtils.formatElapsedTime(startSeconds) + " - "
                + DateUtils.formatElapsedTime(split.getEndTimeMillis() / 1000)
                + " (" + Math.round(split.getRemotePercentage()) + "%)");
        // The title falls back from the resolved episode's title to the remote item's GUID, then
        // to empty.
        if (row.episode != null) {
            holder.title.setText(row.episode.getTitle());
        } else if (split.getRemoteItem() != null) {
            holder.title.setText(split.getRemoteItem().getItemGuid());
        } else {
            holder.title.setText(null);
        }
        holder.subtitle.setText(row.podcast != null ? row.podcast.getTitle() : null);
        bindHighlight(holder, position);
        holder.itemView.setOnClickListener(v -> listener.onSeek(startSeconds));
        holder.boost.setOnClickListener(v -> listener.onSplitClicked(split));
        // Click listeners are set or cleared on every bind because recycled holders keep the
        // previous row's listeners. The title opens the episode only once the podcast is known,
        // and the episode may still be null then.
        holder.title.setOnClickListener(row.podcast == null ? null : v -> listener.onOpenEpisode(row.podcast, row.episode));
        if (row.isResolveNeeded()) {
            listener.onResolveNeeded(position, row);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return rows == null ? 0 : rows.size();
    }
}
