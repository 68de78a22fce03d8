/*
 * Drives the now-playing screen. It takes media metadata and playback-state updates from its base
 * class and mirrors them into the artwork, titles, seek bar, time labels, chapter line and
 * transport buttons. Button and menu actions go to the playback controller, the view model or
 * other activities. A NowPlayingViewModel created in onCreate supplies the feed item, podcast,
 * chapters, transcript, live status and favorite state through LiveData observed in onCreateView.
 * Metadata flows from onMetadataUpdated through handleMetadataChange into applyMetadata, which
 * sets the ids and starts loads, while updateUi redraws on each playback state. onResume and
 * onPause attach and detach the broadcast receiver, screen-on helper, transcript loader and stream
 * listener as a pair.
 */
package com.dranerex.podcastguru.fragment;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.dranerex.kitchensink.audio.SurfaceManager;
import com.dranerex.kitchensink.audio.chapter.AudioTrackChapter;
import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.kitchensink.syndication.ValueTimeSplit;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.ChaptersActivity;
import com.dranerex.podcastguru.activity.EpisodeListActivity;
import com.dranerex.podcastguru.activity.NowPlayingActivity;
import com.dranerex.podcastguru.activity.ReviewListActivity;
import com.dranerex.podcastguru.activity.UpNextActivity;
import com.dranerex.podcastguru.activity.VideoActivity;
import com.dranerex.podcastguru.activity.settings.PodcastSettingsActivity;
import com.dranerex.podcastguru.activity.v4v.V4VSegmentsActivity;
import com.dranerex.podcastguru.dialog.CreatePlaylistDialogFragment;
import com.dranerex.podcastguru.dialog.PlaylistDialogFragment;
import com.dranerex.podcastguru.dialog.SleepTimerDialog;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.LiveEpisode;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;
import com.dranerex.podcastguru.repository.model.LivePodcastValue;
import com.dranerex.podcastguru.transcript.TranscriptActivity;
import com.dranerex.podcastguru.transcript.TranscriptLoader;
import com.dranerex.podcastguru.ui.SpeedButtonController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import unnamed.AccessibilityText;
import unnamed.AndroidUtils;
import unnamed.Analytics;
import unnamed.AudioRepository;
import unnamed.BackCallback;
import jp.wasabeef.glide.transformations.BlurTransformation;
import com.airbnb.lottie.SimpleColorFilter;
import unnamed.DebugLogger;
import unnamed.FragmentCallback;
import com.bumptech.glide.Glide;
import unnamed.LoadError;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.LivePodcastValueManager;
import unnamed.NowPlayingViewModel;
import unnamed.KeepScreenOnHelper;
import unnamed.PlaylistEngine;
import unnamed.PlaylistModel;
import unnamed.PlaylistUtils;
import unnamed.PodchaserManager;
import unnamed.PodcastHelper;
import unnamed.ShareHelper;
import unnamed.SplitHelper;
import unnamed.TranscriptLine;
import unnamed.ValueStreamer;
import unnamed.ZoomTransition;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import unnamed.PodcastRating;
import unnamed.EventObserver;

/**
 * The "Now Playing" fragment - shows the controls and the artwork and metadata for
 * the currently playing episode.
 */
