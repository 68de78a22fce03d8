package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.LiveEpisode;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;

/**
 * RecyclerView ViewHolder for a single live episode list item.
 * Displays the episode's start date, time, title, summary and live status.
 */
public class LiveEpisodeViewHolder extends RecyclerView.ViewHolder {

    public final EpisodeResources iconSet;

    public TextView titleView;
    public TextView summaryView;
    public TextView dateView;
    public TextView yearView;
    public TextView timeView;
    public ImageView playButton;
    public TextView liveStatusView;
    public View completedOverlay;
    public TextView podcastTitleView;
    public ImageView trackArt;
    public View tapPlayArea;

    /**
     * Looks up every child view once per holder, so bind and updatePlayButton only touch cached
     * fields.
     */
    public LiveEpisodeViewHolder(@NonNull View itemView, EpisodeResources iconSet) {
        super(itemView);
        this.iconSet = iconSet;

        titleView = itemView.findViewById(R.id.episode_title);
        summaryView = itemView.findViewById(R.id.episode_summary);
        dateView = itemView.findViewById(R.id.date);
        yearView = itemView.findViewById(R.id.year);
        // This id comes from ai.belmetor.library.R, not the app's R. The layout must contain a view
        // with it, otherwise timeView is null.
        timeView = itemView.findViewById(ai.belmetor.library.R.id.time);
        playButton = itemView.findViewById(R.id.play_button);
        liveStatusView = itemView.findViewById(R.id.live_status);
        completedOverlay = itemView.findViewById(R.id.completed_overlay);
        podcastTitleView = itemView.findViewById(R.id.podcast_title);
        trackArt = itemView.findViewById(R.id.track_art);
        tapPlayArea = itemView.findViewById(R.id.tap_play_area);

        ColorDrawable bgColor = new ColorDrawable(ContextCompat.getColor(itemView.getContext(), R.color.pg_multiselect_bg));
        StateListDrawable bgDrawable = new StateListDrawable();
        bgDrawable.addState(new int[]{android.R.attr.state_activated}, bgColor);
        bgDrawable.addState(StateSet.WILD_CARD, null);
    }

    /**
     * Checks run in a fixed order: live wins over ended, and ended wins over upcoming. Relative
     * spans are measured against a single now taken at the start, with minimum resolution 0.
     */
    public static void setTimeText(@NonNull TextView view, @NonNull LiveEpisode itemData) {
        Context ctx = view.getContext();
        long now = System.currentTimeMillis();

        if (itemData.isLiveNow()) {
            view.setText(R.string.dot_live);
        } else if (itemData.isEnded()) {
            if (itemData.getEndTime() != null) {
                String dateText = DateUtils.getRelativeTimeSpanString(itemData.getEndTime().getTime(), now, 0).toString();
                view.setText(String.format(ctx.getString(R.string.ended_time), dateText));
            } else {
                view.setText(R.string.ended);
            }
        } else {
            // Not live and not ended yet
            if (itemData.getStartTime() != null && itemData.getStartTime().getTime() > now) {
                String dateText = DateUtils.getRelativeTimeSpanString(itemData.getStartTime().getTime(), now, 0).toString();
                view.setText(String.format(ctx.getString(R.string.starts_time), dateText));
            } else {
                // No start time, or the start time isn't in the future
                view.setText(R.string.upcoming);
            }
        }

    }

    /**
     * Binds the given episode to this ViewHolder's views.
     *
     * @param itemData    The episode data to display.
     * @param isPlaying   Whether this episode is the currently active item.
     * @param playerState The player state (used along with isPlaying to determine button state).
     */
    public void bind(@NonNull LiveEpisode itemData, boolean isPlaying, int playerState) {
        // Holders are recycled, so every view state set here must be set on every path, or a
        // previous item's state shows through.
        Context ctx = trackArt.getContext();

        titleView.setText(itemData.getTitle());
        setTimeText(liveStatusView, itemData);
        // Make sure the styles for the live status look right depending on whether we're currently live
        boolean isLive = itemData.isLiveNow();
        // Keeps the current typeface family and only switches the style between bold for live and
        // italic otherwise.
        liveStatusView.setTypeface(liveStatusView.getTypeface(), isLive ? Typeface.BOLD : Typeface.ITALIC);
        liveStatusView.setTextColor(ctx.getColor(isLive ? android.R.color.holo_red_dark : R.color.default_text_color));

        // Show the completed overlay once the episode has ended
        completedOverlay.setVisibility(itemData.isEnded() ? View.VISIBLE : View.GONE);

        // TextUtils.isEmpty treats null and "" alike. The summary falls back from subtitle to
        // owner, then to a fixed string.
        if (!TextUtils.isEmpty(itemData.getItunesSubTitle())) {
            summaryView.setText(HtmlText.fromHtml(itemData.getItunesSubTitle()));
        } else if (!TextUtils.isEmpty(itemData.getOwner())) {
            summaryView.setText(HtmlText.fromHtml(itemData.getOwner()));
        } else {
            summaryView.setText(R.string.no_episode_summary_available);
        }
        // Date and year labels are upper-cased. The time label keeps the formatter's own case.
        if (itemData.getStartTime() != null) {
            dateView.setText(iconSet.getDateFormat().format(itemData.getStartTime()).toUpperCase());
            yearView.setText(iconSet.getYearFormat().format(itemData.getStartTime()).toUpperCase());
            timeView.setText(iconSet.getTimeFormat().format(itemData.getStartTime()));
        } else {
            dateView.setText("");
            yearView.setText("");
            timeView.setText("");
        }
        podcastTitleView.setText(itemData.getCollectionName());

        // "Play" is the default state for the play button
        playButton.setImageDrawable(iconSet.getPlayIcon(ctx));
        playButton.setContentDescription(ctx.getString(R.string.play));

        // Only isCurrentlyLive items show the button. updatePlayButton may then replace the default play
        // icon.
        if (itemData.isCurrentlyLive()) {
            playButton.setVisibility(View.VISIBLE);
            updatePlayButton(isPlaying, playerState);
        } else {
            playButton.setVisibility(View.GONE);
        }

        Glide.with(ctx)
                .load(itemData.getTrackArtUri())
                .error(R.drawable.no_album_art)
                .into(trackArt);
    }

    /**
     * Updates the play/pause button icon and visibility based on playback state.
     *
     * @param isPlaying   Whether this episode is the currently active item.
     * @param playerState The current player state.
     */
    public void updatePlayButton(boolean isPlaying, int playerState) {
        Context ctx = playButton.getContext();

        if (isPlaying) {
            playButton.setVisibility(View.VISIBLE);
            Drawable d;
            // Starts as play and is replaced only by the pause or stop branch.
            int contentDesc = R.string.play;
            // Playing shows the pause button
            if (playerState == PlaybackStateCompat.STATE_PLAYING) {
                d = iconSet.getPauseIcon(ctx);
                contentDesc = R.string.pause;
            } else if (AudioRepository.transitionStates.contains(playerState)) {
                d = iconSet.getStopIcon(ctx);
                contentDesc = R.string.stop;
            } else {
                d = iconSet.getPlayIcon(ctx);
            }
            playButton.setImageDrawable(d);
            playButton.setContentDescription(ctx.getString(contentDesc));
        } else {
            // Not playing this one, just set to "play"
            playButton.setImageDrawable(iconSet.getPlayIcon(ctx));
            playButton.setContentDescription(ctx.getString(R.string.play));
            playButton.setVisibility(View.VISIBLE);
        }
    }
}
