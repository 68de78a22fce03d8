/*
 * Binds up-next episodes into list rows that use one of two layouts. A row for which
 * selectionTracker.isName returns true shows a progress bar, the remaining time and a dark
 * background tinted from its artwork. Other rows show the date, the duration and a drag handle.
 * Binding also loads artwork with Glide, slides newly revealed rows in and registers the holder
 * with the tracker. Each holder sends clicks, long presses and handle touches back to the
 * adapter's listener. It also keeps an inProgress flag that later active-state changes and palette
 * results read.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.Episode;

import java.text.SimpleDateFormat;
import java.util.Locale;
import androidx.palette.graphics.Palette;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import androidx.core.content.ContextCompat;

public class UpNextAdapter extends EpisodeAdapterBase {

    /**
     * One formatter is reused for every bind, using the default locale captured when the adapter
     * is created; its output is upper-cased at bind time.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());

    public UpNextAdapter(Context context) {
        super(context, true);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        UpNextViewHolder holder = (UpNextViewHolder) viewHolder;
        Episode episode = (Episode) getFeedItem(position);

        // The in-progress branch below hides this overlay again, even for a completed episode.
        if (episode.isComplete()) {
            holder.completedOverlay.setVisibility(View.VISIBLE);
        } else {
            holder.completedOverlay.setVisibility(View.GONE);
        }
        holder.titleView.setText(episode.getTitle());
        final Context context = holder.itemView.getContext();
        holder.dateView.setText(dateFormat.format(episode.getPublishDate()).toUpperCase());
        holder.durationView.setText(TimeFormatter.formatDuration(context, episode.getDuration()));

        // Rows are recycled, so each branch must reset every view the other branch changes:
        // colours, the date and progress layouts, the drag handle and the spacer.
        if (selectionTracker.isName(episode.getEpisodeId())) {
            holder.inProgress = true;
            holder.dateLayout.setVisibility(View.GONE);
            holder.progressLayout.setVisibility(View.VISIBLE);
            int progress = 0;
            String remainingString = "";
            // A zero duration would give a meaningless ratio, so such rows show empty remaining
            // text and progress 0.
            if (episode.getDuration() != 0) {
                long localOffset = selectionTracker.getTimestamp();

                // progress is scaled to 0..1000
                progress = (int) ((double) localOffset / episode.getDuration() * 1000.0);

                String remainingStringShort =
                        context.getString(R.string.remaining_minutes, TimeFormatter.formatMinutes(episode.getDuration() - localOffset));
                holder.remainingView.setText(remainingStringShort);

                // The difference is cast to int and then divided by 60000 with truncation, so
                // 150000 left gives 2 for the plural string.
                int rem = (int) (episode.getDuration() - localOffset) / 60000;
                // The short form is shown on screen, while the plural long form goes only into the
                // content description.
                String remainingStringLong = context.getResources().getQuantityString(R.plurals.n_minutes, rem, rem);
                remainingStringLong = context.getString(R.string.remaining_val, remainingStringLong);
                holder.remainingView.setContentDescription(remainingStringLong);
            } else {
                holder.remainingView.setText(remainingString);
                holder.remainingView.setContentDescription(remainingString);
            }
            holder.progressBar.setProgress(progress);
            holder.baseLayout.setBackgroundColor(context.getColor(R.color.greyish_brown));
            holder.titleView.setTextColor(context.getColor(R.color.white));
            holder.podcastTitleView.setTextColor(context.getColor(R.color.white_87));

            // The in-progress row has no drag handle, and the spacer takes its place.
            holder.dragButton.setVisibility(View.GONE);
            holder.rightSpace.setVisibility(View.VISIBLE);
            holder.completedOverlay.setVisibility(View.GONE);
        } else {
            holder.inProgress = false;
            holder.dateLayout.setVisibility(View.VISIBLE);
            holder.progressLayout.setVisibility(View.GONE);
            // Uses the same colours as setActive, so rebinding an active row keeps its background.
            holder.baseLayout.setBackgroundColor(
                    context.getColor(holder.isActive() ? R.color.transparent : R.color.defaultBackground));
            holder.titleView.setTextColor(context.getColor(R.color.default_bright_text_color));
            holder.podcastTitleView.setTextColor(context.getColor(R.color.search_tab_normal_text_color));
            holder.dragButton.setVisibility(View.VISIBLE);
            holder.rightSpace.setVisibility(View.GONE);
        }

        holder.podcastTitleView.setText(episode.getCollectionName());
        selectionTracker.addItemCallback(holder, episode.getEpisodeId());

        Glide.with(holder.trackArt.getContext())
                .load(episode
                .getTrackArtUri())
                .error(R.drawable.no_album_art)
                .listener(new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return onImageReady((Drawable) resource, model, target, dataSource, isFirstResource);
                    }

                    @Override
                    public boolean onLoadFailed(GlideException exception, Object model, Target target, boolean isFirstResource) {
                        // Returning false lets Glide put the no_album_art error drawable in place
                        // itself.
                        return false;
                    }

                    public boolean onImageReady(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        if (resource instanceof BitmapDrawable) {
                            // Artwork arrives asynchronously, so inProgress is read when the image
                            // is delivered. Only the progress layout gets the muted palette
                            // colour, which falls back to the system dark background.
                            if (holder.inProgress) {
                                int defaultPaletteColor = ContextCompat.getColor(UpNextAdapter.this.context, android.R.color.background_dark);

                                holder.baseLayout.setBackgroundColor(
                                        Palette.from(((BitmapDrawable) resource).getBitmap())
                                                .generate()
                                                .getMutedColor(defaultPaletteColor));
                            }
                        }
                        // Returning false lets Glide still set the drawable on the ImageView.
                        return false;
                    }
                })
                .into(holder.trackArt);

        // Only rows past the animation start position slide in, and only when animations are
        // enabled. Rows past the end position pass true as the second argument.
        if (position > getAnimationStartPosition() && !isAnimationDisabled()) {
            boolean dragging = position > getAnimationEndPosition();
            PropertyAnimations.animateItemSlide(holder, dragging);
        }

        // Uses the holder's adapter position, which can differ from position if the data changed
        // after layout.
        onPositionBound(holder.getAdapterPosition());
        holder.onRecycle();

        // The bind callback is skipped when no listener is set.
        if (listener != null) listener.onItemBound(position, getEpisodeItem(position));
    }

    @Override
    public UpNextViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The parent is passed so layout params resolve, but not attached, because RecyclerView
        // adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_upnext_episode_item, parent, false);

        return new UpNextViewHolder(itemView);
    }

    public class UpNextViewHolder extends SelectableViewHolder implements View.OnClickListener, View.OnLongClickListener, PlaybackListener {

        public TextView titleView;
        public TextView dateView;
        public TextView durationView;
        public TextView podcastTitleView;
        public ImageView trackArt;
        public ImageView dragButton;
        public View completedOverlay, activeOverlay;
        public View progressLayout;
        public View dateLayout;
        public ProgressBar progressBar;
        public View baseLayout;
        public View rightSpace;
        public TextView remainingView;
        public boolean inProgress;

        public UpNextViewHolder(View view) {
            super(view, UpNextAdapter.this.selectionTracker.getSelection());
            titleView = view.findViewById(R.id.episode_title);
            dateView = view.findViewById(R.id.date);
            durationView = view.findViewById(R.id.duration);
            podcastTitleView = view.findViewById(R.id.podcast_title);
            trackArt = view.findViewById(R.id.track_art);
            dragButton = view.findViewById(R.id.drag_button);
            completedOverlay = view.findViewById(R.id.completed_overlay);
            progressLayout = view.findViewById(R.id.progress_layout);
            dateLayout = view.findViewById(R.id.date_layout);
            progressBar = view.findViewById(R.id.progress);
            baseLayout =  view.findViewById(R.id.base_layout);
            activeOverlay = view.findViewById(R.id.active_playing_overlay);
            rightSpace = view.findViewById(R.id.right_space);
            remainingView = view.findViewById(R.id.remaining);

            // A press on the handle starts a drag at once. Returning true consumes every touch on
            // the handle, so it never starts the row's click or long click.
            dragButton.setOnTouchListener((v, e) -> {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    UpNextAdapter.this.listener.onDragStart(this);
                }
                return true;
            });

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            // The activated state shows the multi-select colour and every other state shows the
            // default background. StateListDrawable picks the first entry that matches, so the
            // wildcard has to come last.
            ColorDrawable selectedColor = new ColorDrawable(
                    ContextCompat.getColor(UpNextAdapter.this.context, R.color.pg_multiselect_bg));
            ColorDrawable normalColor = new ColorDrawable(
                    ContextCompat.getColor(UpNextAdapter.this.context, R.color.defaultBackground));
            StateListDrawable selector = new StateListDrawable();
            selector.addState(new int[] { android.R.attr.state_activated }, (Drawable) selectedColor);
            selector.addState(StateSet.WILD_CARD, (Drawable) normalColor);

            setSelectionBackground(selector);
            setSelectionAnimator(R.animator.noraise);
        }

        @Override
        public void onRecycle() {
            super.onRecycle();
        }

        @Override
        public void onClick(View view) {
            // If handleSelectionClick returns true, the click has been taken by selection handling
            // and no item click fires.
            if (handleSelectionClick(this)) {
                return;
            }

            int position = getBindingAdapterPosition();

            // A negative position means the row has no binding position, for example during
            // removal, so the click is ignored.
            if (position >= 0) {
                listener.onItemClick(view, getEpisodeItem(position));
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press runs the selection handling and also starts a drag.
            onItemLongPress(this);
            listener.onDragStart(this);

            return true;
        }

        @Override
        public void setActive(boolean isActive) {
            super.setActive(isActive);
            // The in-progress row shows the active state through its overlay and keeps its palette
            // background. Other rows switch background colour the same way onBindViewHolder does.
            if (inProgress) {
                activeOverlay.setVisibility(isActive ? View.VISIBLE : View.GONE);
            } else {
                baseLayout.setBackgroundColor(
                        baseLayout.getContext().getColor(isActive ? R.color.transparent : R.color.defaultBackground));
            }
        }

        @Override
        public void onPlaybackStarted(String episodeId, boolean wasPaused, boolean skipped, int position) {}

        @Override
        public void onSpeedChanged(float newSpeed) {}

        @Override
        public void onEpisodeChanged(Episode episode) {
            // Only the completed overlay is refreshed here. The rest of the row stays as it is
            // until the next bind.
            completedOverlay.setVisibility(episode.isComplete() ? View.VISIBLE : View.GONE);
        }
    }
}
