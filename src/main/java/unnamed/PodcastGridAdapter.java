/*
 * Backs a RecyclerView grid of podcast covers, keeping one PodcastGridItem per podcast with a
 * selected/subscribed flag, a new-episode count and a live flag. The constructor and
 * updatePodcasts build those items. updatePodcasts diffs them against the current list with
 * DiffUtil, swaps them in, and remaps the selection tracker by podcast key so a selection follows
 * its podcast to a new position. bindPodcastView fills each holder and loads its cover through
 * loadPodcastImage, which the preload provider also uses. Selection state lives in the shared
 * ItemListener, and onItemMove reorders items and their selection flags together during a drag.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.Podcast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class PodcastGridAdapter extends RecyclerView.Adapter<PodcastGridAdapter.PodcastViewHolder> implements DragHelper.ItemMoveCallback {
    /**
     * Created on the constructing thread; pauseAnimations posts its flag reset here.
     */
    public final Handler handler = new Handler();
    public final RequestManager requestManager;
    /**
     * Adapter positions index directly into this list, which updatePodcasts and onItemMove mutate
     * in place rather than replace.
     */
    public final List<PodcastGridItem> items;
    /**
     * Rows bound at a position greater than this slide in, unless animations are paused.
     */
    public int animateFromPosition;
    /**
     * Position of the most recently bound holder, compared with the next bound position to pick
     * the slide direction.
     */
    public int lastBoundPosition;
    public boolean animationPaused = false;
    public boolean clickEnabled = true;
    /**
     * Set to 120dp in pixels on the first bind; 0 means it has not been computed yet.
     */
    public int coverSizePx = 0;
    public boolean showBadges;

    public OnSelectionStartListener selectionStartListener;
    public ViewHolderListener touchHelper;
    /**
     * Passed to every PodcastViewHolder through its superclass constructor, so all holders read
     * and change the same selection.
     */
    public final ItemListener selectionTracker = new ItemListener();

    public OnPodcastClickListener itemClickListener;
    public OnCountChangedListener countListener;
    /**
     * Edge length passed to the resized-URL builder and to Glide's override for both image
     * requests.
     */
    public int imageSize;

    public PodcastGridAdapter(Set<String> selectedPodcasts, List<Podcast> podcasts, RequestManager requestManager, int imageSize) {
        this.imageSize = imageSize;
        this.requestManager = requestManager;

        items = new ArrayList<>(podcasts.size());
        for (Podcast podcast : podcasts) {
            // A null set marks nothing; the new-episode count starts at 0 and the live flag at
            // false until badge state is applied.
            PodcastGridItem item = new PodcastGridItem(podcast, (selectedPodcasts != null ? selectedPodcasts.contains(podcast.getKey()) : false), 0, false);
            items.add(item);
        }
    }

    private boolean hasTouchHelper() {
        return touchHelper != null;
    }

    /**
     * Linear scan by key, returning the first matching index, or -1 when no item has that key.
     */
    public int indexOfPodcast(Podcast podcast) {
        int idx = 0;
        for (PodcastGridItem item : items) {
            if (podcast.getKey().equals(item.getPodcast().getKey())) {
                return idx;
            }
            idx++;
        }
        return -1;
    }

    /**
     * Rebinds every row; when asked, slide animations are suppressed for 100 ms so the full rebind
     * does not animate each visible row.
     */
    public void refresh(boolean temporarilyPauseAnimations) {
        notifyDataSetChanged();
        if (temporarilyPauseAnimations) {
            pauseAnimations(100);
        }
    }

    /**
     * The row is read from the holder's adapter position, not from position; position only feeds
     * the slide-animation check below.
     */
    public void bindPodcastView(PodcastViewHolder vh, int position) {
        PodcastGridItem row = items.get(vh.getAdapterPosition());

        Podcast podcast = row.getPodcast();

        vh.imageLoaded = false;
        vh.titleView.setText(podcast.getOwner());
        vh.artistView.setText(podcast.getTitle());
        // Hidden at first; the delayed task below shows it only if the cover has not loaded after
        // 2 seconds.
        vh.infoContainer.setVisibility(View.INVISIBLE);
        // delay to view the cover art before blocking with the name bar if the image fails to load
        vh.infoContainer.postDelayed(() -> {
            if (!vh.imageLoaded) {
                vh.infoContainer.setVisibility(View.VISIBLE);
            }
        }, 2000);
        vh.liveMark.setVisibility(row.isLive() ? View.VISIBLE : View.GONE);

        // Computed once from the first bound holder's context and then reused.
        if (coverSizePx == 0) {
            coverSizePx = AndroidUtils.dpToPx(vh.coverArt.getContext(), 120);
        }

        // Cleared again right before the load, so only this bind's load callback can set it.
        vh.imageLoaded = false;
        // The callback runs when either the resized image or the full-size thumbnail is ready. It
        // sets the flag the delayed task checks and hides the name bar.
        loadPodcastImage(row, () -> {
            vh.imageLoaded = true;
            vh.infoContainer.setVisibility(View.GONE);
        }).into(vh.coverArt);

        vh.coverArt.setContentDescription(podcast.getOwner());
        vh.subscribedCheckmark.setVisibility(row.isSubscribed() ? View.VISIBLE : View.INVISIBLE);
        vh.setDragVisible(selectionTracker.isActive());

        int newEpisodeCount = row.getNewEpisodeCount();
        if (showBadges && (newEpisodeCount > 0)) {
            vh.newEpisodesScrim.setVisibility(View.VISIBLE);
            vh.newEpisodeCount.setVisibility(View.VISIBLE);
            // Counts above 99 are capped in the label: 150 shows "99+", while 42 shows "42".
            String count = newEpisodeCount > 99 ? "99+" : Integer.toString(newEpisodeCount);

            vh.newEpisodeCount.setText(count);
        } else {
            vh.newEpisodesScrim.setVisibility(View.GONE);
            vh.newEpisodeCount.setVisibility(View.GONE);
        }

        // With animateFromPosition 5 and lastBoundPosition 8, binding position 9 slides forward,
        // binding 7 slides backward, and binding 4 does not animate.
        if ((position > animateFromPosition) && !animationPaused) {
            boolean isAnimatingForward = (position > lastBoundPosition);
            PropertyAnimations.animateItemSlide(vh, isAnimatingForward);
        }

        lastBoundPosition = vh.getAdapterPosition();
        vh.onRecycle();
    }

    @Override
    public PodcastViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.podcast_griditem, viewGroup, false);
        return new PodcastViewHolder(view);
    }

    /**
     * Starts selection only when a listener is set and selection is not already active; the
     * pressed holder becomes the first selected key.
     */
    public void beginSelection(RecyclerView.ViewHolder vh) {
        if (selectionStartListener != null) {
            if (!selectionTracker.isActive()) {
                selectionTracker.setActive(true);
                selectionTracker.setKeySelected((EpisodeKey) vh, true);
                selectionStartListener.onSelectionStart(vh.itemView, vh.getAdapterPosition());
            }
        }
    }

    /**
     * Changes only items whose flag differs from key membership in selected, notifying each
     * changed index; a null set clears every flag. Any change pauses animations for 100 ms.
     */
    public void updateSelection(Set<String> selected) {
        int idx = 0;
        boolean needsRefresh = false;
        for (PodcastGridItem item : items) {
            boolean newSelectOn = (selected != null ? selected.contains(item.getPodcast().getKey()) : false);
            if (item.isSubscribed() != newSelectOn) {
                item.setSubscribed(newSelectOn);
                notifyItemChanged(idx);
                needsRefresh = true;
            }
            idx++;
        }

        if (needsRefresh) {
            pauseAnimations(100);
        }
    }

    public void setSelectionStartListener(OnSelectionStartListener selectionStartListener) {
        this.selectionStartListener = selectionStartListener;
    }

    public void setImageSize(int size) {
        this.imageSize = size;
    }

    public void setTouchHelper(ViewHolderListener callback) {
        touchHelper = callback;
    }

    public void setAnimateFromPosition(int animateFromPosition) {
        this.animateFromPosition = animateFromPosition;
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    /**
     * Keys missing from the counts map get 0, so an item with count 3 whose key is absent drops to
     * 0 and is rebound. Each item is notified at most once, even when both its count and live flag
     * change.
     */
    public void applyBadgeState(BadgeState state) {
        int idx = 0;
        for (PodcastGridItem model : items) {
            String key = model.getPodcast().getKey();

            Integer count = (Integer) state.getNewEpisodeCounts().get(key);
            if (count == null) count = 0;
            boolean updated = false;
            if (model.getNewEpisodeCount() != count) {
                model.setNewEpisodeCount(count);
                updated = true;
            }
            boolean isLive = state.getLiveKeys().contains(key);
            if (model.isLive() != isLive) {
                model.setLive(isLive);
                updated = true;
            }
            if (updated) {
                notifyItemChanged(idx);
            }
            idx++;
        }
    }

    public void setCountListener(OnCountChangedListener countListener) {
        this.countListener = countListener;
    }

    public void setItemClickListener(OnPodcastClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setShowBadges(boolean showBadges) {
        this.showBadges = showBadges;
    }

    /**
     * Sets the flag now and clears it after duration ms. Each call posts its own reset, so the
     * first pending reset to fire ends the pause.
     */
    public void pauseAnimations(long duration) {
        animationPaused = true;
        handler.postDelayed(() -> animationPaused = false, duration);
    }

    /**
     * Rebuilds the rows from podcasts, marking each one from selected and taking badge data from
     * state, then dispatches the difference to the RecyclerView.
     */
    public void updatePodcasts(List<Podcast> podcasts,
                               Set<String> selected,
                               BadgeState state) {
        DebugLogger.debug("PodcastGuru", "Updating podcasts in grid adapter: " + podcasts.size());

        // Captured before items are replaced, because the tracker stores positions that only match
        // the old list.
        Set<String> selectedKeys = getSelectedPodcasts()
                .stream()
                .map(Podcast::getKey)
                .collect(Collectors.toSet());

        List<PodcastGridItem> newItems = new ArrayList<>(podcasts.size());
        // A null selected or null state counts as empty, so every row gets false, 0 and not-live
        // defaults.
        Set<String> selectedTemp = selected == null ? Collections.emptySet() : selected;
        Map<String, Integer> unseenMap = Collections.emptyMap();
        Set<String> liveKeys = Collections.emptySet();
        if (state != null) {
            unseenMap = state.getNewEpisodeCounts();
            liveKeys = state.getLiveKeys();
        }
        for (Podcast podcast : podcasts) {
            String key = podcast.getKey();
            Integer count = unseenMap.get(key);
            int newEpisodesCount = (count == null) ? 0 : count.intValue();
            newItems.add(new PodcastGridItem(podcast, selectedTemp.contains(key), newEpisodesCount, liveKeys.contains(key)));
        }

        // Computed while items still holds the old rows; dispatched only at the end, after the
        // list and the selection have been replaced.
        DiffUtil.DiffResult diffCallback = DiffUtil.calculateDiff(new PodcastDiffCallback(items, newItems));

        items.clear();
        items.addAll(newItems);

        // Selection is remapped by key: if the podcast at old position 2 is now at position 5,
        // position 5 becomes selected. When nothing was selected, the tracker is left untouched
        // and the count listener is not called.
        if (!selectedKeys.isEmpty()) {
            selectionTracker.clear();

            for (int i = 0; i < items.size(); i++) {
                String key = items.get(i).getPodcast().getKey();
                if (selectedKeys.contains(key)) {
                    selectionTracker.setSelected(i, 0, true);
                }
            }

            if (getCountListener() != null) {
                getCountListener().onCountChanged(selectionTracker.getSelectedPositions().size());
            }
        }

        diffCallback.dispatchUpdatesTo(this);
    }

    /**
     * Moves one item by rotating the span between the two positions. Moving from 1 to 4 rotates
     * items 1..4 left by one, so the item at 1 lands at 4 and items 2..4 each shift up one place.
     */
    @Override
    public void onItemMove(int fromAdapterPos, int toAdapterPos) {
        int low = Math.min(fromAdapterPos, toAdapterPos);
        int high = Math.max(fromAdapterPos, toAdapterPos);
        // Selection flags for the affected span are copied first so they can be rotated alongside
        // the items.
        List<Boolean> checked = new ArrayList<>(high - low + 1);
        for (int i = low; i <= high; i++) {
            checked.add(getSelectionTracker().isSelected(i, 0));
        }
        if (toAdapterPos >= fromAdapterPos) {
            Collections.rotate(items.subList(fromAdapterPos, toAdapterPos + 1), -1);
        } else {
            Collections.rotate(items.subList(toAdapterPos, fromAdapterPos + 1), 1);
        }

        // Checked states rotate the same way as the items, so every row in the range keeps its own
        // state.
        Collections.rotate(checked, toAdapterPos >= fromAdapterPos ? -1 : 1);
        for (int i = low; i <= high; i++) {
            getSelectionTracker().setSelected(i, 0, checked.get(i - low));
        }

        // Sent after both the items and the flags are updated, so any rebind reads the new order.
        notifyItemMoved(fromAdapterPos, toAdapterPos);
        if (hasTouchHelper()) {
            touchHelper.onLayoutComplete();
        }
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PodcastViewHolder viewHolder, int i) {
        bindPodcastView(viewHolder, i);
    }

    /**
     * Deactivates selection and rebinds every row with animations paused for 100 ms.
     */
    public void clearSelection() {
        selectionTracker.clear();
        selectionTracker.setActive(false);
        selectionTracker.refresh();
        refresh(true);
    }

    /**
     * Maps the tracker's selected positions onto the current items, so the result is correct only
     * while those positions match items.
     */
    public List<Podcast> getSelectedPodcasts() {
        List<Podcast> podcasts = new ArrayList<>(selectionTracker.getSelectedPositions().size());
        for (int pos : (List<Integer>) selectionTracker.getSelectedPositions()) {
            podcasts.add(items.get(pos).getPodcast());
        }
        return podcasts;
    }

    /**
     * Builds a Glide request for the resized URL, with a full-size request for the original URL as
     * its thumbnail. Both are overridden to an imageSize square and cross-fade, and either one
     * finishing runs loadedCallback, which is null for preloads. Only the thumbnail request has
     * the no_album_art error drawable. Both listeners return false, so Glide still sets the
     * resource on the target itself.
     */
    public final RequestBuilder loadPodcastImage(PodcastGridItem row, Runnable loadedCallback) {
        String originalImageUrl = row.getPodcast().getDisplayName();
        // The value from getDisplayName serves as the original image URL that this resized URL is
        // built from.
        String transformedImageUrl = PodcastHelper.buildResizedImageUrl(originalImageUrl, imageSize, imageSize);

        RequestBuilder fullSizeThumb = (RequestBuilder) ((RequestBuilder) requestManager
                .load(originalImageUrl)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .listener(new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return notifyLoaded((Drawable) resource, model, target, dataSource, isFirstResource);
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        DebugLogger.error("PodcastGuru", "Failed to load [fallback] image from: " + originalImageUrl, e);
                        return false;
                    }

                    public boolean notifyLoaded(Drawable d, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        if (loadedCallback != null) {
                            loadedCallback.run();
                        }
                        return false;
                    }
                })
                .error(R.drawable.no_album_art);

        fullSizeThumb = ((RequestBuilder) fullSizeThumb
                .override(imageSize, imageSize))
                .transition(DrawableTransitionOptions.withCrossFade());

        return ((RequestBuilder) ((RequestBuilder) requestManager
                .load(transformedImageUrl)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .listener(new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return notifyLoaded((Drawable) resource, model, target, dataSource, isFirstResource);
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        DebugLogger.error("PodcastGuru", "Failed to load image from: " + transformedImageUrl, e);
                        return false;
                    }

                    public boolean notifyLoaded(Drawable d, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        if (loadedCallback != null) {
                            loadedCallback.run();
                        }
                        return false;
                    }
                })
                .thumbnail(fullSizeThumb)
                .override(imageSize, imageSize))
                .transition(DrawableTransitionOptions.withCrossFade());
    }

    public ItemListener getSelectionTracker() {
        return selectionTracker;
    }

    public OnCountChangedListener getCountListener() {
        return countListener;
    }

    /**
     * Returns a new list in current display order, so changing it does not change the adapter.
     */
    public List<Podcast> getPodcasts() {
        List<Podcast> podcasts = new ArrayList<>(items.size());
        for (PodcastGridItem item : items) {
            podcasts.add(item.getPodcast());
        }
        return podcasts;
    }

    public PodcastPreloadProvider createPreloadProvider() {
        return new PodcastPreloadProvider();
    }

    /**
     * Holds one grid cell's views. While selection is active, a click toggles the cell; otherwise
     * it opens the podcast. A long click starts selection.
     */
    public class PodcastViewHolder extends SelectableViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView coverArt;
        public ImageView subscribedCheckmark;
        public ImageView newEpisodesScrim;

        public TextView newEpisodeCount;
        public ImageView dragButton;

        public View selectOverlay;

        public View liveMark;
        public TextView titleView;
        public TextView artistView;
        public View infoContainer;
        public boolean dragEnabled = false;
        public boolean imageLoaded;

        public PodcastViewHolder(final View root) {
            super(root, PodcastGridAdapter.this.selectionTracker);

            coverArt = (ImageView) root.findViewById(R.id.cover_art);
            subscribedCheckmark = (ImageView) root.findViewById(R.id.subscribed_checkmark);
            newEpisodesScrim = (ImageView) root.findViewById(R.id.new_episodes_scrim);
            newEpisodeCount = (TextView) root.findViewById(R.id.new_episode_count);
            dragButton = (ImageView) root.findViewById(R.id.drag_button);

            selectOverlay = root.findViewById(R.id.select_overlay);

            liveMark = root.findViewById(R.id.live_mark);
            infoContainer = root.findViewById(R.id.bg_podcast_info_container);
            titleView = (TextView) root.findViewById(R.id.podcast_title);
            artistView = (TextView) root.findViewById(R.id.podcast_artist);
            root.setOnClickListener(this);
            root.setOnLongClickListener(this);

            // On the drag handle, a move more than 10 px from the down point passes the holder to
            // the touch helper, and lifting the finger performs a click on the cell. Always
            // returns true, so the handle consumes every event.
            dragButton.setOnTouchListener(new View.OnTouchListener() {
                public final double swipeThreshold = 10;
                public float lastX;
                public float lastY;
                public boolean isTouching = false;

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            lastX = event.getX();
                            lastY = event.getY();
                            isTouching = true;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Straight-line distance from the down point: dx 6 and dy 8 give 10,
                            // which is not above the threshold.
                            double swipeAmount = Math.sqrt((Math.pow(event.getX() - lastX, 2))
                                    + (Math.pow(event.getY() - lastY, 2)));
                            if (swipeAmount > swipeThreshold) {
                                if (hasTouchHelper()) {
                                    touchHelper.onViewRecycled(PodcastViewHolder.this);
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (isTouching) {
                                root.performClick();
                            }
                            isTouching = false;
                            break;
                    }
                    return true;
                }
            });
        }

        @Override
        public void setActive(boolean selected) {
            itemView.setActivated(selected);
            selectOverlay.setVisibility(selected ? View.VISIBLE : View.GONE);
            int margin = (selected ? AndroidUtils.dpToPx(itemView.getContext(), 4) : 0);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coverArt.getLayoutParams();
            lp.setMargins(margin, margin, margin, margin);
            coverArt.setLayoutParams(lp);
        }

        public void setDragVisible(boolean visible) {
            dragEnabled = visible;
            dragButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onRecycle() {
            super.onRecycle();

        }

        /**
         * Toggles this holder in the shared tracker and reports the new selected count.
         */
        public final void toggleSelection() {
            tracker.toggle(this);
            if (getCountListener() != null) {
                getCountListener().onCountChanged(tracker.getSelectedPositions().size());
            }
        }

        @Override
        public void onClick(View v) {
            if (tracker.isActive()) {
                toggleSelection();
            } else {
                if (itemClickListener != null && clickEnabled) {
                    int idx = getAdapterPosition();
                    if (idx != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(itemView, items.get(idx).getPodcast());
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            beginSelection(this);
            if (hasTouchHelper()) {
                touchHelper.onViewRecycled(this);
            }
            return true;
        }

    }

    /**
     * Supplies Glide's ListPreloader with the row at each position and builds its request the same
     * way binding does, without a loaded callback.
     */
    public class PodcastPreloadProvider implements ListPreloader.PreloadModelProvider {
        @Override
        public List getPreloadItems(int position) {
            return Collections.singletonList(items.get(position));
        }

        @Override
        public RequestBuilder getPreloadRequestBuilder(Object item) {
            return requestPreload((PodcastGridItem) item);
        }

        public RequestBuilder requestPreload(PodcastGridItem row) {
            return loadPodcastImage(row, null);
        }
    }

    /**
     * Two rows are the same podcast when their keys match. Their contents match only when the
     * three flags and the podcast itself are equal, so a change to any of them rebinds the row.
     */
    public static class PodcastDiffCallback extends DiffUtil.Callback {
        public final List<PodcastGridItem> oldItems;
        public final List<PodcastGridItem> newItems;

        public PodcastDiffCallback(List<PodcastGridItem> oldItems, List<PodcastGridItem> newItems) {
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
            return oldItems.get(oldItemPosition).getPodcast().getKey().equals(newItems.get(newItemPosition).getPodcast().getKey());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            PodcastGridItem oldItem = oldItems.get(oldItemPosition);
            PodcastGridItem newItem = newItems.get(newItemPosition);
            return oldItem.isSubscribed() == newItem.isSubscribed()
                    && oldItem.getNewEpisodeCount() == newItem.getNewEpisodeCount()
                    && oldItem.isLive() == newItem.isLive()
                    && Objects.equals(oldItem.getPodcast(), newItem.getPodcast());
        }
    }

    /**
     * beginSelection ignores the returned value.
     */
    public interface OnSelectionStartListener {
        boolean onSelectionStart(View v, int pos);

    }

    public interface OnPodcastClickListener {

        void onItemClick(View v, Podcast sr);
    }

    public interface OnCountChangedListener {
        void onCountChanged(int count);

    }
}
