/*
 * Shows genre sections as one flat list: each section that has podcasts becomes a header row
 * followed by one row per podcast. Rows with a null podcast are headers (view type 0); all others
 * are podcast cards (type 1). A card loads its cover art with Glide only once its width is known,
 * either at bind time or later from a layout-change listener, and the image is square at that
 * width. Each holder has a generation counter that resetHolder raises on bind, recycle and reload,
 * so delayed checks and Glide callbacks from an older load see a different number and do nothing.
 * The info container stays hidden while a cover loads and appears after two seconds without an
 * image, or at once on failure.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.Podcast;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;

public class FeaturedPodcastAdapter extends ListAdapter<FeaturedPodcastAdapter.GenreItem, RecyclerView.ViewHolder> {
    public static final DiffUtil.ItemCallback<GenreItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<GenreItem>() {

        @Override
        public boolean areContentsTheSame(@NonNull GenreItem oldItem, @NonNull GenreItem newItem) {
            // Two items have the same contents when category, podcast (by equals) and the
            // subscribed flag all match. A change in subscription alone therefore rebinds the row.
            return sameItemFields(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(@NonNull GenreItem oldItem, @NonNull GenreItem newItem) {
            // Two items are the same row when they share a genre and are either both headers or
            // podcasts with equal keys. The same podcast listed under two genres is treated as two
            // distinct rows.
            return sameContentFields(oldItem, newItem);
        }

        public boolean sameItemFields(@NonNull GenreItem oldItem, @NonNull GenreItem newItem) {
            return Objects.equals(oldItem.category, newItem.category)
                    && Objects.equals(oldItem.podcast, newItem.podcast)
                    && oldItem.subscribed == newItem.subscribed;
        }

        public boolean sameContentFields(@NonNull GenreItem oldItem, @NonNull GenreItem newItem) {
            return oldItem.genre.equals(newItem.genre)
                    && ((oldItem.podcast == null && newItem.podcast == null)
                        || (oldItem.podcast != null && newItem.podcast != null
                            && oldItem.podcast.getKey().equals(newItem.podcast.getKey())));
        }
    };

    public final RequestManager requestManager;
    public final OnPodcastClickListener clickListener;

    public FeaturedPodcastAdapter(@NonNull RequestManager requestManager,
                                  @NonNull OnPodcastClickListener clickListener) {
        super(DIFF_CALLBACK);
        this.requestManager = requestManager;
        this.clickListener = clickListener;
        // Scroll state is not restored until the adapter has items, which matters because setData
        // fills the list later.
        setStateRestorationPolicy(StateRestorationPolicy.PREVENT_WHEN_EMPTY);
    }

    @Override
    public int getItemViewType(int position) {
        // A row is a header exactly when its podcast is null, which matches the header rows built
        // in setData.
        return isHeaderPosition(position) ? 0 : 1;
    }

    /**
     * Raising the generation makes every callback that captured the old value ignore itself.
     * Clearing the image view cancels its Glide request, and removing pendingCheck stops the
     * two-second reveal.
     */
    public final void resetHolder(@NonNull PodcastViewHolder holder) {
        holder.generation++;
        holder.imageLoaded = false;
        requestManager.clear(holder.coverArt);
        if (holder.pendingCheck != null) {
            holder.itemView.removeCallbacks(holder.pendingCheck);
        }
    }

    public boolean isHeaderPosition(int position) {
        // Positions out of range count as non-headers instead of throwing.
        return position >= 0 && position < getItemCount() && getItem(position).podcast == null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GenreItem item = getItem(position);

        if (holder instanceof GenreHeaderViewHolder) {
            GenreHeaderViewHolder headerViewHolder = (GenreHeaderViewHolder) holder;

            ((TextView) headerViewHolder.itemView).setText(
                    HeaderFormatter.format(headerViewHolder.itemView.getContext(),
                            item.genre, item.category));

        } else {
            // Only podcast rows get this holder type, so item.podcast is not null here.
            PodcastViewHolder podcastViewHolder = (PodcastViewHolder) holder;
            Podcast podcast = item.podcast;

            podcastViewHolder.itemView.setContentDescription(podcast.getOwner());
            podcastViewHolder.subscribedCheckmark.setVisibility(item.subscribed ? View.VISIBLE : View.GONE);

            // Reset any pending or in-flight image loads
            resetHolder(podcastViewHolder);

            // Bind new data
            podcastViewHolder.podcast = podcast;
            // Setting the width to 0 makes the layout listener load again at the next positive
            // width, even if that width is the one used before.
            podcastViewHolder.boundWidth = 0;
            podcastViewHolder.titleView.setText(podcast.getOwner());
            podcastViewHolder.artistView.setText(podcast.getTitle());

            podcastViewHolder.infoContainer.setVisibility(View.INVISIBLE);
            podcastViewHolder.coverArt.setImageResource(R.drawable.no_album_art);

            // Normally width will be set by the time we get here, but if it isn't then the
            // OnLayoutChangeListener will catch that.
            int currentWidth = podcastViewHolder.itemView.getWidth();
            // Before the first layout the width is 0, and loading is left to the layout listener.
            if (currentWidth > 0) {
                loadCover(podcastViewHolder, currentWidth);
            }

            // The lambda captures this bind's podcast, so a click always reports the item shown.
            podcastViewHolder.itemView.setOnClickListener(v -> clickListener.onPodcastClick(v, podcast));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // View type 0 comes from getItemViewType and means a header.
        if (viewType == 0) {
            return new GenreHeaderViewHolder(inflater.inflate(
                    R.layout.featured_genre_header, parent, false));

        } else {
            PodcastViewHolder holder = new PodcastViewHolder(inflater.inflate(
                    R.layout.featured_podcast_item, parent, false));

            // The listener is added once per holder and stays through rebinds, so it reads the
            // holder's fields at call time. It ignores recycled holders (podcast null) and widths
            // that are already loaded. For example, a width change from 0 to 540 calls
            // loadCover(holder, 540), while a later layout at 540 does nothing.
            holder.itemView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                if (holder.podcast == null) {
                    return;
                }

                int newWidth = right - left;

                if (newWidth > 0 && holder.boundWidth != newWidth) {
                    loadCover(holder, newWidth);
                }
            });

            return holder;
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Reset any pending or in-flight image loads
        if (holder instanceof PodcastViewHolder) {
            PodcastViewHolder podcastHolder = (PodcastViewHolder) holder;
            resetHolder(podcastHolder);
            // A null podcast makes the layout listener ignore this holder while it sits in the
            // recycled pool.
            podcastHolder.podcast = null;
            podcastHolder.boundWidth = 0;
            podcastHolder.itemView.setOnClickListener(null);
        }
        super.onViewRecycled(holder);
    }

    public final void loadCover(@NonNull PodcastViewHolder holder, int size) {
        // Resetting again here cancels an earlier load for the same holder, for example when the
        // width changes after a load has started.
        resetHolder(holder);
        holder.boundWidth = size;

        holder.infoContainer.setVisibility(View.INVISIBLE);

        // The snapshot taken here is what the delayed check and the Glide listener compare against
        // to tell whether they still belong to the current load.
        final int generation = holder.generation;

        // Only show the info container after 2 seconds if the image hasn't loaded yet.
        final Runnable pendingCheck = () -> {
            if (holder.generation == generation && !holder.imageLoaded) {
                holder.infoContainer.setVisibility(View.VISIBLE);
            }
        };

        holder.pendingCheck = pendingCheck;
        holder.itemView.postDelayed(pendingCheck, 2000);

        // The cover URL is taken from getDisplayName. An empty string becomes null, so both
        // requests get a null model and Glide reports a failed load.
        String url = holder.podcast.getDisplayName();
        if (url != null && url.isEmpty()) {
            url = null;
        }

        // Hides the info container once the cover is shown, or shows it at once if loading fails.
        RequestListener listener = new RequestListener() {
            // The same listener serves both the resized request and its thumbnail. Returning false
            // lets Glide show the error image, while returning true for a stale or already-loaded
            // holder keeps Glide from touching the target.
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                             @NonNull Target target, boolean isFirstResource) {

                if (holder.generation == generation && !holder.imageLoaded) {
                    holder.itemView.removeCallbacks(holder.pendingCheck);
                    holder.infoContainer.setVisibility(View.VISIBLE);
                    return false;
                }

                return true;
            }

            @Override
            public boolean onResourceReady(@NonNull Object resource, @NonNull Object model,
                             Target target, @NonNull DataSource dataSource,
                             boolean isFirstResource) {

                // Whichever resource arrives first, thumbnail or resized, marks the image as
                // loaded. It also cancels the delayed reveal and hides the info container for
                // good.
                if (holder.generation == generation) {
                    holder.imageLoaded = true;
                    holder.itemView.removeCallbacks(holder.pendingCheck);
                    holder.infoContainer.setVisibility(View.GONE);
                    return false;
                }

                return true;
            }
        };

        // Request for the original image, used as the thumbnail
        RequestBuilder<Drawable> thumbRequest = requestManager
                .load(url)
                .override(size, size).centerCrop()
                .error(R.drawable.no_album_art)
                .listener(listener);

        // The resized URL is null when there is no URL at all, so both requests then fail the same
        // way.
        final String resizedUrl = url != null ? PodcastHelper.buildResizedImageUrl(url, size, size) : null;

        // Load the resized image, with the original image as thumbnail
        requestManager
                .load(resizedUrl)
                .placeholder(R.drawable.no_album_art)
                .override(size, size)
                .centerCrop()
                .listener(listener)
                .thumbnail(thumbRequest)
                .into(holder.coverArt);
    }

    /**
     * Sections with no podcasts are dropped along with their header. A section "News" with two
     * podcasts yields three items: a header carrying the description as its category, then two
     * podcast rows with a null category. submitList computes the difference off the main thread
     * and then applies it.
     */
    public void setData(@NonNull List<GenreSection> data, @NonNull Set<String> subscribedKeys) {
        List<GenreItem> items = new ArrayList<>();

        for (GenreSection section : data) {
            if (section.getPodcasts().isEmpty()) {
                continue;
            }

            items.add(new GenreItem(section.getTitle(), section.getDescription(), null, false));

            for (Podcast podcast : section.getPodcasts()) {
                items.add(new GenreItem(section.getTitle(), null,
                        podcast, subscribedKeys.contains(podcast.getKey())));
            }
        }

        submitList(items);
    }

    public static class PodcastViewHolder extends RecyclerView.ViewHolder {
        public final ImageView coverArt;
        public final TextView titleView;
        public final TextView artistView;
        public final View subscribedCheckmark;
        public final View infoContainer;

        /**
         * Null while the holder is recycled; the layout listener relies on this.
         */
        public Podcast podcast;
        /**
         * The width last passed to loadCover; 0 means no load has been started for the current
         * bind.
         */
        public int boundWidth;

        /**
         * Set by onResourceReady and cleared by resetHolder; it stops a late failure or the
         * delayed check from showing the info container over a loaded image.
         */
        public boolean imageLoaded;
        public int generation;
        /**
         * Kept so resetHolder can remove the reveal that is still pending from the previous load.
         */
        public Runnable pendingCheck;

        public PodcastViewHolder(View itemView) {
            super(itemView);
            coverArt = itemView.findViewById(R.id.cover_art);
            subscribedCheckmark = itemView.findViewById(R.id.subscribed_checkmark);
            infoContainer = itemView.findViewById(R.id.bg_podcast_info_container);
            titleView = itemView.findViewById(R.id.podcast_title);
            artistView = itemView.findViewById(R.id.podcast_artist);
        }
    }

    public static class GenreHeaderViewHolder extends RecyclerView.ViewHolder {
        public GenreHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnPodcastClickListener {
        void onPodcastClick(@NonNull View view, @NonNull Podcast podcast);
    }

    /**
     * Header rows have a null podcast and carry the section description in category; podcast rows
     * have a null category.
     */
    public static final class GenreItem {
        public final String genre;
        public final String category;
        public final Podcast podcast;
        public final boolean subscribed;

        public GenreItem(String genre, String category, Podcast podcast, boolean subscribed) {
            this.genre = genre;
            this.category = category;
            this.podcast = podcast;
            this.subscribed = subscribed;
        }
    }
}
