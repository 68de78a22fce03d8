/*
 * Feeds a RecyclerView grid of playlists whose first position uses its own active-playlist layout,
 * and routes clicks, moves and selection from view holders to outside handlers. The playlists list
 * is the single source for binding and item counts. setActivePlaylist and onItemMove reorder it in
 * place and then report matching moves, while updatePlaylists replaces it with a new list through
 * a DiffUtil diff. selectionState is passed to every holder at creation, so entering selection
 * mode and reset reach all bound items.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.playlist.model.ExtPlaylistInfo;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class PlaylistGridAdapter extends RecyclerView.Adapter<PlaylistViewHolder> implements PlaylistListenerRef, DragHelper.ItemMoveCallback {

    /**
     * Backs isActive and setActive from the implemented interfaces and is kept apart from
     * selectionState.
     */
    public boolean active;
    public List<ExtPlaylistInfo> playlists;
    /**
     * One tracker instance is handed to every holder, so holders and adapter read and change the
     * same selection state.
     */
    public final ItemListener selectionState = new ItemListener();
    public ViewHolderListener actionListener;
    public final PlaylistActions playlistActions;
    public SelectionListener selectionListener;

    public interface SelectionListener {
        void onSelectionStarted();
    }

    public PlaylistGridAdapter(PlaylistActions playlistActions, List<ExtPlaylistInfo> initialPlaylists) {
        this.playlistActions = playlistActions;
        this.playlists = initialPlaylists;
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType comes from getItemViewType, which gives 0 for the first position, and
        // isActiveSlot also tests for 0, so the first slot gets the active layout.
        if (isActiveSlot(viewType)) {
            return new PlaylistImagesViewHolder(
                    inflater.inflate(R.layout.item_active_playlist, parent, false),
                    selectionState,
                    this
            );
        }
        return new PlaylistGridViewHolder(
                inflater.inflate(R.layout.item_playlist, parent, false),
                selectionState,
                this,
                holder -> {
                    if (hasActionListener()) {
                        actionListener.onViewRecycled(holder);
                    }
                },
                this::enterSelectionMode
        );
    }

    /**
     * Turns selection on at most once until it is cleared. Later calls while selection is active,
     * and any call with no selection listener, do nothing; the holder argument is not read.
     */
    public void enterSelectionMode(RecyclerView.ViewHolder holder) {
        if (selectionListener != null && !selectionState.isActive()) {
            selectionState.setActive(true);
            selectionListener.onSelectionStarted();
        }
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * On every bind, data is bound first, then the current selection flag is applied, then
     * onRecycle is called on the holder.
     */
    public void bindItem(PlaylistViewHolder holder, int position) {
        holder.bind(playlists.get(position));
        holder.setSelectable(selectionState.isActive());
        holder.onRecycle();
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isActiveSlot(position) ? 0 : 1;
    }

    /**
     * Clears selections, leaves selection mode and refreshes the tracker, then rebinds everything
     * so each visible holder drops its selection look.
     */
    public void reset() {
        selectionState.clear();
        selectionState.setActive(false);
        selectionState.refresh();
        notifyDataSetChanged();
    }


    public List<ExtPlaylistInfo> getPlaylists() {
        return playlists;
    }

    public final boolean hasActionListener() {
        return actionListener != null;
    }

    public final boolean isActiveSlot(int position) {
        return position == 0;
    }

    public void setSelectionListener(PlaylistGridAdapter.SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setActionListener(ViewHolderListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setActivePlaylist(String newActivePlaylistId) {
        // Returns without change on a null or empty list or a null id; an id that matches no
        // playlist is logged and ignored.
        if (playlists == null || playlists.isEmpty() || newActivePlaylistId == null) return;
        int index = -1;
        for (int i = 0; i < playlists.size(); i++) {
            ExtPlaylistInfo p = playlists.get(i);
            if (newActivePlaylistId.equals(p.getId())) {
                index = i;
                break;
            }
        }

        if (index == -1) {
            DebugLogger.warn("PodcastGuru", "PlaylistGridAdapter.setActivePlaylist called for unknown playlistId " + newActivePlaylistId);
            return;
        }

        // The playlist is already first, so nothing moves and nothing is reported.
        if (index == 0) return;

        // Example: with ids A, B, C and C made active, the list becomes C, A, B and a move from 2
        // to 0 is reported.
        ExtPlaylistInfo activePlaylist = playlists.get(index);
        playlists.remove(index);
        playlists.add(0, activePlaylist);
        notifyItemMoved(index, 0);
        // Positions 0 and 1 are marked changed because the item types at both positions differ
        // after the move.
        notifyItemRangeChanged(0, 2);
    }

    public void updatePlaylists(List<ExtPlaylistInfo> newPlaylists) {
        // The diff is computed against the old list before the field is replaced, so the
        // dispatched updates describe the change from old contents to new.
        androidx.recyclerview.widget.DiffUtil.DiffResult diffResult = androidx.recyclerview.widget.DiffUtil.calculateDiff(new DiffCallback(playlists, newPlaylists));
        playlists = newPlaylists;
        diffResult.dispatchUpdatesTo(this);
    }

    @Override
    public void onPlaylistClick(ExtPlaylistInfo playlist) {
        playlistActions.onPlaylistClick(playlist);
    }

    @Override
    public void onPlayButtonClick(PlaylistInfo playlist) {
        playlistActions.onPlayButtonClick(playlist);
    }

    @Override
    public void onPauseButtonClick(PlaylistInfo playlist) {
        playlistActions.onPauseButtonClick(playlist);
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
        // Only position 0 is refreshed, and only when the list is not empty, so no position that
        // does not exist is reported.
        if (getItemCount() > 0) {
            notifyItemChanged(0);
        }
    }

    @Override
    public void onItemMove(int oldPosition, int targetPosition) {
        // Rotating the inclusive sublist between the two positions moves one item and shifts the
        // rest by one. Example: A, B, C, D moved from 0 to 2 rotates A, B, C by -1 to B, C, A,
        // giving B, C, A, D. Moving from 2 to 0 rotates A, B, C by 1 to C, A, B, giving C, A, B,
        // D.
        if (targetPosition >= oldPosition) {
            Collections.rotate(playlists.subList(oldPosition, targetPosition + 1), -1);
        } else {
            Collections.rotate(playlists.subList(targetPosition, oldPosition + 1), 1);
        }
        // The list is already reordered when the move is reported, so the data matches what
        // RecyclerView is told.
        notifyItemMoved(oldPosition, targetPosition);
        if (hasActionListener()) {
            actionListener.onLayoutComplete();
        }
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder holder) {
        // no op
    }

    /**
     * Contents are compared as whole items with equals, identity only by id.
     */
    public static class DiffCallback extends androidx.recyclerview.widget.DiffUtil.Callback {

        public final List<ExtPlaylistInfo> oldList;
        public final List<ExtPlaylistInfo> newList;

        public DiffCallback(List<ExtPlaylistInfo> oldList, List<ExtPlaylistInfo> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Relies on ExtPlaylistInfo.equals, so an item that keeps its id but fails that check
            // is reported as changed.
            return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Objects.equals lets two null ids count as the same item.
            return Objects.equals(oldList.get(oldItemPosition).getId(), newList.get(newItemPosition).getId());
        }
    }

}
