/*
 * Binds one episode row. bind fills in the title, summary, dates, season and episode label, size
 * and duration, icons and artwork. It then reads the episode's selected, playing and playback
 * state from the selection tracker and passes them to onPlaybackStarted. That method decides
 * whether the download button or the play button is visible, and for the play button picks the
 * icon and spoken label from the playback state and the offline status. The playback, speed and
 * episode callbacks can update the row outside bind. The constructor gives the row a highlight
 * that shows while it is activated.
 */
package unnamed;

import com.bumptech.glide.Glide;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.Episode;

import java.text.DecimalFormat;

import mbanje.kurt.fabbutton.FabButton;
import androidx.core.content.ContextCompat;

/**
 * Holder for episodes.
 */

public abstract class EpisodeViewHolder extends SelectableViewHolder implements PlaybackListener {
    /**
     * Drops a zero decimal: a season number 2.0 prints as "2" and 2.5 as "2.5". Values with more
     * than one decimal are rounded to one place.
     */
    public static final DecimalFormat decimalFormat = new DecimalFormat("0.#");
    public TextView titleView;
    public View completedOverlay;
    public TextView podcastTitleView;
    public TextView summaryView;
    public TextView dateView;
    public TextView yearView;
    public TextView seasonEpisodeView;
    public ImageView playButton;
    public ImageView artView;
    public FabButton downloadButton;
    public TextView timeView;
    public View tapPlayArea;
    /**
     * Source of every icon and date format the row uses, passed in by whoever creates the holder.
     */
    public final EpisodeResources episodeTypes;

