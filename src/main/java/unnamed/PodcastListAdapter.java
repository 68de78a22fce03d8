/*
 * Shows podcasts as rows of PodcastRowModel, each pairing a podcast with a checked flag, and keeps
 * those flags in step with a set of checked keys. The constructor and setPodcasts build rows from
 * a podcast list plus that key set. setPodcasts diffs old against new rows, so only changed rows
 * are redrawn. Checkbox clicks update the row and tell the checked listener. updateCheckedState
 * applies an outside key set and briefly turns off the slide animation that bindPodcastItem
 * otherwise runs, using lastPosition to choose a direction.
 */
package unnamed;

import kotlin.reflect.KProperty;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.Podcast;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A recycler view adapter for a list of podcasts that keeps each row's checked state.
 */
public class PodcastListAdapter extends RecyclerView.Adapter {
    /**
     * Handler() binds to the looper of the thread that builds the adapter, so the adapter must be
     * created on a looper thread such as the main thread.
     */
    public final Handler handler = new Handler();
    /**
     * Must be set through setClickListener before any row is clicked, or the row click throws.
     */
    public OnPodcastClickListener clickListener;
    public final OnPodcastCheckedListener checkedListener;
    public List<PodcastRowModel> items;
    /**
     * Adapter position of the most recently bound row, compared against each new bind to pick the
     * slide direction.
     */
    public int lastPosition;
    public final boolean showCheckboxes;
    public boolean suppressAnimation = false;

    public PodcastListAdapter(OnPodcastCheckedListener checkedListener,
                              List<Podcast> podcasts,
                              Set<String> checkedIds,
                              boolean showCheckboxes) {
        this.items = new ArrayList<>(podcasts.size());
        for (Podcast p : podcasts) {
            // A null key set leaves every row unchecked.
            boolean isChecked = checkedIds != null && checkedIds.contains(p.getKey());
            this.items.add(new PodcastRowModel(p, isChecked));
        }

        this.checkedListener = checkedListener;
        this.showCheckboxes = showCheckboxes;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int indexOfPodcast(Podcast podcast) {
        int index = 0;
        for (PodcastRowModel row : items) {
            // Rows match by key, so a different Podcast object with the same key is found. The
            // method returns -1 when no row matches.
            if (row.getPodcast().getKey().equals(podcast.getKey())) {
                return index;
            }
            index++;
        }

        return -1;
    }

    public void bindPodcastItem(final PodcastBaseViewHolder holder, final int listPosition) {

        final PodcastRowModel row = items.get(holder.getAdapterPosition());
        holder.bind(row,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PodcastListAdapter.this.clickListener.onPodcastClick(view, row.getPodcast());
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The view is cast to a checkbox, and it must be one or the click throws.
                        CompoundButton cb = (AppCompatCheckBox) view;
                        if (PodcastListAdapter.this.checkedListener != null) {
                            // The listener hears the new state before the row's flag changes.
                            // Storing the flag makes a rebound row show the same state.
                            PodcastListAdapter.this.checkedListener.onChecked(row.getPodcast(), cb.isChecked());
                        }

                        row.setChecked(cb.isChecked());
                    }
                });

        if (!suppressAnimation) {
            // KProperty a position past the last one bound slides in one direction; otherwise the
            // other. lastPosition is updated even while animation is suppressed.
            PropertyAnimations.animateItemSlide(holder, holder.getAdapterPosition() > lastPosition);
        }

        lastPosition = holder.getAdapterPosition();
    }

    @Override
    public PodcastBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_podcast_item, parent, false);
        return new PodcastBaseViewHolder(view, showCheckboxes);
    }

    public void setClickListener(OnPodcastClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void suppressAnimationFor(long ms) {
        suppressAnimation = true;
        // Each call posts its own reset, so overlapping calls end at the earliest one. Calling
        // with 100 and then 500 turns animation back on after about 100 ms.
        handler.postDelayed(() -> suppressAnimation = false, ms);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPodcastItem((PodcastBaseViewHolder) holder, position);
    }

    public void updateCheckedState(Set<String> checkedPodcasts) {
        boolean updated = false;
        int index = 0;
        for (PodcastRowModel rowModel : items) {
            boolean wasChecked = rowModel.isChecked();
            // Only rows whose flag actually changes are updated and redrawn at their index. A null
            // set unchecks every row.
            boolean isChecked = (checkedPodcasts != null) && checkedPodcasts.contains(rowModel.getPodcast().getKey());
            if (wasChecked != isChecked) {
                rowModel.setChecked(isChecked);
                notifyItemChanged(index);
                updated = true;
            }

            index++;
        }

        if (updated) {
            // Briefly suppress the item animation so the checked-state update doesn't animate.
            suppressAnimationFor(100);
        }
    }

    public void setPodcasts(List<Podcast> p, Set<String> checkedIds) {
        List<PodcastRowModel> oldList = this.items;
        List<PodcastRowModel> newList = new ArrayList<>(p.size());
        for (Podcast podcast : p) {
            boolean isChecked = checkedIds != null && checkedIds.contains(podcast.getKey());
            newList.add(new PodcastRowModel(podcast, isChecked));
        }

        PodcastDiffCallback callback = new PodcastDiffCallback(oldList, newList);
        // The diff is computed against the old rows before items is replaced, and it is dispatched
        // afterward. Rows rebound during dispatch must read the new list.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback);
        this.items = new ArrayList<>(newList);
        result.dispatchUpdatesTo(this);
    }

    // Callback implementation for RecyclerView diff utility
    public static class PodcastDiffCallback extends DiffUtil.Callback {
        public final List<PodcastRowModel> oldItems;
        public final List<PodcastRowModel> newItems;

        public PodcastDiffCallback(List<PodcastRowModel> oldItems, List<PodcastRowModel> newItems) {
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
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            PodcastRowModel oldItem = oldItems.get(oldItemPosition);
            PodcastRowModel newItem = newItems.get(newItemPosition);
            // Identity is the podcast key, so a podcast whose other fields change is updated in
            // place instead of removed and reinserted.
            return Objects.equals(oldItem.getPodcast().getKey(), newItem.getPodcast().getKey());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            PodcastRowModel oldItem = oldItems.get(oldItemPosition);
            PodcastRowModel newItem = newItems.get(newItemPosition);
            // Contents match only when the checked flag and Podcast.equals both agree; either
            // difference redraws the row.
            return oldItem.isChecked() == newItem.isChecked()
                    && Objects.equals(oldItem.getPodcast(), newItem.getPodcast());
        }
    }

    public interface OnPodcastClickListener {
        void onPodcastClick(View view, Podcast podcast);
    }

    public interface OnPodcastCheckedListener {
        void onChecked(Podcast podcast, boolean isChecked);
    }
}
