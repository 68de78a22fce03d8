/*
 * Keeps its own list of Podchaser lists, which addLists extends page by page; each bind fills
 * title, owner and the first image, wires clicks to the Listener, and binding the last position
 * asks the Listener for another page.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranerex.podcastguru.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Podchaser lists as grid cards: artwork of the first item, title and owner. Binding the last card
 * asks for the next page.
 */
public class PodchaserListsAdapter extends RecyclerView.Adapter<PodchaserListsAdapter.ListViewHolder> {
    /**
     * A copy of the constructor's list, changed only through addLists.
     */
    public final ArrayList<PodcastHeader> lists;
    public final Listener listener;

    public interface Listener {
        void onLoadMore();

        void onUserClick(LabelSet user);

        void onListClick(PodcastHeader list);
    }

    public PodchaserListsAdapter(List<PodcastHeader> lists, Listener listener) {
        this.lists = new ArrayList<>(lists);
        this.listener = listener;
    }

    public static class ListViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final TextView titleView;
        public final TextView ownerView;

        public ListViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.list_image);
            titleView = view.findViewById(R.id.list_title);
            ownerView = view.findViewById(R.id.list_owner);
        }
    }

    /**
     * New lists are appended after the current ones; with 10 shown and 5 added, notifyChanges true
     * reports 5 rows inserted at position 10, while false leaves RecyclerView untold.
     */
    public void addLists(List<PodcastHeader> newLists, boolean notifyChanges) {
        int size = lists.size();
        lists.addAll(newLists);
        if (notifyChanges) {
            notifyItemRangeInserted(size, newLists.size());
        }
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.podchaser_lists_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        PodcastHeader list = lists.get(position);
        holder.titleView.setText(list.getTitle());
        LabelSet owner = list.getOwner();
        // With no owner the text is emptied and the click listener set to null, so a recycled
        // holder keeps no earlier list's owner click.
        holder.ownerView.setText(owner == null ? "" : owner.getDisplayName());
        holder.ownerView.setOnClickListener(owner == null ? null : view -> listener.onUserClick(owner));
        // A list without images passes a null model to Glide, which then shows the no_album_art
        // error drawable.
        Glide.with(holder.imageView).load(list.getImageUrls().isEmpty() ? null : list.getImageUrls().get(0))
                .placeholder(R.drawable.no_album_art).error(R.drawable.no_album_art).into(holder.imageView);
        holder.itemView.setOnClickListener(view -> listener.onListClick(list));
        // Runs on every bind of the last position, rebinds included, so onLoadMore may be called
        // more than once for the same page; an empty adapter binds nothing and never calls it.
        if (position == lists.size() - 1) {
            listener.onLoadMore();
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }
}