    public EpisodeViewHolder(View itemView, EpisodeResources episodeTypes, ItemListener listener) {
        super(itemView, listener);
        this.episodeTypes = episodeTypes;
        this.titleView = itemView.findViewById(R.id.episode_title);
        this.summaryView = itemView.findViewById(R.id.episode_summary);
        this.dateView = itemView.findViewById(R.id.date);
        this.yearView = itemView.findViewById(R.id.year);
        this.seasonEpisodeView = itemView.findViewById(R.id.season_episode_number);
        this.playButton = itemView.findViewById(R.id.play_button);
        this.downloadButton = itemView.findViewById(R.id.download_button);
        this.timeView = itemView.findViewById(R.id.episode_time);
        this.completedOverlay = itemView.findViewById(R.id.completed_overlay);
        this.podcastTitleView = itemView.findViewById(R.id.podcast_title);
        this.artView = itemView.findViewById(R.id.track_art);
        this.tapPlayArea = itemView.findViewById(R.id.tap_play_area);

        // The highlight color applies only in the activated state. The wildcard entry must be
        // added after it, because a StateListDrawable uses the first entry whose states match and
        // the wildcard matches everything. The wildcard gives no background in all other states.
        Drawable highlight = new ColorDrawable(ContextCompat.getColor(itemView.getContext(), R.color.pg_multiselect_bg));
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_activated}, highlight);
        drawable.addState(StateSet.WILD_CARD, null);

        setSelectionBackground(drawable);
        setSelectionAnimator(R.animator.noraise);
    }

    /**
     * Chooses between three layouts. A selected row shows only the download button and leaves the
     * play icon as it was. The row marked playing shows play, pause or stop according to
     * playbackState. Any other row shows the play icon, using the downloaded variant when the
     * episode is stored offline.
     */
    @Override
    public void onPlaybackStarted(String id, boolean isSelected, boolean isPlaying, int playbackState) {
        Context context = this.playButton.getContext();

        // Download icon overrides play icon.
        if (isSelected) {
            downloadButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
        } else if (isPlaying) {
            // Offline status picks the downloaded variant of whichever icon is chosen below.
            boolean isDownloaded = OfflineEpisodeRepository.getInstance(playButton.getContext()).isDownloadedById(id);
            downloadButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);

            Drawable drawable;
            int contentDesc;
            // While playing, the button offers pause.
            if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
                drawable = isDownloaded ? episodeTypes.getPauseDownloadedIcon(context) : episodeTypes.getPauseIcon(context);
                contentDesc = R.string.pause;
            } else if (AudioRepository.transitionStates.contains(playbackState)) {
                drawable = isDownloaded ? episodeTypes.getStopDownloadedIcon(context) : episodeTypes.getStopIcon(context);
                contentDesc = R.string.stop;
            } else {
                drawable = isDownloaded ? episodeTypes.getPlayDownloadedIcon(context) : episodeTypes.getPlayIcon(context);
                contentDesc = R.string.play;
            }
            playButton.setImageDrawable(drawable);
            playButton.setContentDescription(context.getString(contentDesc));
        } else  {
            // Both branches set the same visibility and description; only the icon depends on
            // offline status.
            boolean isDownloaded = OfflineEpisodeRepository.getInstance(context).isDownloadedById(id);
            if (isDownloaded) {
                playButton.setImageDrawable(episodeTypes.getPlayDownloadedIcon(context));
                playButton.setContentDescription(context.getString(R.string.play));

                downloadButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setImageDrawable(episodeTypes.getPlayIcon(context));
                playButton.setContentDescription(context.getString(R.string.play));
                downloadButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Feeds the received value straight into the download button's progress, with no scaling.
     */
    @Override
    public void onSpeedChanged(float speed) {
        downloadButton.setProgress(speed);
    }

    /**
     * Refreshes the size and duration text and the completed overlay. timeView is null-checked
     * because it may be missing from a layout.
     */
    @Override
    public void onEpisodeChanged(Episode episode) {
        String timeAndSizeStr = PodcastHelper.formatEpisodeSizeAndDuration(itemView.getContext(), episode);
        if (timeView != null) {
            timeView.setText(timeAndSizeStr);
        }
        completedOverlay.setVisibility(episode.isComplete() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
    }

    /**
     * Overwrites every view it touches, so values from a previously bound episode do not remain.
     * The play icon and label set below are defaults, which the onPlaybackStarted call near the
     * end replaces when the episode is playing or stored offline.
     */
    public void bind(Episode episode, SelectionTracker selectionTracker) {
        Context context = this.artView.getContext();

        this.titleView.setText(episode.getTitle());
        if (episode.isComplete()) {
            this.completedOverlay.setVisibility(View.VISIBLE);
        } else {
            this.completedOverlay.setVisibility(View.GONE);
        }

        // The summary falls back from the iTunes summary to the description, both rendered as
        // HTML, and then to a fixed placeholder string. An empty string counts as missing.
        if (!TextUtils.isEmpty(episode.getItunesSummary())) {
            this.summaryView.setText(HtmlText.fromHtml(episode.getItunesSummary()));
        } else {
            if (!TextUtils.isEmpty(episode.getDescription())) {
                this.summaryView.setText(HtmlText.fromHtml(episode.getDescription()));
            } else {
                this.summaryView.setText(R.string.no_episode_summary_available);
            }
        }

        this.dateView.setText(episodeTypes.getDateFormat().format(episode.getPublishDate()).toUpperCase());
        this.yearView.setText(episodeTypes.getYearFormat().format(episode.getPublishDate()).toUpperCase());

        // The label shows when either number exists, and a missing season defaults to 1. Season 2
        // with episode 5 gives "S2 E5", episode 3 alone gives "S1 E3", and season 2 alone gives
        // "S2".
        if (episode.getSeasonNumber() != null || episode.getSeasonEpisodeNumber() != null) {
            this.seasonEpisodeView.setVisibility(View.VISIBLE);
            StringBuilder seasonEpisodeText = new StringBuilder("S").append(episode.getSeasonNumber() != null ? decimalFormat.format(episode.getSeasonNumber()) : "1");
            if (episode.getSeasonEpisodeNumber() != null) {
                seasonEpisodeText.append(" E").append(decimalFormat.format(episode.getSeasonEpisodeNumber()));
            }
            this.seasonEpisodeView.setText(seasonEpisodeText.toString());
        } else {
            this.seasonEpisodeView.setVisibility(View.GONE);
        }

        if (timeView != null) {
            timeView.setText(PodcastHelper.formatEpisodeSizeAndDuration(context, episode));
            // The spoken description comes from a different formatter than the visible text.
            timeView.setContentDescription(PodcastHelper.formatEpisodeDuration(context, episode));
        }
        downloadButton.setIcon(episodeTypes.getDownloadIcon(context), episodeTypes.getPlayDownloadedIcon(context));
        playButton.setImageDrawable(episodeTypes.getPlayIcon(context));
        playButton.setContentDescription(context.getString(R.string.play));
        podcastTitleView.setText(episode.getCollectionName());

        String episodeId = episode.getEpisodeId();
        // Selection, playing status and playback state all come from the tracker, so the row shows
        // the current playback state as soon as it is bound.
        boolean isSelected = selectionTracker.containsTag(episodeId);
        boolean isPlaying = selectionTracker.isName(episodeId);
        int playbackState = selectionTracker.getVersion();
        onPlaybackStarted(episodeId, isSelected, isPlaying, playbackState);

        // Artwork loads asynchronously into artView; if loading fails, the no-art drawable is
        // shown instead.
        Glide.with(context)
                .load(episode.getTrackArtUri())
                .error(R.drawable.no_album_art)
                .into(this.artView);
    }

}