public class NowPlayingFragment extends BaseVideoFragment
        implements PlaylistDialogFragment.PlaylistListener,
        CreatePlaylistDialogFragment.PlaylistCreatedListener {

    private static final String TAG = "PodcastGuru";

    /**
     * Argument key read at the end of onCreateView to give the view model its podcast id before
     * any metadata arrives.
     */
    private static final String ARG_PODCAST_ID = "arg_podcast_id";

    /**
     * Caches the sleep timer state last drawn on sleepButton, so updateSleepIcon swaps the icon
     * and description only when viewModel.isSessionActive() flips.
     */
    public boolean sleepTimerSet = false;
    /**
     * Set by updateUi to true only when the last state was STATE_STOPPED or STATE_ERROR;
     * stateReceiver finishes the activity when the engine reports IDLE while it is true.
     */
    public boolean playing = false;
    /**
     * Becomes true 5000 ms after scheduleSubtitleDelay posts its runnable and is reset to false by
     * applyMetadata; until then updateChapterAndArt keeps the episode art and ignores chapter
     * images.
     */
    public boolean transcriptDelayDone = false;

    /**
     * Carries only the scheduleSubtitleDelay timer; unlike mainHandler it is not cleared in
     * onPause or handleMetadataChange.
     */
    public final Handler hideHandler = new Handler();
    /**
     * Panel that swaps the artwork for the episode notes; its expanded state also drives
     * backCallback and the alpha of the chapter and transcript views.
     */
    public ZoomTransition notesPanel;
    /**
     * Non-null only while a transcript is loaded; clearTranscript releases and nulls it, and
     * onCreateOptionsMenu uses its presence to choose between the show and hide subtitles items.
     */
    public TranscriptLoader transcriptLoader;
    public NowPlayingViewModel viewModel;

    /**
     * Created in onResume and released in onPause, so it is null between those calls and every use
     * checks it first.
     */
    public KeepScreenOnHelper playbackSession;

    public ImageView coverArt;
    public TextView episodeTitle;
    public TextView podcastTitle;
    public RatingBar podcastRatingBar;
    public TextView ratingsNumberText;
    public TextView playedText;
    public TextView remainingText;
    public ImageView fastForwardButton;
    public AppCompatSeekBar seekBar;
    public View incrSpeedButton;
    public ImageView notesButton;
    public TextView transcriptButton;
    public ImageView sleepButton;
    public ImageView settingsButton;
    public ImageView boostButton;
    public TextView stateText;
    public TextView bannerTitle;
    public TextView bannerDuration;
    public ImageView bannerImage;
    public View bottomBanner;
    public TextView liveMark;
    public ImageView skipAheadButton;
    public ImageView rewindButton;
    public ImageView playPauseButton;
    public TextView episodeNotesText;
    public View v4vStreamView;
    public TextView v4vStreamRate;

    /**
     * Receives the blurred copy of the art from loadCoverArt, shown behind or instead of the
     * normal artwork.
     */
    public ImageView coverArtFull;
    public SurfaceView surfaceView;
    public View ratingBarLayout;
    public View albumArtBackground;
    public SpeedButtonController speedController;
    public TextView currentChapterText;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, updateProgress returns
     * early and getCurrentPosition reports the position under the thumb instead of the player's.
     */
    public boolean seeking = false;
    /**
     * Last art URI handed to loadCoverArt and loadArtwork, compared in updateChapterAndArt to
     * avoid reloading the same image; onDestroyView resets it so a recreated view loads again.
     */
    public Uri artUri;

    // Last known width of the album art background; the video layout is refreshed when it changes.
    public int lastLayoutWidth = -1;

    /**
     * Both start as yellow and are replaced in onPaletteGenerated by the palette's vibrant color,
     * which is again yellow when the palette has none.
     */
    public SimpleColorFilter colorScheme = new SimpleColorFilter(Color.YELLOW);
    public int accentColor = Color.YELLOW;

    /**
     * Whether the playlist engine reported another playable episode; updateNextButton,
     * updateSeekControls and disableControls combine it with seek availability to enable
     * skip-ahead.
     */
    public boolean hasNextEpisode;

    /* Keeps the picture-in-picture source rect in sync with the video surface. */
    public final View.OnLayoutChangeListener layoutListener;

    /**
     * Closes the host activity; does nothing when the fragment is detached.
     */
    private void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * The listener is attached to surfaceView in onViewCreated. On every layout change, when the
     * activity is not already in picture-in-picture and it is allowed, it refreshes the
     * source-rect hint to the current video bounds; exceptions from the platform call are logged,
     * not rethrown.
     */
    public NowPlayingFragment() {
        layoutListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            final Activity activity = getActivity();
            if (activity != null && !activity.isInPictureInPictureMode() &&
                    AndroidUtils.isPictureInPictureAllowed(activity)) {
                try {
                    activity.setPictureInPictureParams(
                            new PictureInPictureParams.Builder()
                                    .setSourceRectHint(getVideoBounds())
                                    .build());
                } catch (Exception ex) {
                    DebugLogger.logException(TAG, "setPictureInPictureParams failed", ex);
                }
            }
        };
    }

    /**
     * Main-looper handler used here only for the 10000 ms close check posted in onResume; onPause
     * and handleMetadataChange drop it with removeCallbacksAndMessages(null).
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Formats the chapter title, adding the chapter number in those cases where the title
     * isn't a number.
     */
    private String formatChapterTitle(final Context context, String title, int chapterNum) {
        // chapterNum is zero-based, so each shown number is chapterNum + 1.
        if (title != null) {
            title = title.trim();
        }

        // A null or blank title becomes the generic chapter_n text; index 2 yields chapter 3.
        if (TextUtils.isEmpty(title)) {
            return String.format(context.getString(R.string.chapter_n), chapterNum + 1);
        }

        // A title such as "Outro" at index 2 is formatted by numbered_list_entry with 3, while "3.
        // Outro" already starts with a digit and comes back trimmed but otherwise unchanged.
        if (!Character.isDigit(title.charAt(0))) {
            return String.format(context.getString(R.string.numbered_list_entry), chapterNum + 1, title);
        }

        return title;
    }

    /**
     * Runs on every progress update, on seek drags and from the chapter and live-status observers.
     * The art starts as the metadata icon URI and may be replaced by the current chapter's image.
     */
    public final void updateChapterAndArt() {
        final AudioTrackChapter chapter = findCurrentChapter();
        Uri artUri = null;

        if (metadata != null) {
            MediaDescriptionCompat description = metadata.getDescription();
            artUri = description.getIconUri();
        }

        // With no current chapter the chapter line is hidden entirely.
        if (chapter == null) {
            currentChapterText.setVisibility(View.GONE);
        } else {
            String title = chapter.getTitle();
            if (title != null) {
                title = title.trim();
            }
            // A chapter whose title is blank hides the line but can still supply an image below.
            if (!TextUtils.isEmpty(title)) {
                currentChapterText.setVisibility(View.VISIBLE);
                currentChapterText.setText(title);
                currentChapterText.setOnClickListener(v -> openChapters());
            } else {
                currentChapterText.setVisibility(View.GONE);
            }

            // Chapter images replace the art only after transcriptDelayDone, so after new metadata
            // the episode artwork stays up for at least 5000 ms.
            if (transcriptDelayDone && !TextUtils.isEmpty(chapter.getImg())) {
                artUri = Uri.parse(chapter.getImg());
            }
        }

        // Because this runs so often, both images reload only when the URI changes; Objects.equals
        // treats two nulls as equal, so a missing icon does not trigger reloads.
        if (!Objects.equals(artUri, this.artUri)) {
            this.artUri = artUri;
            loadCoverArt(artUri);
            loadArtwork(artUri);
        }
    }

    @Override
    public int getArtworkSize() {
        return 220;
    }

    @Override
    public ImageView getArtworkView() {
        return coverArt;
    }

    @Override
    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    /**
     * albumArtBackground must be a ViewGroup in the layout, otherwise this cast throws
     * ClassCastException.
     */
    public ViewGroup getBackgroundContainer() {
        return (ViewGroup) albumArtBackground;
    }

    /**
     * The new-playlist dialog reports back through onPlaylistCreated, which this fragment also
     * implements.
     */
    @Override
    public void onNewPlaylistRequested() {
        final CreatePlaylistDialogFragment fragment = new CreatePlaylistDialogFragment();
        fragment.show(getChildFragmentManager(), null);
    }

    /**
     * Adds only the current feed item's id; it assumes viewModel.getFeedItem() is non-null at this
     * point.
     */
    @Override
    public void onPlaylistCreated(final PlaylistModel playlist) {
        PlaylistUtils.addEpisodesToPlaylist(getActivity(),
                Collections.singletonList(viewModel.getFeedItem().getId()), playlist.getInfo(), null);
    }

    /**
     * Returns a display copy of the chapter at the current position, or null when the fragment is
     * detached, no chapters are known, or the position lies before the first chapter.
     */
    @Nullable
    public final AudioTrackChapter findCurrentChapter() {
        final Context context = getContext();
        if (context == null) {
            return null;
        }
        final long pos = getCurrentPosition();
        AudioTrackChapter chapter;
        // For live episodes a single chapter starting at 0 is built from the live state's title
        // and image, and null is returned when both are empty.
        if (viewModel.getFeedItem() instanceof LiveEpisode) {
            final LivePodcastValueManager.LiveValueState live = viewModel.getLiveStatus().getValue();
            if (live == null || (TextUtils.isEmpty(live.getImageUrl()) && TextUtils.isEmpty(live.getTitle()))) {
                chapter = null;
            } else {
                chapter = new AudioTrackChapter(0d, live.getTitle(), live.getImageUrl(), null, false);
            }
        } else if (viewModel.getChapters() == null) {
            chapter = null;
        } else {
            final List<AudioTrackChapter> chapters = viewModel.getChapters();
            // Scans from the last chapter backwards and stops at the first whose start is at or
            // before pos; with chapters at 0, 60000 and 120000 ms and pos 90000, it stops at index
            // 1.
            int chapterNum = chapters.size() - 1;
            AudioTrackChapter last = null;
            while (chapterNum >= 0) {
                final AudioTrackChapter t = chapters.get(chapterNum);
                if (pos >= t.getStartTimeMillis()) {
                    last = t;
                    break;
                }
                chapterNum--;
            }

            if (last == null) {
                chapter = null;
            } else {
                /* Copy the chapter, prefixing its title with the chapter number when the title
                doesn't start with a digit.
                 */
                chapter = new AudioTrackChapter(last.getStartTime(),
                        formatChapterTitle(context, last.getTitle(), chapterNum),
                        last.getImg(), last.getUrl(),
                        last.getIncludedInToc());
            }
        }
        return chapter;
    }

    /**
     * Bounds come from getX/getY plus the view size; a surface at x 0, y 120 sized 1080 by 608
     * gives Rect(0, 120, 1080, 728).
     */
    public final Rect getVideoBounds() {
        final int xStart = (int) surfaceView.getX();
        final int yStart = (int) surfaceView.getY();
        final int width = surfaceView.getWidth();
        final int height = surfaceView.getHeight();
        return new Rect(xStart, yStart, xStart + width, yStart + height);
    }

    /**
     * Looked up through requireContext, so calling it while detached throws IllegalStateException.
     */
    public final ValueStreamer getSatsManager() {
        return ValueStreamer.getInstance(requireContext());
    }

    /**
     * Safe to repeat: it releases the loader only if one exists, then always hides the transcript
     * line and refreshes the menu so show and hide subtitles swap.
     */
    public final void clearTranscript() {
        if (transcriptLoader != null) {
            transcriptLoader.release();
            transcriptLoader = null;

        }
        transcriptButton.setVisibility(View.GONE);
        invalidateMenu();
    }

    /**
     * True only when the engine has autoplay on and is not IDLE; refreshControlsAsync asks for a
     * next episode only in that case.
     */
    public final boolean isPlaybackActive() {
        final PlaylistEngine engine = PlaylistEngine.getInstance(getContext());
        return engine.isAutoplayOn() && engine.getState() != PlaylistEngine.PlaybackState.IDLE;
    }

    /**
     * Loads the image with a blur of radius 45 into coverArtFull, falling back to the no_album_art
     * drawable on error.
     */
    public final void loadCoverArt(final Uri artUri) {
        if (getContext() == null) {
            return;
        }

        Glide.with(getContext()).load(artUri).transform(new BlurTransformation(45)).error(R.drawable.no_album_art).into(coverArtFull);
    }

    /**
     * hasPlayableItem must run first, both to stop when the podcast or item is missing and to copy
     * value splits onto the podcast. A live item's current live value takes priority; otherwise a
     * time split, if any, has its recipients resolved before the boost screen opens.
     */
    public final void sendBoost(@Nullable final ValueTimeSplit split, final boolean autoBoost) {
        if (!hasPlayableItem()) {
            return;
        }

        LivePodcastValue liveValue = null;
        if (viewModel.getFeedItem() instanceof LiveEpisode) {
            final LivePodcastValueManager.LiveValueState live = viewModel.getLiveStatus().getValue();
            if (live != null) {
                liveValue = live.getLiveValue();
            }
        }

        if (liveValue == null && split != null) {
            boostButton.setEnabled(false);
            // The button stays disabled during the asynchronous lookup so repeated taps cannot
            // start parallel ones; both the success and the failure callbacks re-enable it, and
            // failure opens the screen without the split.
            SplitHelper.resolveRecipients(requireContext(), split, (Consumer<List>) (recipients) -> {
                split.setRecipients(recipients);

                openBoostScreen(viewModel.getPodcast(), viewModel.getFeedItem(),
                        split, null, autoBoost);
                boostButton.setEnabled(true);
            }, () -> {
                openBoostScreen(viewModel.getPodcast(), viewModel.getFeedItem(),
                        null, null, autoBoost);
                boostButton.setEnabled(true);
            });
        } else {
            openBoostScreen(viewModel.getPodcast(), viewModel.getFeedItem(), null, liveValue, autoBoost);
        }
    }

    /**
     * Uses the repository's position rather than the seek bar, so the time split matches what is
     * actually playing even during a drag.
     */
    public final void boostEpisode(final boolean autoBoost) {
        final long position = AudioRepository.getInstance(requireContext()).getPosition();
        sendBoost(SplitHelper.findTimeSplit(viewModel.getFeedItem(), position), autoBoost);
    }

    /**
     * Only real Episode items have reviews, and a network connection is required.
     */
    public final void openReviews() {
        final FeedItem feedItem = viewModel.getFeedItem();
        if (!(feedItem instanceof Episode)) {
            return;
        }

        final Activity activity = requireActivity();
        if (!AndroidUtils.isNetworkConnected(activity)) {
            showToastResource(R.string.error_tip_connect_fail, Toast.LENGTH_SHORT);
            return;
        }

        // The view model's refresh is deferred while the reviews screen is open; onResume calls
        // resumePendingRefresh to run it afterwards.
        viewModel.deferRefresh();
        startActivity(ReviewListActivity.createEpisodeIntent(requireContext(), (Episode) feedItem));
        activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
    }

    /**
     * Returns false while either the podcast or the feed item has not loaded yet.
     */
    public final boolean hasPlayableItem() {
        final Podcast podcast = viewModel.getPodcast();
        final FeedItem feedItem = viewModel.getFeedItem();
        if (podcast == null || feedItem == null) {
            return false;
        }

        // This check also has a side effect: a podcast without value splits gets them from the
        // view model. sendBoost depends on this running before openBoostScreen.
        if (podcast.getFirstValue() == null) {
            podcast.setValueSplits(viewModel.getPodcastValues());
        }

        return true;
    }

    /**
     * Each call bumps metadataVersion so older callbacks are ignored. If version 5 is captured and
     * showEpisode(null) then bumps it to 6, the result for 5 is dropped.
     */
    public final void refreshControlsAsync() {
        metadataVersion++;
        if (isPlaybackActive()) {
            final long thisAttempt = metadataVersion;
            PlaylistEngine.getInstance(getContext()).hasPlayableEpisode(new FragmentCallback(this,
                    (Consumer<Boolean>) hasEpisode -> {
                        // Ignore results of requests that have been superseded by a newer one.
                        if (thisAttempt != metadataVersion) {
                            return;
                        }
                        hasNextEpisode = hasEpisode;
                        updateNextButton();
                    }));
        } else {
            hasNextEpisode = false;
            updateNextButton();
        }
    }

    /**
     * Forces onCreateOptionsMenu and onPrepareOptionsMenu to run again so item visibility follows
     * the current data.
     */
    public final void invalidateMenu() {
        final Activity a = getActivity();
        if (a != null) {
            a.invalidateOptionsMenu();
        }
    }

    /**
     * Skip-ahead stays usable when seeking forward is possible or when another episode is queued.
     */
    public final void updateNextButton() {
        final boolean enableNext = fastForwardButton.isEnabled();

        skipAheadButton.setEnabled(enableNext || hasNextEpisode);
    }

    /**
     * Replaces any palette-derived background with the dark system background and clears the seek
     * bar tint; used for video and right after artwork loads, before onPaletteGenerated may
     * recolor.
     */
    public final void applyBackground() {
        if (getContext() == null) {
            return;
        }
        final int color = ContextCompat.getColor(getContext(), android.R.color.background_dark);
        albumArtBackground.setBackgroundColor(color);
        resetProgressColors();
    }

    /**
     * Auto-entering picture-in-picture exists only from API 31 (S); on older releases this does
     * nothing and the menu item covers manual entry.
     */
    public final void setAutoPipEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            final Activity a = getActivity();
            if (a != null && AndroidUtils.isPictureInPictureAllowed(a)) {
                try {
                    a.setPictureInPictureParams(
                            new PictureInPictureParams.Builder()
                                    .setAutoEnterEnabled(enabled).build());
                } catch (Exception ex) {
                    DebugLogger.logException(TAG, "setPictureInPictureParams failed", ex);
                }
            }
        }
    }

    /**
     * Restores the default played-text color and removes any tint from the progress layer and
     * thumb; the drawable part runs only when the progress drawable is a LayerDrawable.
     */
    public final void resetProgressColors() {
        final Context context = seekBar.getContext();
        playedText.setTextColor(context.getColor(R.color._23DetailsColor));
        if (seekBar.getProgressDrawable() instanceof LayerDrawable) {
            final LayerDrawable l = (LayerDrawable) seekBar.getProgressDrawable();
            l.findDrawableByLayerId(android.R.id.progress).clearColorFilter();
            seekBar.getThumb().clearColorFilter();
        }
    }

    /**
     * Generation counter for asynchronous next-episode checks, bumped by refreshControlsAsync and
     * showEpisode(null).
     */
    public long metadataVersion = 0;

    /**
     * Starts disabled and is enabled only while the notes panel is open. When the panel is closed
     * it disables itself and re-dispatches the back press so the next handler, usually the
     * activity, receives it.
     */
    public final BackCallback backCallback = new BackCallback(false) {
        @Override
        public void handleOnBackPressed() {
            if (notesPanel.isExpanded()) {
                toggleNotes();
            } else {
                setEnabled(false);
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
            }
        }
    };

    /**
     * Registered in onResume and removed in onPause, so the stream display refreshes only while
     * the screen is resumed.
     */
    public final ValueStreamer.StreamListener satsListener = new ValueStreamer.StreamListener() {
        @Override
        public void onStreamStateChanged() {
            updateSatsDisplay();
        }
    };

    /**
     * Listens for local "pe_state_change" broadcasts between onResume and onPause. An absent
     * "state" extra reads as null, which is not IDLE, so it just refreshes the controls.
     */
    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final PlaylistEngine.PlaybackState state = (PlaylistEngine.PlaybackState) intent
                    .getSerializableExtra("state");
            if (state == PlaylistEngine.PlaybackState.IDLE && playing) {
                finish();
            } else {
                refreshControlsAsync();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called for the fragment.
        setHasOptionsMenu(true);

        // Scoped to this fragment, so the same view model survives configuration changes and view
        // recreation.
        viewModel = new ViewModelProvider(this).get(NowPlayingViewModel.class);
        DebugLogger.debug(TAG, "NowPlayingFragment onCreate called");
    }

    /**
     * Builds the menu from current view-model data; invalidateMenu reruns it whenever
     * subscription, feed item, chapters, transcript or favorite data change.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.options_fragment_now_playing, menu);

        final FeedItem feedItem = viewModel.getFeedItem();
        final MenuItem add_mi = menu.findItem(R.id.menu_add_to_playlist);
        // Adding to a playlist is offered only for Episode items.
        add_mi.setVisible(feedItem instanceof Episode);

        final boolean shareOption = canShareEpisode();
        menu.findItem(R.id.menu_share_episode).setVisible(shareOption);
        menu.findItem(R.id.menu_share_position).setVisible(shareOption);

        updateFavoriteMenu(menu);

        menu.findItem(R.id.menu_show_chapters).setVisible(viewModel.hasChapters());

        menu.findItem(R.id.menu_v4v_segments).setVisible(viewModel.hasPodcastValues());

        // The transcript screen opens for live items or when a transcript exists; show and hide
        // subtitles appear only for live items and are mutually exclusive based on whether a
        // loader is active.
        final boolean isLiveItem = feedItem != null && feedItem.isLive();
        menu.findItem(R.id.menu_episode_transcript).setVisible(isLiveItem || viewModel.getTranscript() != null);
        menu.findItem(R.id.menu_show_subtitles).setVisible(isLiveItem && transcriptLoader == null);
        menu.findItem(R.id.menu_hide_subtitles).setVisible(isLiveItem && transcriptLoader != null);

        // From API 31 the manual picture-in-picture item is hidden because setAutoPipEnabled
        // configures auto-enter instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            menu.findItem(R.id.menu_pip).setVisible(false);
        } else {
            // The picture-in-picture action is only offered while the video surface is shown
            menu.findItem(R.id.menu_pip).setVisible((surfaceView.getVisibility() == View.VISIBLE) &&
                    AndroidUtils.isPictureInPictureAllowed(requireActivity()));
        }
    }

    /**
     * Binds views and listeners, then observes the view model's LiveData using the view lifecycle
     * so observers stop when the view is destroyed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_now_playing, container, false);

        coverArt = view.findViewById(R.id.cover_art);
        coverArt.setOnClickListener((View v) -> {
            if (viewModel.getPodcast() != null) {
                PodcastHelper.startActivityWithTransition(EpisodeListActivity.createPodcastIntent(
                        getActivity(), viewModel.getPodcast(), true), getActivity(), coverArt);
            }
        });

        albumArtBackground = view.findViewById(R.id.album_art_background);

        episodeTitle = view.findViewById(R.id.episode_title);
        podcastTitle = view.findViewById(R.id.podcast_title);
        episodeNotesText = view.findViewById(R.id.episode_notes_txt);

        ratingBarLayout = view.findViewById(R.id.rating_bar_layout);
        podcastRatingBar = view.findViewById(R.id.podcast_rating_bar);
        ratingsNumberText = view.findViewById(R.id.ratings_number_txt);
        currentChapterText = view.findViewById(R.id.current_chapter);
        transcriptButton = view.findViewById(R.id.current_transcript);
        transcriptButton.setOnClickListener((v) -> openTranscript());
        liveMark = view.findViewById(R.id.live_mark);
        v4vStreamView = view.findViewById(R.id.v4v_stream_view);
        v4vStreamRate = v4vStreamView.findViewById(R.id.v4v_stream_rate);
        v4vStreamView.setOnClickListener((v) -> boostEpisode(true));

        // When the singleton manager reports an access token, the compound drawables on the
        // ratings count are removed.
        if (PodchaserManager.getInstance(requireContext()).hasAccessToken()) {
            ratingsNumberText.setCompoundDrawables(null, null, null, null);
        }

        bottomBanner = view.findViewById(R.id.bottom_banner);
        bottomBanner.setOnClickListener((v) -> openUpNext());
        bannerImage = view.findViewById(R.id.banner_img);
        bannerTitle = view.findViewById(R.id.banner_title);
        bannerDuration = view.findViewById(R.id.banner_duration_txt);

        surfaceView = view.findViewById(R.id.surface_view);
        // Registers surfaceView with the SurfaceManager singleton when the surface is created and
        // releases it when the surface is destroyed.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                SurfaceManager.getInstance().setSurface(surfaceView);
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                SurfaceManager.getInstance().releaseSurface(surfaceView);
            }
        });
        surfaceView.setOnClickListener((View v) -> {
            final Intent i = new Intent(requireContext(), VideoActivity.class);
            ContextCompat.startActivity(requireContext(), i, null);
        });

        coverArtFull = view.findViewById(R.id.cover_art_full);
        rewindButton = view.findViewById(R.id.button_rr);
        rewindButton.setOnClickListener((View v) -> getPlaybackController().rewind());
        final TextView rewindText = view.findViewById(R.id.button_rr_text);
        // The skip labels show the user's configured back and forward step values as plain
        // numbers.
        rewindText.setText(String.valueOf(getUserSettings().getSkipBackStep()));
        fastForwardButton = view.findViewById(R.id.button_ff);
        fastForwardButton.setOnClickListener((View v) -> getPlaybackController().fastForward());
        final TextView fwdText = view.findViewById(R.id.button_ff_text);
        fwdText.setText(String.valueOf(getUserSettings().getSkipForwardStep()));
        settingsButton = view.findViewById(R.id.podcast_settings_btn);
        settingsButton.setOnClickListener((v) -> {
            if (viewModel.getPodcast() != null) {
                startActivity(PodcastSettingsActivity.createIntent(v.getContext(), viewModel.getPodcast()));
            }
        });
        boostButton = view.findViewById(R.id.boost_button);
        boostButton.setOnClickListener((v) -> boostEpisode(false));

        // Hidden until the feed item observer confirms an Episode.
        incrSpeedButton = view.findViewById(R.id.incr_speed_btn);
        incrSpeedButton.setVisibility(View.GONE);
        speedController = new SpeedButtonController(this, incrSpeedButton);

        notesButton = view.findViewById(R.id.notes_btn);
        notesButton.setOnClickListener((v) -> toggleNotes());
        notesButton.setVisibility(View.GONE);

        notesPanel = new ZoomTransition(view.findViewById(R.id.notes_layout),
                coverArt, coverArtFull, notesButton, albumArtBackground);

        sleepButton = view.findViewById(R.id.button_sleep);
        sleepButton.setOnClickListener((View v) ->
                showSleepTimer());

        skipAheadButton = view.findViewById(R.id.button_skipahead);
        // Disabled right away so double taps cannot skip twice; 250 ms later updateNextButton
        // recomputes the state from the forward button and hasNextEpisode.
        skipAheadButton.setOnClickListener((v) -> {
            skipAheadButton.setEnabled(false);
            getPlaybackController().skipToNext();
            AndroidUtils.postToMainThreadDelayed(() -> updateNextButton(), 250L);
        });

        playedText = view.findViewById(R.id.playback_status_played);
        remainingText = view.findViewById(R.id.playback_status_rem);
        stateText = view.findViewById(R.id.playback_status_state);

        seekBar = view.findViewById(R.id.seekbar);
        // The bar works in percent, 0 to 100, of the media duration.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!isAdded() || getContext() == null) {
                    return;
                }
                if (fromUser) {
                    // With a duration of 600000 ms and progress 25, pos is 150000; labels and
                    // chapter follow the thumb even before any seek is issued.
                    int pos = (int) (getMediaDuration() * ((float) progress / 100f));
                    updateTimeLabels(pos, 0);
                    updateChapterAndArt();
                    // While the user is dragging, wait until the finger is released
                    if (!seeking) {
                        skipNextUpdate();
                        getPlaybackController().seekTo(pos);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                final int progress = seekBar.getProgress();
                final int playbackPosition = (int) ((progress / 100f) * getMediaDuration());
                // The bar stays disabled until the next PAUSED or PLAYING state re-enables it
                // through updateSeekControls, blocking new drags while the seek is in flight.
                seekBar.setEnabled(false);
                skipNextUpdate();
                getPlaybackController().seekTo(playbackPosition);
            }
        });

        playPauseButton = view.findViewById(R.id.button_pause_play_stop);
        playPauseButton.setOnClickListener((View v) -> togglePlayback());

        // Subscription state toggles the podcast settings button and the subscribe items in the
        // menu.
        viewModel.getSubscribedLiveData().observe(getViewLifecycleOwner(), (subscribed) -> {
            invalidateMenu();

            settingsButton.setVisibility(subscribed ? View.VISIBLE : View.GONE);
        });
        // Runs whenever the feed item changes and assumes it is non-null. Live items show the live
        // mark and hide the up-next banner.
        viewModel.getFeedItemLiveData().observe(getViewLifecycleOwner(), (feedItem) -> {
            final boolean isLive = feedItem instanceof LiveEpisode;
            liveMark.setVisibility(isLive ? View.VISIBLE : View.GONE);
            if (isLive) {
                bottomBanner.setVisibility(View.GONE);
            } else {
                bottomBanner.setVisibility(View.VISIBLE);
            }

            // The text returned by getOwner() is shown as compact HTML in the notes panel with
            // clickable links.
            final String notes = feedItem.getOwner();
            if (TextUtils.isEmpty(notes)) {
                notesButton.setVisibility(View.GONE);
                // When the new item has no notes an open panel is closed, so it does not keep
                // showing the previous item's notes.
                if (notesPanel.isExpanded()) {
                    toggleNotes();
                }
            } else {
                notesButton.setVisibility(View.VISIBLE);
                episodeNotesText.setText(Html.fromHtml(notes, Html.FROM_HTML_MODE_COMPACT));
                episodeNotesText.setMovementMethod(LinkMovementMethod.getInstance());
            }

            // Subtitles load only when enabled in settings and the item has a transcript URL;
            // otherwise any old loader is released.
            if (!getUserSettings().isSubtitlesEnabled() || TextUtils.isEmpty(feedItem.getTranscriptUrl())) {
                clearTranscript();
            } else {
                loadTranscript(/* overrideConfig */ false);
            }

            invalidateMenu();

            incrSpeedButton.setVisibility(feedItem instanceof Episode ? View.VISIBLE : View.GONE);

            updateBoostButton();
        });
        viewModel.getPodcastLiveData().observe(getViewLifecycleOwner(), p -> updateBoostButton());
        viewModel.getPodcastValuesLiveData().observe(getViewLifecycleOwner(), v -> updateBoostButton());
        // The rating row shows only for a summary with a non-null, nonzero id; otherwise it is
        // hidden with a zero rating and a count of "0".
        viewModel.getEpisodeLiveData().observe(getViewLifecycleOwner(), (result) -> {
            final PodcastRating summary = (PodcastRating) result.getData();
            String ratingCount;
            if (summary != null && summary.getPodchaserId() != null && summary.getPodchaserId() != 0L) {
                ratingBarLayout.setVisibility(View.VISIBLE);
                podcastRatingBar.setRating((float) summary.getRating());
                ratingCount = String.valueOf(summary.getRatingCount());
                ratingBarLayout.setOnClickListener(v -> openReviews());
            } else {
                ratingBarLayout.setVisibility(View.GONE);
                podcastRatingBar.setRating(0f);
                ratingCount = "0";
            }
            ratingsNumberText.setText(AndroidUtils.underlineText(ratingCount));
            ((View) podcastRatingBar.getParent()).setContentDescription(
                    AccessibilityText.describeRating(requireContext(), summary));
        });

        // EventObserver delivers each unsubscribe error once, shown as a long toast of the given
        // string resource.
        viewModel.getUnsubscribeErrorLiveData().observe(getViewLifecycleOwner(), new EventObserver<Integer>() {
            @Override
            public void onValue(Integer errorResourceId) {
                if (errorResourceId != null) {
                    Toast.makeText(requireContext(), errorResourceId, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Starts the banner in its end-of-playlist state until the next-episode LiveData supplies
        // an episode.
        showEpisode(null);
        viewModel.getNextEpisodeLiveData().observe(getViewLifecycleOwner(),
                this::showEpisode);

        viewModel.getFavoriteLiveData().observe(getViewLifecycleOwner(), (y) -> {
            // Invalidate menu to show correct favorite status.
            final Activity a = getActivity();
            if (a != null) {
                a.invalidateOptionsMenu();
            }
        });

        // Chapter changes refresh the menu, but the chapter line is redrawn only once a playback
        // state exists.
        viewModel.getChaptersLiveData().observe(getViewLifecycleOwner(), (chapters) -> {
            invalidateMenu();
            if (getPlaybackState() != null) {
                updateChapterAndArt();
            }
        });
        viewModel.getLiveStatus().observe(getViewLifecycleOwner(), (status) -> {
            if (getPlaybackState() != null) {
                updateChapterAndArt();
            }
        });
        viewModel.getTranscriptLiveData().observe(getViewLifecycleOwner(), (status) -> {
            invalidateMenu();
        });

        // The podcast id from the arguments is set last, after every observer is registered.
        final Bundle arguments = getArguments();
        if (arguments != null) {
            viewModel.setPodcastId(arguments.getString(ARG_PODCAST_ID));
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        surfaceView.addOnLayoutChangeListener(layoutListener);
        albumArtBackground.addOnLayoutChangeListener(
                (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    // lastLayoutWidth starts at -1, so the first layout always calls
                    // refreshLayout; later passes do so only when the width actually changes.
                    if (lastLayoutWidth != albumArtBackground.getWidth()) {
                        lastLayoutWidth = albumArtBackground.getWidth();
                        refreshLayout();
                    }
                });
        // Tied to the view lifecycle, so the callback is removed automatically when the view is
        // destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);
    }

    /**
     * Fills the up-next banner. A null episode shows the end-of-playlist text and turns skip-ahead
     * off, except where fast forward keeps it on.
     */
    public final void showEpisode(Episode episode) {
        if (episode == null) {
            bannerDuration.setText("");
            bannerDuration.setContentDescription("");
            bannerImage.setImageResource(R.drawable.ic_nextup_thumbnail);
            bannerTitle.setText(R.string.end_of_playlist_reached);
            // Bumping the version discards any pending next-episode result from
            // refreshControlsAsync so it cannot re-enable skip-ahead.
            metadataVersion++;
            hasNextEpisode = false;
            updateNextButton();
            return;
        }

        final Context context = bannerImage.getContext();
        bannerDuration.setText(PodcastHelper.formatEpisodeSizeAndDuration(context, episode));
        bannerDuration.setContentDescription(PodcastHelper.formatEpisodeDuration(requireContext(), episode));
        bannerTitle.setText(episode.getTitle());
        // A non-null episode triggers a fresh next-episode check, since the queue has changed.
        Glide.with(context).load(episode.getTrackArtUri()).error(R.drawable.no_album_art).into(bannerImage);
        refreshControlsAsync();
    }

    public final void showSleepTimer() {
        final FragmentManager fm = getChildFragmentManager();

        // Pending transactions are flushed first so a dialog shown a moment ago can already be
        // found by its tag and removed, leaving only one sleep dialog.
        fm.executePendingTransactions();

        final Fragment previousDialog = fm.findFragmentByTag("sleep_dialog");
        if (previousDialog != null) {
            DebugLogger.debug(TAG, "showSleepTimerDialog: removing previous dialog");
            fm.beginTransaction().remove(previousDialog).commit();
            fm.executePendingTransactions();
        }
        final FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);

        SleepTimerDialog.newInstance(viewModel.getFeedItemId()).show(ft, "sleep_dialog");
    }

    /**
     * Needs an Episode with a transcript URL. overrideConfig affects only whether a load failure
     * is reported to the user with a toast.
     */
    public final void loadTranscript(boolean overrideConfig) {
        if (!(viewModel.getFeedItem() instanceof Episode)) {
            return;
        }
        final Episode episode = (Episode) viewModel.getFeedItem();
        if (episode == null || TextUtils.isEmpty(episode.getTranscriptUrl())) {
            return;
        }

        // An existing loader for the same episode id and transcript URL is kept and nothing
        // restarts; any other loader is released before being replaced.
        if (transcriptLoader != null) {
            final Episode ep = transcriptLoader.getEpisode();
            if (ep.getEpisodeId().equals(episode.getEpisodeId()) && ep.getTranscriptUrl().equals(episode.getTranscriptUrl())) {
                return;
            } else {
                transcriptLoader.release();
            }
        }

        transcriptLoader = new TranscriptLoader(this, episode, null,
                new TranscriptLoader.Listener() {
                    @Override
                    public void onLinesChanged(final List<TranscriptLine> transcript, Set<Integer> lines) {
                        final String text = lines.stream().sorted().map(transcript::get).map(TranscriptLine::getWords)
                                .flatMap(Collection::stream)
                                .collect(Collectors.joining("\n"));
                        transcriptButton.setText(text);
                        transcriptButton.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                });

        transcriptLoader.setPaused(false);
        transcriptLoader.setActive(true);
        // The loader may have been cleared, for example by onPause, before the transcripts arrive,
        // so the callback checks it again before starting.
        viewModel.loadFeedContent(new FragmentCallback(this, (Consumer<List>) transcripts -> {
            if (transcriptLoader != null) {
                transcriptLoader.setTranscripts(episode, transcripts);
                transcriptLoader.start();
            }

        }), (Consumer<LoadError>) (e) -> {
            DebugLogger.debug(TAG, "Error loading transcripts for "
                    + podcastTitle.getText() + "/" + episodeTitle.getText() + " error: " + e);
            if (overrideConfig) {
                showToastResource(R.string.cannot_load_transcript, Toast.LENGTH_LONG);
            }
            clearTranscript();
        });
        invalidateMenu();
    }

    /**
     * Clearing artUri makes the next view's first updateChapterAndArt reload both images into its
     * new views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        artUri = null;
    }

    /**
     * Share position passes whole seconds, so 95400 ms becomes 95; plain sharing passes -1.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_subscribe) {
            viewModel.subscribe();
            return true;
        } else if (item.getItemId() == R.id.menu_unsubscribe) {
            confirmUnsubscribe();
            return true;
        } else if (item.getItemId() == R.id.menu_share_episode) {
            shareEpisode(-1);
            return true;
        } else if (item.getItemId() == R.id.menu_share_position) {
            shareEpisode(getCurrentPosition() / 1000);
            return true;
        } else if (item.getItemId() == R.id.menu_add_to_playlist) {
            openPlaylistDialog();
            return true;
        } else if (item.getItemId() == R.id.menu_favorite) {
            viewModel.setFavorite(true);
            return true;
        } else if (item.getItemId() == R.id.menu_unfavorite) {
            viewModel.setFavorite(false);
            return true;
        } else if (item.getItemId() == R.id.menu_episode_transcript) {
            openTranscript();
            return true;
        } else if (item.getItemId() == R.id.menu_show_chapters) {
            openChapters();
            return true;
        } else if (item.getItemId() == R.id.menu_show_subtitles) {
            getUserSettings().setSubtitlesEnabled(true);
            loadTranscript(/* overrideConfig */ true);
            return true;
        } else if (item.getItemId() == R.id.menu_hide_subtitles) {
            getUserSettings().setSubtitlesEnabled(false);
            clearTranscript();
            return true;
        } else if (item.getItemId() == R.id.menu_v4v_segments) {
            openV4VSegments();
            return true;
        } else if (item.getItemId() == R.id.menu_pip) {
            final Activity a = requireActivity();
            if (!a.isInPictureInPictureMode() &&
                    AndroidUtils.isPictureInPictureAllowed(a)) {
                a.enterPictureInPictureMode(
                        new PictureInPictureParams.Builder().
                                setSourceRectHint(getVideoBounds()).build());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both favorite items stay hidden until the favorite state is known; afterwards exactly one of
     * them is visible.
     */
    public final void updateFavoriteMenu(Menu menu) {
        if (viewModel.getFeedItemLiveData() == null || viewModel.getFavoriteLiveData().getValue() == null) {
            menu.findItem(R.id.menu_favorite).setVisible(false);
            menu.findItem(R.id.menu_unfavorite).setVisible(false);
        } else {
            final boolean favorite = viewModel.getFavoriteLiveData().getValue();
            menu.findItem(R.id.menu_favorite).setVisible(!favorite);
            menu.findItem(R.id.menu_unfavorite).setVisible(favorite);
        }
    }

    /**
     * Unsubscribes immediately and then offers an undo snackbar; newCancelable comes from the base
     * class.
     */
    public final void confirmUnsubscribe() {
        viewModel.unsubscribe(this::showUnsubscribeSnackbar, newCancelable());
    }

    /**
     * Needs both the root view and a loaded podcast; the undo action simply subscribes again.
     */
    public final void showUnsubscribeSnackbar() {
        final View root = getView();
        if (root == null || viewModel.getPodcast() == null) {
            return;
        }

        final String msg = getString(R.string.unsubscribe_action, viewModel.getPodcast().getOwner());
        final Snackbar sb = Snackbar.make(root, msg, Snackbar.LENGTH_LONG);
        sb.getView().setBackgroundColor(ContextCompat.getColor(root.getContext(), R.color.appPrimaryColour));
        sb.setAction(R.string.snackbar_undo, view -> viewModel.subscribe());
        sb.show();
    }

    /**
     * Sharing needs a loaded podcast and a real Episode; otherwise an error is logged and nothing
     * happens.
     */
    public final void shareEpisode(long startTime) {
        if (viewModel.getPodcast() == null ||
                !(viewModel.getFeedItem() instanceof Episode)) {
            DebugLogger.error(TAG, "Can't share episode: no data available");
            return;
        }

        ShareHelper.shareEpisode(getActivity(), viewModel.getPodcast(),
                (Episode) viewModel.getFeedItem(), startTime);
    }

    /**
     * Live episodes may open the transcript screen without a loaded transcript, while recorded
     * ones need viewModel.getTranscript().
     */
    public final void openTranscript() {
        if (!(viewModel.getFeedItem() instanceof Episode)) {
            return;
        }
        Episode episode = (Episode) viewModel.getFeedItem();
        if (episode == null || (!episode.isLive() && viewModel.getTranscript() == null)) {
            DebugLogger.error(TAG, "tryLaunchTranscriptActivity called for episode with no transcript");
            return;
        }
        startActivity(TranscriptActivity.createIntent(requireContext(), episode, viewModel.getTranscript()));
        requireActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
    }

    /**
     * The chapter list is copied into an ArrayList for the intent; the feed item is cast to
     * Episode.
     */
    public final void openChapters() {
        if (!viewModel.hasChapters()) {
            return;
        }


        startActivity(ChaptersActivity.createIntent(requireContext(),
                new ArrayList<>(viewModel.getChapters()), (Episode) viewModel.getFeedItem()));
        requireActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
    }

    /**
     * Opens only when the view model has podcast values; the feed item is cast to Episode.
     */
    public final void openV4VSegments() {
        if (!viewModel.hasPodcastValues()) {
            return;
        }

        startActivity(V4VSegmentsActivity.createIntent(requireContext(),
                viewModel.getPodcast(), (Episode) viewModel.getFeedItem()));
        requireActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);

    }

    public final void openUpNext() {
        startActivity(new Intent(requireActivity(), UpNextActivity.class));
        requireActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
    }

    /**
     * Undoes onResume: drops the screen-on helper, the broadcast receiver, the transcript loader
     * and the stream listener, and cancels the pending close check.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (playbackSession != null) {
            playbackSession.release();
            playbackSession = null;
        }

        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(stateReceiver);
        if (transcriptLoader != null) {
            clearTranscript();
        }

        getSatsManager().removeListener(satsListener);
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The rate is formatted with the sats_per_minute string even while the view is hidden.
     */
    public final void updateSatsDisplay() {
        v4vStreamView.setVisibility(getSatsManager().isStreaming() ? View.VISIBLE : View.GONE);
        v4vStreamRate.setText(String.format(getString(R.string.sats_per_minute),
                getSatsManager().getStreamRate()));
    }

    /**
     * In picture-in-picture the chapter and transcript lines turn invisible through alpha, the
     * surface is no longer centered, and the notes panel is closed.
     */
    @Override
    public void onPictureInPictureModeChanged(final boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        currentChapterText.setAlpha(isInPictureInPictureMode ? 0f : 1f);
        transcriptButton.setAlpha(isInPictureInPictureMode ? 0f : 1f);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        if (isInPictureInPictureMode) {
            layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            if (notesPanel.isExpanded()) {
                toggleNotes();
            }
        } else {
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        }
    }

    /**
     * Runs after onCreateOptionsMenu on each invalidation, so its visibility choices override the
     * ones made there.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // While the podcast is still loading for a known feed item, neither subscribe nor
        // unsubscribe is offered.
        if (viewModel.getPodcast() == null && viewModel.getFeedItemId() != null) {
            menu.findItem(R.id.menu_subscribe).setVisible(false);
            menu.findItem(R.id.menu_unsubscribe).setVisible(false);
        } else {
            if (viewModel.isSubscribed()) {
                menu.findItem(R.id.menu_subscribe).setVisible(false);
                menu.findItem(R.id.menu_unsubscribe).setVisible(true);
            } else {
                menu.findItem(R.id.menu_subscribe).setVisible(true);
                menu.findItem(R.id.menu_unsubscribe).setVisible(false);
            }
        }

        // Share position needs a nonzero position, a paused player and a shareable episode.
        if (getCurrentPosition() != 0 && getPlaybackState() != null &&
                getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED &&
                canShareEpisode()) {
            menu.findItem(R.id.menu_share_position).setVisible(true);
        } else {
            menu.findItem(R.id.menu_share_position).setVisible(false);
        }
    }

    /**
     * Restarts everything onPause stopped and reloads subtitles when the setting is on.
     */
    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(requireContext(), "NowPlaying");

        playbackSession = new KeepScreenOnHelper(requireActivity());

        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(stateReceiver,
                new IntentFilter("pe_state_change"));
        viewModel.resumePendingRefresh();

        // Restores the surface hidden by onStop when the stored video value is positive.
        if (getPosition() > 0) {
            surfaceView.setVisibility(View.VISIBLE);
        }

        if (getUserSettings().isSubtitlesEnabled()) {
            loadTranscript(false);
        }

        updateSatsDisplay();
        getSatsManager().addListener(satsListener);
        // Shows a loading title; if the controller is also disconnected, the activity is closed
        // after 10000 ms unless metadata or a connection arrives first.
        if (metadata == null) {
            episodeTitle.setText(R.string.loading);
            if (!getPlaybackController().isControllerConnected()) {
                // Close the activity if no metadata has arrived after a while.
                mainHandler.postDelayed(() -> {
                    if (metadata == null && !getPlaybackController().isControllerConnected()) {
                        final FragmentActivity a = getActivity();
                        if (a instanceof NowPlayingActivity) {
                            ((NowPlayingActivity) a).closeActivity();
                        }
                    }
                }, 10000);
            }
        }
        // Re-syncs the back callback with the panel state, which may have changed while paused.
        backCallback.setEnabled(notesPanel.isExpanded());
    }

    /**
     * The surface is hidden whenever the fragment stops; onResume and applyMetadata make it
     * visible again.
     */
    @Override
    public void onStop() {
        super.onStop();
        surfaceView.setVisibility(View.GONE);
    }

    /**
     * Re-fits the video surface using the stored position and duration; called on width changes
     * and after video metadata.
     */
    public void refreshLayout() {
        fitToAspectRatio(getPosition(), getDuration());
    }

    /**
     * The back callback follows the panel's new state; in picture-in-picture the alpha values set
     * by onPictureInPictureModeChanged are left untouched.
     */
    public final void toggleNotes() {
        final boolean showing = notesPanel.toggle();
        backCallback.setEnabled(showing);
        if (isInPipMode()) {
            return;
        }
        currentChapterText.setAlpha(showing ? 0f : 1f);
        transcriptButton.setAlpha(showing ? 0f : 1f);
    }

    /**
     * Re-evaluated from the feed item, podcast and podcast values observers.
     */
    public final void updateBoostButton() {
        final List<PodcastValue> podcastValues = viewModel.getPodcastValues();
        final FeedItem feedItem = viewModel.getFeedItem();
        if (podcastValues == null || feedItem == null) {
            boostButton.setVisibility(View.GONE);
        } else {
            // The boost button is visible when any podcast
            // value is lightning-valid or the item carries its own value, and hidden while either
            // input is still null.
            final boolean hasValue = podcastValues.stream().anyMatch(PodcastValue::isLightningValid) || (feedItem.getPodcastValue() != null);
            boostButton.setVisibility(hasValue ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A successful add to the playlist with id "favorites" refreshes the favorite state shown in
     * the menu.
     */
    @Override
    public void onPlaylistSelected(PlaylistInfo playlistInfo) {
        PlaylistUtils.addEpisodesToPlaylist(getActivity(),
                Collections.singletonList(viewModel.getFeedItem().getId()), playlistInfo, () -> {
            // Refresh favorite button if needed
            if ("favorites".equals(playlistInfo.getId())) {
                viewModel.refreshFavorite();
            }
        });

    }

    /**
     * Ends the video session once playback stops, but only when releaseSession finds no video
     * active.
     */
    @Override
    public void onPlaybackStopped() {
        super.onPlaybackStopped();
        releaseSession();
    }

    /**
     * Null metadata ends the screen when in picture-in-picture and otherwise turns auto-enter off.
     */
    public final void applyMetadata(MediaMetadataCompat md) {
        if (md == null) {
            if (isInPipMode()) {
                requireActivity().finish();
            } else {
                setAutoPipEnabled(false);
            }
            return;
        }

        transcriptDelayDone = false;
        final MediaDescriptionCompat description = md.getDescription();

        // The two metadata longs are stored through setPosition and setDuration; hasPosition()
        // then chooses the video layout or the artwork layout.
        setPosition(md.getLong("extra_video_width"));
        setDuration(md.getLong("extra_video_height"));
        if (hasPosition()) {
            coverArt.setVisibility(View.GONE);
            surfaceView.setVisibility(View.VISIBLE);
            // Posted so refreshLayout runs after the newly visible surface has been laid out.
            getView().post(() -> refreshLayout());
            if (playbackSession != null) {
                playbackSession.setVideoPlaying(true);
            }
            applyBackground();
            setAutoPipEnabled(true);
        } else {
            // Switching to artwork ends the video session only when the controller reports no
            // active video.
            if (!getPlaybackController().isVideoActive()) {
                releaseSession();
            }
            coverArt.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.GONE);

            // Setting artUri here keeps the next updateChapterAndArt from loading the same artwork
            // a second time.
            artUri = description.getIconUri();
            loadArtwork(artUri);
        }

        // The blurred background loads in both branches, from the metadata icon.
        loadCoverArt(description.getIconUri());

        // The original title from the extra is preferred, and description.getTitle() is used when it is
        // missing or empty.
        CharSequence title = md.getString("pg_metadata_original_title");
        if (TextUtils.isEmpty(title)) {
            title = description.getTitle();
        }
        final CharSequence subtitle = description.getSubtitle();
        episodeTitle.setText(title);
        podcastTitle.setText(subtitle);
        viewModel.setFeedItemId(description.getMediaId());

        final String playingCollectionId = md.getString("metadata_collection_id");
        // The podcast id is only updated when it changes, which avoids restarting podcast loads
        // for each new episode of the same podcast.
        if (!Objects.equals(playingCollectionId, viewModel.getPodcastId())) {
            viewModel.setPodcastId(playingCollectionId);
        }
        invalidateMenu();
        // The feed item load is tied to a cancelable from the base class; its result reaches the
        // observers set up in onCreateView.
        viewModel.loadFeedItem(newCancelable());
        updateProgress();

        DebugLogger.debug(TAG, "NowPlayingFragment loading content for: " + description.getTitle());
    }

    /**
     * Latest metadata; null until the first update, and checked by onResume's close timer.
     */
    public MediaMetadataCompat metadata;

    /**
     * Compares by reference, so only a new metadata object triggers work; it also cancels the
     * pending close check.
     */
    public final void handleMetadataChange(final MediaMetadataCompat metadata) {
        if (this.metadata != metadata) {
            this.metadata = metadata;
            mainHandler.removeCallbacksAndMessages(null);
            applyMetadata(metadata);
        }
    }

    public SimpleColorFilter getColorScheme() {
        return colorScheme;
    }

    public int getAccentColor() {
        return accentColor;
    }

    /**
     * After artwork loads the dark background is applied first, then the palette may recolor it;
     * the 5000 ms chapter-image delay starts here too.
     */
    @Override
    public void onArtworkLoaded() {
        super.onArtworkLoaded();
        applyBackground();
        scheduleSubtitleDelay();
    }

    /**
     * Skipped for video, which keeps the plain dark background. The muted color, dimmed by 0.85,
     * becomes the background.
     */
    @Override
    public void onPaletteGenerated(Palette palette) {
        final Context context = getContext();
        if (context == null || hasPosition()) {
            return;
        }

        final int backgroundColor = palette.getMutedColor(ContextCompat.getColor(context, android.R.color.background_dark));
        accentColor = palette.getVibrantColor(Color.YELLOW);
        colorScheme = new SimpleColorFilter(accentColor);
        final int contentViewBackgroundColor = PodcastHelper.dimColor(backgroundColor, /* dimming */ 0.85f);
        albumArtBackground.setBackgroundColor(contentViewBackgroundColor);
        final double lightness = Color.luminance(contentViewBackgroundColor);
        final boolean darkMode = AndroidUtils.isDarkMode(context);
        // With dark mode and luminance 0.3, or light mode and luminance 0.4, the seek bar and
        // played text take the background color; otherwise the defaults return.
        if ((darkMode && lightness > 0.2) || (!darkMode && lightness < 0.55)) {
            if (seekBar.getProgressDrawable() instanceof LayerDrawable) {
                final LayerDrawable l = (LayerDrawable) seekBar.getProgressDrawable();
                Drawable mProgressDrawable = l.findDrawableByLayerId(android.R.id.progress);
                // API 29 and later use BlendModeColorFilter; older releases use the PorterDuff
                // overload with the same SRC_IN mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mProgressDrawable.setColorFilter(new BlendModeColorFilter(contentViewBackgroundColor, BlendMode.SRC_IN));
                    seekBar.getThumb().setColorFilter(new BlendModeColorFilter(contentViewBackgroundColor, BlendMode.SRC_IN));
                } else {
                    mProgressDrawable.setColorFilter(contentViewBackgroundColor, PorterDuff.Mode.SRC_IN);
                    seekBar.getThumb().setColorFilter(contentViewBackgroundColor, PorterDuff.Mode.SRC_IN);
                }
            }
            playedText.setTextColor(contentViewBackgroundColor);
        } else {
            resetProgressColors();
        }
        scheduleSubtitleDelay();
    }

    @Override
    public void onMetadataUpdated(MediaMetadataCompat metadata) {
        super.onMetadataUpdated(metadata);
        handleMetadataChange(metadata);
    }

    /**
     * During a drag on a 600000 ms item with the thumb at 40, this returns 240000, so chapter and
     * sharing logic follow the thumb.
     */
    @Override
    public long getCurrentPosition() {
        if (seeking) {
            // While the user drags the seek bar, report the position under the thumb.
            return Math.round(getMediaDuration() * (seekBar.getProgress() / 100.0));
        }
        return super.getCurrentPosition();
    }

    /**
     * Requires a duration above 1 ms that exceeds the state's position; getPlaybackState() must be
     * non-null, which updateUi checks before calling this.
     */
    public final boolean canSeekForward() {
        final long cp = getMediaDuration();
        return (cp > 1) && (cp > getPlaybackState().getPosition());
    }

    /**
     * Only Episode items can be shared, and ShareHelper must accept the podcast.
     */
    public final boolean canShareEpisode() {
        return (viewModel.getFeedItem() instanceof Episode)
                && ShareHelper.canShare(getContext(), viewModel.getPodcast());
    }

    /**
     * The picker receives this fragment as its listener, which implements the playlist callbacks.
     */
    public final void openPlaylistDialog() {
        PodcastHelper.showPlaylistPicker(getContext(), this, false, false);
    }

    /**
     * Acts only when no video is active: the screen-on helper stops tracking video, and then the
     * activity finishes in picture-in-picture or auto-enter is turned off.
     */
    public final void releaseSession() {
        if (!hasPosition() && !getPlaybackController().isVideoActive()) {
            if (playbackSession != null) {
                playbackSession.setVideoPlaying(false);
            }
            if (isInPipMode()) {
                requireActivity().finish();
            } else {
                setAutoPipEnabled(false);
            }
        }
    }

    /**
     * All seek controls and the sleep button are disabled, but skip-ahead stays enabled while
     * another episode is queued.
     */
    public final void disableControls() {
        seekBar.setEnabled(false);
        fastForwardButton.setEnabled(false);
        rewindButton.setEnabled(false);
        sleepButton.setEnabled(false);
        skipAheadButton.setEnabled(hasNextEpisode);
    }

    /**
     * Redraws controls for the current playback state; it needs a state and an attached fragment,
     * and it syncs the transcript and speed display first.
     */
    @Override
    public void updateUi() {
        if (getPlaybackState() == null) {
            return;
        }

        if (!isAdded()) {
            return;
        }

        if (transcriptLoader != null) {
            transcriptLoader.syncPosition();
        }
        if (speedController != null) {
            speedController.setSpeed(getPlaybackState().getPlaybackSpeed());
        }

        final int stateInt = getPlaybackState().getState();
        switch (stateInt) {
            case PlaybackStateCompat.STATE_STOPPED:
                // A stop while the engine is IDLE means nothing else will play, so the screen
                // closes; otherwise the play button and progress are shown with controls disabled.
                if (PlaylistEngine.getInstance(getContext()).getState() == PlaylistEngine.PlaybackState.IDLE) {
                    finish();
                } else {
                    playPauseButton.setImageResource(R.drawable.btn_play);
                    playPauseButton.setContentDescription(getString(R.string.play));
                    updateProgress();
                    disableControls();
                }
                break;

            // No state yet: labels are cleared and the loading text shown.
            case PlaybackStateCompat.STATE_NONE:
                playPauseButton.setImageResource(R.drawable.btn_play);
                playPauseButton.setContentDescription(getString(R.string.play));
                updateTimeLabels(-1, R.string.loading);
                disableControls();
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                playPauseButton.setImageResource(R.drawable.btn_play);
                playPauseButton.setContentDescription(getString(R.string.play));
                updateProgress();
                updateSeekControls();
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                playPauseButton.setImageResource(R.drawable.btn_pause);
                playPauseButton.setContentDescription(getString(R.string.pause));
                updateProgress();
                updateSeekControls();
                break;

            case PlaybackStateCompat.STATE_ERROR:
                finish();
                break;

            // Connecting shows its own text, and every other state shows buffering, with a stop
            // button. Only states missing from AudioRepository.transitionStates are logged as
            // unexpected.
            default:
                // Any other state is shown as connecting or buffering.
                if (!AudioRepository.transitionStates.contains(stateInt)) {
                    DebugLogger.warn(TAG, "Unexpected playback state: " + stateInt);
                }
                updateTimeLabels(-1, stateInt == PlaybackStateCompat.STATE_CONNECTING ?
                        R.string.connecting : R.string.buffering);
                playPauseButton.setImageResource(R.drawable.btn_stop);
                playPauseButton.setContentDescription(getString(R.string.stop));
                disableControls();
                break;
        }

        // Only STATE_PLAYING is passed on as live.
        viewModel.setWasLive(stateInt == PlaybackStateCompat.STATE_PLAYING);
        playing = stateInt == PlaybackStateCompat.STATE_STOPPED || stateInt == PlaybackStateCompat.STATE_ERROR;
        // The sleep icon is updated only while the button is visible.
        if (sleepButton.getVisibility() == View.VISIBLE) {
            updateSleepIcon();
        }
    }

    public final void updateSleepIcon() {
        final boolean sleepTimerSet = viewModel.isSessionActive();
        if (sleepTimerSet != this.sleepTimerSet) {
            this.sleepTimerSet = sleepTimerSet;
            sleepButton.setImageResource(sleepTimerSet ? R.drawable.btn_sleeptimer_set : R.drawable.btn_sleeptimer);
            sleepButton.setContentDescription(getString(sleepTimerSet ? R.string.adjust_sleep_timer : R.string.set_sleep_timer));
        }
    }

    /**
     * Sleep stays enabled in both PAUSED and PLAYING, while seeking depends on canSeekForward.
     */
    public final void updateSeekControls() {
        boolean enabled = canSeekForward();
        seekBar.setEnabled(enabled);
        fastForwardButton.setEnabled(enabled);
        rewindButton.setEnabled(enabled);
        sleepButton.setEnabled(true);
        skipAheadButton.setEnabled(enabled || hasNextEpisode);
    }

    /**
     * A 150000 ms position in a 600000 ms item gives progress 25; an unknown duration (0) or a
     * position past the end shows 50. The bar is set only when the value changes.
     */
    public final void updateProgress() {
        if (seeking) { // Skip update while seeking
            return;
        }
        final long pos = getCurrentPosition();
        final long dur = getMediaDuration();
        int progress = 50;  // Default when the position is unknown or past the duration
        if ((pos <= dur) && (dur != 0)) {
            progress = (int) (((float) pos / (float) dur) * 100f);
        }
        if (progress != seekBar.getProgress()) {
            seekBar.setProgress(progress);
        }
        updateTimeLabels(pos, 0);
        updateChapterAndArt();
    }

    /**
     * pos of -1 clears both times and shows the state text. With a 600000 ms duration and pos
     * 150000 it shows "02:30" played and "-07:30" remaining; under 1000 ms left, the remaining
     * label is blank.
     */
    public final void updateTimeLabels(long pos, int stateResource) {
        if (pos == -1) {
            remainingText.setText("");
            playedText.setText("");
            stateText.setText(stateResource);
        } else {
            if (stateResource != 0) {
                stateText.setText(getString(stateResource));
            } else {
                stateText.setText("");
            }

            final String played = DateUtils.formatElapsedTime(pos / 1000L);
            playedText.setText(played);

            if (getMediaDuration() - pos >= 1000) {
                final String remaining = "-" +
                        DateUtils.formatElapsedTime((getMediaDuration() - pos) / 1000L);
                remainingText.setText(remaining);
            } else {
                remainingText.setText("");
            }
        }
    }

    /**
     * Does nothing once the delay has passed; otherwise each call posts another 5000 ms runnable,
     * so both onArtworkLoaded and onPaletteGenerated may queue one.
     */
    public final void scheduleSubtitleDelay() {
        if (transcriptDelayDone) {
            return;
        }
        hideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                transcriptDelayDone = true;
            }
        }, 5000);
    }

}
