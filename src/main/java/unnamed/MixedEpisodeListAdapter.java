/*
 * Adapts a mixed list into RecyclerView rows: live episodes, episodes from several podcasts,
 * podcast rows with a subscribe checkbox, and message rows for loading or failed items.
 * onCreateViewHolder picks a holder by view type and wires its clicks to the shared listener.
 * onBindViewHolder inspects each item's content to fill the holder, so the view type for a
 * position must match that content or the casts fail. Most episode taps go through
 * handleSelectionClick first and reach the listener only when it returns false. Live rows instead
 * ignore taps while the tracker has any selection.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.LiveEpisode;

public class MixedEpisodeListAdapter extends EpisodeAdapterBase {
    public MixedEpisodeListAdapter(Context context, boolean selectionEnabled) {
        super(context, selectionEnabled);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types map as 1 live episode, 0 multi-podcast episode, 2 message, 3 big podcast row;
        // any other value is reported and yields null.
        if (viewType == 1) {
            return createLiveEpisodeViewHolder(parent);
        }
        if (viewType == 0) {
            return createMultiPodcastViewHolder(parent);
        }
        if (viewType == 2) {
            return createMessageViewHolder(parent);
        }
        if (viewType == 3) {
            return createBigPodcastViewHolder(parent);
        }
        ErrorReporter.report("Unknown view type: " + viewType);
        return null;
    }

    public final RecyclerView.ViewHolder createMultiPodcastViewHolder(ViewGroup parent) {
        // The holder receives the tracker's current selection as its item listener, plus the
        // shared view pool.
        final MultiPodcastEpisodeViewHolder holder = new MultiPodcastEpisodeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_multi_podcast_episode_item, parent, false), this.viewPool, this.selectionTracker.getSelection());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MixedEpisodeListAdapter.this.handleSelectionClick(holder)) {
                    // A negative binding position means the holder is detached or its position is
                    // pending, so the click is dropped rather than indexing a bad row.
                    int pos = holder.getBindingAdapterPosition();
                    if (pos >= 0) {
                        MixedEpisodeListAdapter.this.listener.onItemClick(v, MixedEpisodeListAdapter.this.getEpisodeItem(pos));
                    }
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press is always consumed; a drag starts only when selection is enabled.
                MixedEpisodeListAdapter.this.onItemLongPress(holder);
                if (MixedEpisodeListAdapter.this.selectionEnabled) {
                    MixedEpisodeListAdapter.this.listener.onDragStart(holder);
                }
                return true;
            }
        });
        MultiPodcastEpisodeViewHolder.getDragButton(holder).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Action 0 is ACTION_DOWN, so a drag starts the moment the handle is touched;
                // returning true consumes every touch on the handle even when no drag starts.
                if (event.getAction() == 0 && MixedEpisodeListAdapter.this.selectionEnabled) {
                    MixedEpisodeListAdapter.this.listener.onDragStart(holder);
                }
                return true;
            }
        });
        holder.tapPlayArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MixedEpisodeListAdapter.this.handleSelectionClick(holder)) {
                    int pos = holder.getBindingAdapterPosition();
                    if (pos >= 0) {
                        // While the download button is shown, a tap on the play area downloads
                        // instead of playing.
                        if (holder.downloadButton.isShown()) {
                            MixedEpisodeListAdapter.this.listener.onDownloadClick(MixedEpisodeListAdapter.this.getFeedItem(pos));
                        } else {
                            MixedEpisodeListAdapter.this.listener.onPlayClick(MixedEpisodeListAdapter.this.getFeedItem(pos));
                        }
                    }
                }
            }
        });

        holder.artView.setOnClickListener(v -> {
            if (!handleSelectionClick(holder)) {
                int pos = holder.getBindingAdapterPosition();
                if (pos >= 0) {
                    // Art taps go to onArtClick with the feed item rather than the whole episode
                    // item.
                    this.listener.onArtClick(v, getFeedItem(pos));
                }
            }
        });

        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MixedEpisodeListAdapter.this.handleSelectionClick(holder)) {
                    int pos = holder.getBindingAdapterPosition();
                    if (pos >= 0) {
                        MixedEpisodeListAdapter.this.listener.onDownloadClick(MixedEpisodeListAdapter.this.getFeedItem(pos));
                    }
                }
            }
        });

        // Announces the art's click action with the open-podcast label to accessibility services.
        holder.artView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK.getId(), host.getContext().getString(R.string.open_podcast)));
            }
        });

        return holder;
    }

    public final RecyclerView.ViewHolder createLiveEpisodeViewHolder(ViewGroup parent) {
        final LiveEpisodeViewHolder holder = new LiveEpisodeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_episode, parent, false), this.viewPool);

        holder.tapPlayArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Live rows skip handleSelectionClick: while anything is selected these taps do
                // nothing, otherwise they play or open the row.
                if (!MixedEpisodeListAdapter.this.selectionTracker.hasSelection()) {
                    int pos = holder.getBindingAdapterPosition();
                    if (pos >= 0) {
                        MixedEpisodeListAdapter.this.listener.onPlayClick(MixedEpisodeListAdapter.this.getFeedItem(pos));
                    }
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MixedEpisodeListAdapter.this.selectionTracker.hasSelection()) {

                    int pos = holder.getBindingAdapterPosition();
                    if (pos >= 0) {
                        MixedEpisodeListAdapter.this.listener.onItemClick(v, MixedEpisodeListAdapter.this.getEpisodeItem(pos));
                    }
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Passes null instead of the holder, unlike episode rows, and never starts a drag.
                MixedEpisodeListAdapter.this.onItemLongPress(null);
                return true;
            }
        });

        holder.trackArt.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK.getId(), host.getContext().getString(R.string.open_podcast)));
            }
        });

        return holder;
    }

    public final RecyclerView.ViewHolder createBigPodcastViewHolder(ViewGroup parent) {
        // No click listeners are set here because onBindViewHolder supplies them for each item on
        // every bind.
        return new PodcastBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_podcast_big, parent, false), false);
    }

    public final RecyclerView.ViewHolder createMessageViewHolder(ViewGroup parent) {
        return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_message, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder must be of the class matching the content tested below, or the cast throws
        // ClassCastException.
        final EpisodeItem item = getEpisodeItem(position);
        FeedItem content = item.getFeedItem();

        if (content instanceof LiveEpisode) {
            LiveEpisodeViewHolder ev = (LiveEpisodeViewHolder) holder;
            LiveEpisode location = (LiveEpisode) content;
            // Bind live episode view
            ev.bind(location, this.selectionTracker.isName(location.getEpisodeId()), this.selectionTracker.getVersion());
            // Registers the holder with the tracker under the live episode's id after binding.
            this.selectionTracker.addPageCallback(ev, location.getId());
        } else if (content instanceof Episode) {
            // Bind multi-podcast episode view
            MultiPodcastEpisodeViewHolder mp = (MultiPodcastEpisodeViewHolder) holder;
            mp.bind((Episode) content, this.selectionTracker, this.selectionEnabled);
        } else if (item.getPodcast() != null) {
            // Bind podcast item
            PodcastBaseViewHolder pb = (PodcastBaseViewHolder) holder;
            // Podcast rows get new listeners on every bind, each capturing the item at this
            // position.
            pb.bind(new PodcastRowModel(item.getPodcast(), item.isSubscribed()),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MixedEpisodeListAdapter.this.listener.onItemClick(v, item);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckBox cb = (CheckBox) v;
                            // The item's subscribed flag is updated before notifying, so a later
                            // rebind shows the state the user chose.
                            item.setSubscribed(cb.isChecked());
                            MixedEpisodeListAdapter.this.listener.onCheckedChanged(item.getPodcast(), cb.isChecked());
                        }
                    });
        } else if (item.getState() == EpisodeItem.State.NEEDS_RESOLVING || item.getState() == EpisodeItem.State.LOADING) {
            // Show loading message
            MessageViewHolder mh = (MessageViewHolder) holder;
            mh.messageText.setText(R.string.loading);
        } else if (item.getData() == null) {
            // Any other item with no data is reported and returns early, skipping the animation,
            // onPositionBound and the bound callback.
            ErrorReporter.report("Bad item (no data): " + item);
            return;
        } else {
            // Show unable to load message
            MessageViewHolder mh = (MessageViewHolder) holder;
            mh.messageText.setText(R.string.unable_to_load_data);
        }

        // Only rows past the start position animate, e.g. with start 4 and end 9, position 5
        // slides with isMoveToEnd false and position 10 with true, while positions up to 4 never
        // animate.
        if (position > getAnimationStartPosition() && !isAnimationDisabled()) {
            // Animate item entrance
            boolean isMoveToEnd = position > getAnimationEndPosition();
            PropertyAnimations.animateItemSlide(holder, isMoveToEnd);
        }

        // Uses the holder's binding position, which can differ from the position argument.
        onPositionBound(holder.getBindingAdapterPosition());

        // Notify listener about item binding
        if (this.listener != null) {
            // The listener is null-checked only here; the click handlers call it without a check.
            this.listener.onItemBound(position, item);
        }
    }

    /**
     * ViewHolder for displaying messages in the episode list.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public TextView messageText;

        public MessageViewHolder(View v) {
            // Initialize the holder with the provided view
            super(v);
            // The id comes from the ai.belmetor.library resources, not from this app's R.
            messageText = (TextView) v.findViewById(ai.belmetor.library.R.id.message);
        }
    }

    /**
     * ViewHolder for displaying episodes from multiple podcasts.
     */
    public static class MultiPodcastEpisodeViewHolder extends EpisodeViewHolder {
        public final ImageView dragButton;
        public final ViewGroup mediaViews;

        /**
         * itemListener is whatever the adapter passes, here the tracker's current selection.
         */
        public MultiPodcastEpisodeViewHolder(View itemView, EpisodeResources viewPool, ItemListener itemListener) {
            // Initialize the holder with the provided item view and view pool
            super(itemView, viewPool, itemListener);
            dragButton = (ImageView) itemView.findViewById(R.id.drag_button);
            mediaViews = (ViewGroup) itemView.findViewById(R.id.media_views);
        }

        public static ImageView getDragButton(MultiPodcastEpisodeViewHolder holder) {
            return holder.dragButton;
        }

        /**
         * Binds the base episode view, then switches between the drag handle and the media
         * controls.
         */
        public void bind(Episode episode, SelectionTracker selectionTracker, boolean selectionEnabled) {
            // Bind episode data and adjust visibility based on selection tracker state
            bind(episode, selectionTracker);

            // The handle replaces the media controls only when selection is enabled and something
            // is selected; enabled with nothing selected still shows the controls.
            if (selectionTracker.hasSelection() && selectionEnabled) {
                dragButton.setVisibility(View.VISIBLE);
                mediaViews.setVisibility(View.GONE);
            } else {
                dragButton.setVisibility(View.GONE);
                mediaViews.setVisibility(View.VISIBLE);
            }

            // Registers this holder with the tracker under the episode id after each bind.
            selectionTracker.addItemCallback(this, episode.getId());

            onRecycle();
        }
    }
}
