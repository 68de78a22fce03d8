package unnamed;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.LiveEpisode;
import com.dranerex.podcastguru.model.Podcast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Base adapter of the episode lists: holds the rows, the multi-selection, the playing episode and
 * the ids being downloaded, and tells its {@link Listener} about taps.
 */
public abstract class EpisodeAdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DragHelper.ItemMoveCallback {

    /**
     * Row and selection events. Every method does nothing unless overridden.
     */
    public abstract static class Listener {
        public void onSelectionStarted() {}

        public void onSelectionCountChanged(int count) {}

        public void onItemClick(View view, EpisodeItem item) {}

        public void onPlayClick(FeedItem item) {}

        public void onDownloadClick(FeedItem item) {}

        public void onArtClick(View view, FeedItem item) {}

        public void onCheckedChanged(Podcast podcast, boolean checked) {}

        public void onItemBound(int position, EpisodeItem item) {}

        public void onDragStart(RecyclerView.ViewHolder holder) {}

        public void onOrderChanged() {}
    }

    public final Context context;
    public final boolean selectionEnabled;
    public final SelectionTracker selectionTracker = new SelectionTracker();
    public final EpisodeResources viewPool = new EpisodeResources();
    public final List<EpisodeItem> items = new ArrayList<>();
    public Listener listener;
    public long animationDuration = 250L;
    public long animationStart = System.currentTimeMillis();
    public int visibleCount;
    public int lastBoundPosition = -1;

    public EpisodeAdapterBase(Context context, boolean selectionEnabled) {
        this.context = context;
        this.selectionEnabled = selectionEnabled;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setItems(List<EpisodeItem> newItems) {
        items.clear();
        items.addAll(newItems);
        lastBoundPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * The feed items of all rows that have one, in list order.
     */
    public List<FeedItem> getItems() {
        List<FeedItem> feedItems = new ArrayList<>();
        for (EpisodeItem item : items) {
            if (item.getFeedItem() != null) {
                feedItems.add(item.getFeedItem());
            }
        }
        return feedItems;
    }

    public EpisodeItem getEpisodeItem(int position) {
        return items.get(position);
    }

    public FeedItem getFeedItem(int position) {
        return items.get(position).getFeedItem();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * 0 episode, 1 live episode, 2 message (unresolved or failed remote item), 3 podcast.
     */
    @Override
    public int getItemViewType(int position) {
        EpisodeItem item = items.get(position);
        if (item.getFeedItem() instanceof LiveEpisode) {
            return 1;
        }
        if (item.getFeedItem() instanceof Episode) {
            return 0;
        }
        return item.getPodcast() != null ? 3 : 2;
    }

    public int findPosition(String id) {
        for (int i = 0; i < items.size(); i++) {
            FeedItem feedItem = items.get(i).getFeedItem();
            if (feedItem != null && feedItem.getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public FeedItem findItemById(String id) {
        int position = findPosition(id);
        return position == -1 ? null : getFeedItem(position);
    }

    public void removeItem(FeedItem feedItem) {
        int position = findPosition(feedItem.getId());
        if (position != -1) {
            items.remove(position);
            selectionTracker.removeAndShift(position);
            notifyItemRemoved(position);
        }
    }

    public void notifyEpisodeChanged(String episodeId) {
        int position = findPosition(episodeId);
        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    /**
     * Rows bound within this many milliseconds from now slide in; later binds don't animate.
     */
    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
        animationStart = System.currentTimeMillis();
    }

    public int getAnimationStartPosition() {
        return lastBoundPosition;
    }

    public int getAnimationEndPosition() {
        return visibleCount;
    }

    public boolean isAnimationDisabled() {
        return System.currentTimeMillis() - animationStart > animationDuration;
    }

    public void onPositionBound(int position) {
        lastBoundPosition = Math.max(lastBoundPosition, position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        items.add(toPosition, items.remove(fromPosition));
        // Adjacent swaps carry each row's checked state along with the moved item.
        int step = toPosition > fromPosition ? 1 : -1;
        for (int i = fromPosition; i != toPosition; i += step) {
            selectionTracker.swapSelection(i, i + step);
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * A drag has ended: the listener stores the new order.
     */
    @Override
    public void onItemClear(RecyclerView.ViewHolder viewHolder) {
        if (listener != null) {
            listener.onOrderChanged();
        }
    }

    // Selection

    /**
     * While a selection is active a tap toggles the row and returns true.
     */
    public boolean handleSelectionClick(EpisodeKey holder) {
        if (!selectionTracker.getSelection().toggle(holder)) {
            return false;
        }
        if (listener != null) {
            listener.onSelectionCountChanged(getSelectedCount());
        }
        return true;
    }

    /**
     * Starts the selection with the pressed row selected; does nothing while one is active.
     */
    public void onItemLongPress(RecyclerView.ViewHolder holder) {
        if (selectionTracker.hasSelection()) {
            return;
        }
        selectionTracker.bindViewHolder(holder);
        // The rows keep their holders, so a drag that the press starts stays with its row.
        notifyItemRangeChanged(0, getItemCount(), "selection");
        if (listener != null) {
            listener.onSelectionStarted();
        }
    }

    public int getSelectedCount() {
        return selectionTracker.getSelectedCount();
    }

    public List<Episode> getSelectedEpisodes() {
        List<Episode> episodes = new ArrayList<>();
        List<Integer> positions = selectionTracker.getSelectedItems();
        Collections.sort(positions);
        for (int position : positions) {
            if (position < items.size() && items.get(position).getEpisode() != null) {
                episodes.add(items.get(position).getEpisode());
            }
        }
        return episodes;
    }

    public void setAllSelected(boolean selected) {
        if (!selectionTracker.hasSelection()) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getEpisode() != null) {
                selectionTracker.setSelected(i, selected);
            }
        }
        if (listener != null) {
            listener.onSelectionCountChanged(getSelectedCount());
        }
    }

    public void clearSelection() {
        selectionTracker.resetSelection();
        notifyDataSetChanged();
    }

    // Playback and downloads

    /**
     * Records the playing episode (null for none) and redraws its row and the previous one.
     */
    public void setPlaybackState(String mediaId, int state, long position) {
        String previousId = selectionTracker.getName();
        selectionTracker.setIdentity(mediaId, state, position);
        selectionTracker.dispatchUpdate();
        if (previousId != null && !previousId.equals(mediaId)) {
            notifyEpisodeChanged(previousId);
        }
    }

    public void updatePlaybackProgress(String episodeId, long position, long duration) {
        int index = findPosition(episodeId);
        if (index != -1 && items.get(index).getEpisode() != null) {
            Episode episode = items.get(index).getEpisode();
            episode.setPlaybackPosition(position);
            episode.setDuration(duration);
            selectionTracker.notifyEpisodeUpdated(episode);
        }
    }

    /**
     * Ids of the episodes the download service is working on; their rows show download progress.
     */
    public void setPlayableIds(String[] episodeIds) {
        selectionTracker.setTags(episodeIds);
        notifyDataSetChanged();
    }

    public void setDownloading(String episodeId, boolean downloading) {
        if (downloading) {
            selectionTracker.addTag(episodeId);
        } else {
            selectionTracker.removeTag(episodeId);
        }
        notifyEpisodeChanged(episodeId);
    }

    /**
     * Marks each podcast row followed or not by the given podcast keys.
     */
    public void setSubscribedIds(Set<String> podcastIds) {
        for (EpisodeItem item : items) {
            if (item.getPodcast() != null) {
                item.setSubscribed(podcastIds.contains(item.getPodcast().getKey()));
            }
        }
        notifyDataSetChanged();
    }

    public void setDownloadProgress(String episodeId, float progress) {
        selectionTracker.notifyProgress(episodeId, progress);
    }
}
