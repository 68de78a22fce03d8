/*
 * Drives a full-screen video player screen: it sizes a SurfaceView from the media metadata, hands
 * its surface to SurfaceManager, and shows a fading overlay of transport controls, a seek bar,
 * elapsed and remaining time, and optional subtitles. Metadata updates set the media id, which
 * loads the Episode and then, if subtitles are enabled and a transcript URL exists, a
 * TranscriptLoader that writes the visible lines into a text view. Playback-state updates arrive
 * through updateUi, which swaps the play button icon, refreshes progress and enables or disables
 * the transport controls. A Handler-posted runnable hides the controls after a delay, and each
 * interaction reposts it.
 */
package com.dranerex.podcastguru.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.view.ViewCompat;
import androidx.palette.graphics.Palette;

import com.dranerex.kitchensink.audio.SurfaceManager;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.transcript.TranscriptLoader;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import unnamed.AppComponents;
import unnamed.AudioRepository;
import unnamed.DebugLogger;
import unnamed.FragmentCallback;
import unnamed.LoadError;
import unnamed.PlaylistEngine;
import unnamed.TranscriptLine;
import unnamed.TranscriptRepository;
import unnamed.PropertyAnimations;

/**
 * Full screen video fragment that plays a video and optionally shows transcripts.
 */
public class FullScreenVideoFragment extends BaseVideoFragment {

    private static final String TAG = "PodcastGuru";

    /**
     * Length of the normal fade-out of the controls, in milliseconds.
     */
    private static final int FADE_MILLIS = 2000;
    /**
     * Fade length used when the user taps the video to dismiss the controls.
     */
    private static final int QUICK_FADE_MILLIS = 200;
    /**
     * How long the controls stay up after the last interaction before they start to fade.
     */
    private static final int HIDE_CONTROLS_MILLIS = 1500;

    /**
     * Runs on the thread that creates the fragment; it only carries the delayed hide-controls
     * runnable.
     */
    public final Handler mHandler = new Handler();
    /**
     * A single shared instance, so removeCallbacks can cancel any pending hide before a new one is
     * posted.
     */
    public final Runnable mHideControlsRunnable = () -> {
        hideControls();
    };

    /**
     * Starts from the global setting in onCreateView and then tracks the playback speed reported
     * in each playback state.
     */
    public float mPlaybackSpeed = 1;

    public View mControlPanel;
    public View mLowerControlPanel;
    public TextView mEpisodeTitle;
    public TextView mPlayedTimeText;
    public TextView mRemainingTimeText;
    public TextView mStatusText;
    public SurfaceView mSurfaceView;
    public View mDimmerView;
    public ImageView mPlayPauseButton;
    public ImageView mExitButton;
    public AppCompatSeekBar mSeekBarProgress;

    /**
     * One animator per faded view; all are kept so cancelAnimations can stop them before a fade or
     * a show starts.
     */
    public ObjectAnimator mControlPanelAnimator;
    public ObjectAnimator mTitleAnimator;
    public ObjectAnimator mLowerPanelAnimator;
    public ObjectAnimator mExitAnimator;
    public ObjectAnimator mSubtitlesAnimator;
    public ObjectAnimator mDimmerAnimator;
    public ImageButton mSubtitlesButton;
    public ImageView mRewindButton;
    public ImageView mFastForwardButton;

    // Set for a quick fade when the user taps the video to hide the controls.
    public boolean mQuickFade = false;

    public TextView mCurrentTranscript;
    public Episode mEpisode;
    public String mMediaId;
    public List<TranscriptLine> mTranscripts;
    /**
     * True while the user drags the seek bar; it blocks progress updates and postpones hiding the
     * controls.
     */
    public boolean mSeeking = false;
    public TranscriptLoader mTranscriptController;

    /**
     * A transcript counts as available only when the episode has loaded and its transcript URL is
     * non-empty.
     */
    public final boolean hasTranscript() {
        return (mEpisode != null && !TextUtils.isEmpty(mEpisode.getTranscriptUrl()));
    }

    /**
     * Cancels and drops any running loader, so a later loadTranscripts builds a fresh one instead
     * of reusing it.
     */
    private void hideTranscript() {
        if (mTranscriptController != null) {
            mTranscriptController.cancel();
            mTranscriptController = null;
        }
        mCurrentTranscript.setVisibility(View.GONE);
    }

    private void applyMediaMetadata(MediaMetadataCompat metadata) {
        if (metadata == null) {
            DebugLogger.error(TAG, "FullScreenVideoFragment: Metadata is null!");
            return;
        }

        // The media id is set before loadEpisode, which compares it with the current episode to
        // decide whether to reload.
        mMediaId = metadata.getDescription().getMediaId();
        loadEpisode();

        CharSequence title = metadata.getDescription().getTitle();

        // The video width and height extras are stored through setPosition and setDuration, and
        // hasPosition then decides whether there is a video to show.
        long width = metadata.getLong("extra_video_width");
        setPosition(width);
        setDuration(metadata.getLong("extra_video_height"));

        if (hasPosition()) {
            mSurfaceView.setVisibility(View.VISIBLE);

            // Posted so it runs after layout.
            getView().post(() -> {
                fitToAspectRatio(getPosition(), getDuration());
            });
            // The screen is kept on only outside picture-in-picture.
            if (!isInPipMode()) {
                requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            mEpisodeTitle.setText(title);
        } else {
            // With no video dimensions the screen may close, but finishIfIdle waits while playback
            // is still buffering.
            finishIfIdle();
        }
    }

    public final void finishIfIdle() {
        // Only finish when there is no video and nothing is buffering.
        if (!hasPosition() && !getPlaybackController().isBuffering()) {
            // Keep-screen-on is cleared before finishing, so the flag does not stay on the window.
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            requireActivity().finish();
        }
    }

    @Override
    public ImageView getArtworkView() {
        return null;
    }

    /**
     * A time of -1 means no position is known: both time fields are blanked and status must be a
     * string resource. Otherwise a status of 0 clears the status text. Example: position 65000 ms
     * and duration 185000 ms give "1:05" played and "-2:00" remaining.
     */
    private void updateTimeDisplay(long time, int status) {
        if (time == -1) {
            mRemainingTimeText.setText("");
            mPlayedTimeText.setText("");
            mStatusText.setText(status);
        } else {
            mStatusText.setText((status != 0) ? getString(status) : "");
            long position = time;
            long duration = getMediaDuration();
            String played = DateUtils.formatElapsedTime(position / 1000);
            String remaining = "-" + DateUtils.formatElapsedTime((duration - position) / 1000);
            mPlayedTimeText.setText(played);
            mRemainingTimeText.setText(remaining);
        }
    }

    /**
     * Skipped while dragging, so the position reported by playback does not move the thumb under
     * the user's finger.
     */
    private void updateProgress() {
        if (mSeeking) {
            return;
        }

        long position = getCurrentPosition();
        // The seek bar runs from 0 to 100: position 30000 ms of 120000 ms gives 25.
        int newPos = (int) (((float) position / (float) getMediaDuration()) * 100.0f);
        // The bar is only updated when the integer percent changes.
        if (newPos != mSeekBarProgress.getProgress()) {
            mSeekBarProgress.setProgress(newPos);
        }
        updateTimeDisplay(position, 0);
    }

    /**
     * On Android, cancelling an ObjectAnimator also calls onAnimationEnd, so each cancelled fade
     * still sets its view to GONE.
     */
    public final void cancelAnimations() {
        if (mControlPanelAnimator != null) {
            mControlPanelAnimator.cancel();
        }
        if (mExitAnimator != null) {
            mExitAnimator.cancel();
        }
        if (mTitleAnimator != null) {
            mTitleAnimator.cancel();
        }
        if (mLowerPanelAnimator != null) {
            mLowerPanelAnimator.cancel();
        }
        if (mDimmerAnimator != null) {
            mDimmerAnimator.cancel();
        }
        if (mSubtitlesAnimator != null) {
            mSubtitlesAnimator.cancel();
        }
    }

    public final void hideControls() {
        // The fade is postponed while the user drags the seek bar, and is retried after another
        // delay.
        if (mSeeking) {
            scheduleHideControls();
        } else {
            cancelAnimations();
            mControlPanelAnimator = fadeOut(mControlPanel);
            mTitleAnimator = fadeOut(mEpisodeTitle);
            mLowerPanelAnimator = fadeOut(mLowerControlPanel);
            mExitAnimator = fadeOut(mExitButton);
            // The subtitles button fades only when a transcript exists; without one,
            // updateSubtitlesButton keeps it GONE.
            if (hasTranscript()) {
                mSubtitlesAnimator = fadeOut(mSubtitlesButton);
            }
            mDimmerAnimator = fadeOut(mDimmerView);
            // Disabling the transport controls keeps invisible buttons from reacting to touches.
            disableTransportButtons();
        }
    }

    public final ObjectAnimator fadeOut(View view) {
        // Fades from the view's current alpha, so a fade that starts halfway through does not jump
        // to full opacity first.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 0.0f);
        animator.setDuration(mQuickFade ? QUICK_FADE_MILLIS : FADE_MILLIS);
        animator.addListener(new PropertyAnimations.AnimatorAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Setting the view GONE when the fade ends also removes it from touch handling and
                // layout; showControls must make it VISIBLE again.
                view.setVisibility(View.GONE);
            }
        });
        animator.start();
        return animator;
    }

    /**
     * Used on entering picture-in-picture: alpha drops at once with no fade, and visibility is
     * left as it is.
     */
    public final void hideControlsImmediately() {
        cancelAnimations();
        mControlPanel.setAlpha(0);
        mLowerControlPanel.setAlpha(0);
        mEpisodeTitle.setAlpha(0);
        mExitButton.setAlpha(0);
        mSubtitlesButton.setAlpha(0);
        disableTransportButtons();
        mDimmerView.setAlpha(0);
    }

    public final void showControls() {
        // Cancelling first fires onAnimationEnd on any running fade, which sets its view GONE, so
        // visibility is set back to VISIBLE below after this call.
        cancelAnimations();

        mControlPanel.setAlpha(1);
        mLowerControlPanel.setAlpha(1);
        mEpisodeTitle.setAlpha(1);
        mExitButton.setAlpha(1);
        mSubtitlesButton.setAlpha(1);
        mControlPanel.setVisibility(View.VISIBLE);
        mLowerControlPanel.setVisibility(View.VISIBLE);
        mEpisodeTitle.setVisibility(View.VISIBLE);
        mExitButton.setVisibility(View.VISIBLE);

        // Without a transcript the subtitles button gets full alpha but stays hidden.
        if (hasTranscript()) {
            mSubtitlesButton.setVisibility(View.VISIBLE);
        }

        enableTransportButtons();
        mPlayPauseButton.setEnabled(true);
        // The dimmer shows at half opacity behind the controls, not fully opaque.
        mDimmerView.setAlpha(0.5f);
        mDimmerView.setVisibility(View.VISIBLE);

        // Every show starts a new hide countdown, so the controls fade out again after
        // HIDE_CONTROLS_MILLIS.
        scheduleHideControls();
    }

    public final void scheduleHideControls() {
        // Removing the pending runnable first keeps exactly one hide queued, so each interaction
        // restarts the countdown instead of adding another.
        mHandler.removeCallbacks(mHideControlsRunnable);
        mHandler.postDelayed(mHideControlsRunnable, HIDE_CONTROLS_MILLIS);
    }

    private void disableTransportButtons() {
        mSeekBarProgress.setEnabled(false);
        mFastForwardButton.setEnabled(false);
        mRewindButton.setEnabled(false);
    }

    private void enableTransportButtons() {
        mSeekBarProgress.setEnabled(true);
        mFastForwardButton.setEnabled(true);
        mRewindButton.setEnabled(true);
    }

    /**
     * Returns the cached lines synchronously when they exist; otherwise it loads from the
     * repository and caches the result. The media id is captured so a response that arrives after
     * the media changed is dropped and never reaches the callback or the cache.
     */
    public void fetchTranscripts(Consumer<List<TranscriptLine>> result, Consumer<LoadError> errorHandler) {
        if (mTranscripts != null) {
            result.accept(mTranscripts);
            return;
        }
        String eid = mMediaId;
        // Requires mEpisode to be non-null; callers reach this only through loadTranscripts, which
        // checks hasTranscript first.
        TranscriptRepository.getInstance(getContext()).loadTranscript(mEpisode.getTranscriptUrl(), mEpisode.getTranscriptType(),
                transcriptResult -> {
                    // Make sure still needed
                    if (!eid.equals(mMediaId)) {
                        return;
                    }

                    List<TranscriptLine> eventsList = transcriptResult.getLines();
                    mTranscripts = eventsList;
                    result.accept(eventsList);
                }, errorHandler);
    }

    public final void loadEpisode() {
        // Nothing is loaded again when the current episode already matches the media id, such as
        // on a metadata update that only changes dimensions.
        if (mEpisode != null && mEpisode.getEpisodeId().equals(mMediaId)) {
            return;
        }
        // The request is tied to newCancelable, and a failed result hides any transcript from the
        // previous episode.
        AppComponents.getInstance().getEpisodeRepository(requireContext()).loadEpisode(mMediaId, newCancelable(), result -> {
            if (!result.isSuccess()) {
                hideTranscript();
                return;
            }
            mEpisode = result.getData();

            // Transcripts load only when the user setting is on and the episode has a transcript
            // URL; the subtitles button visibility is refreshed either way.
            if (getUserSettings().isSubtitlesEnabled() && hasTranscript()) {
                loadTranscripts();
            } else {
                hideTranscript();
            }
            updateSubtitlesButton();
        });
    }

    public final void loadTranscripts() {
        if (!hasTranscript()) {
            return;
        }

        // A running loader for the same episode and transcript URL is kept as it is; one for
        // anything else is cancelled before a new loader replaces it.
        if (mTranscriptController != null) {
            Episode currentEpisode = mTranscriptController.getEpisode();
            if (currentEpisode.getEpisodeId().equals(mEpisode.getEpisodeId()) &&
                    currentEpisode.getTranscriptUrl().equals(mEpisode.getTranscriptUrl())) {
                return;
            }
            mTranscriptController.cancel();
        }
        TranscriptLoader.Listener listener = new TranscriptLoader.Listener() {
            @Override
            public void onLinesChanged(List<TranscriptLine> lines, Set<Integer> visibleLineIndexes) {
                // Visible line indexes are sorted into transcript order, each line's words are
                // flattened into one stream, and all are joined with newlines. An empty result
                // hides the view.
                String text = visibleLineIndexes.stream().sorted()
                        .map(i -> lines.get(i).getWords())
                        .flatMap(Collection::stream).collect(Collectors.joining("\n"));
                getCurrentTranscriptView().setText(text);
                getCurrentTranscriptView().setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
            }
        };
        // Created before the fetch, so the callback can check that this loader was not dropped in
        // the meantime by hideTranscript.
        mTranscriptController = new TranscriptLoader(this, mEpisode, null, listener);
        mTranscriptController.setFetchAll(false);
        mTranscriptController.setWatching(true);
        // Wrapped in FragmentCallback with this fragment, and the loader is null-checked, because
        // subtitles may have been turned off before the lines arrive.
        fetchTranscripts(new FragmentCallback<>(this, lines -> {
            if (mTranscriptController != null) {
                mTranscriptController.setTranscripts(mEpisode, lines);
                mTranscriptController.start();
            }
        }), error -> {
            DebugLogger.debug(TAG, "Error loading transcripts for " + mEpisode.getPodcastId() + "/" + mEpisodeTitle + " error: " + error);
            // On a load error the subtitle view is hidden and the loader is dropped.
            hideTranscript();
        });
    }

    private TextView getCurrentTranscriptView() {
        return mCurrentTranscript;
    }

    @Override
    public void onMetadataUpdated(MediaMetadataCompat metadata) {
        super.onMetadataUpdated(metadata);
        // A new media id clears the episode and cached transcripts, so loadEpisode and
        // fetchTranscripts cannot reuse the previous item's data.
        boolean metaChanged =
                !Objects.equals(metadata.getDescription().getMediaId(), mMediaId);
        if (metaChanged) {
            mEpisode = null;
            mTranscripts = null;
            applyMediaMetadata(metadata);
        } else {
            long width = metadata.getLong("extra_video_width");
            long height = metadata.getLong("extra_video_height");
            // For the same media, metadata is only reapplied when the reported video width or
            // height differs from the stored values.
            if (height != getDuration() || width != getPosition()) {
                applyMediaMetadata(metadata);
            }
        }
    }

    @Override
    public int getArtworkSize() {
        return 0;
    }

    @Override
    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_full_screen_video, container, false);

        mPlaybackSpeed = AppComponents.getInstance().getSettingsStore(requireContext()).getGlobalPlaybackSpeed();

        mEpisodeTitle = rootView.findViewById(R.id.episode_title);
        mCurrentTranscript = rootView.findViewById(R.id.current_transcript);

        mSurfaceView = rootView.findViewById(R.id.surface_view);
        // The surface is passed to SurfaceManager when created and released when destroyed, so
        // video renders only while a valid surface exists.
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                SurfaceManager.getInstance().setSurface(getSurfaceView());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                SurfaceManager.getInstance().releaseSurface(getSurfaceView());
            }
        });

        // Tapping the video shows or hides the controls.
        mSurfaceView.setOnClickListener(v -> toggleControls());

        // Gives accessibility services an exit action on the video surface, since the exit button
        // may be faded out.
        ViewCompat.addAccessibilityAction(mSurfaceView, getString(R.string.exit), (v, loc) -> {
            requireActivity().finish();
            return true;
        });

        mExitButton = rootView.findViewById(R.id.btn_exit_fullscreen);

        mExitButton.setOnClickListener((v) -> requireActivity().finish());

        mControlPanel = rootView.findViewById(R.id.control_panel);
        mLowerControlPanel = rootView.findViewById(R.id.lower_control_panel);

        mPlayPauseButton = rootView.findViewById(R.id.button_pause_play_stop);
        // Each transport button goes through ControlClickListener, so a tap on hidden controls
        // only reveals them.
        mPlayPauseButton.setOnClickListener(new ControlClickListener(this::togglePlayback));

        mRewindButton = rootView.findViewById(R.id.button_rr);
        mRewindButton.setOnClickListener(new ControlClickListener(() -> getPlaybackController().rewind()));
        ((TextView) rootView.findViewById(R.id.button_rr_text)).setText(String.valueOf(
                getUserSettings().getSkipBackStep()));

        mFastForwardButton = rootView.findViewById(R.id.button_ff);
        mFastForwardButton.setOnClickListener(new ControlClickListener(() -> getPlaybackController().fastForward()));
        ((TextView) rootView.findViewById(R.id.button_ff_text)).setText(String.valueOf(
                getUserSettings().getSkipForwardStep()));

        mPlayedTimeText = rootView.findViewById(R.id.playback_status_played);
        mRemainingTimeText = rootView.findViewById(R.id.playback_status_rem);
        mStatusText = rootView.findViewById(R.id.playback_status_state);

        mSubtitlesButton = (ImageButton) rootView.findViewById(R.id.subtitles_btn);
        mSubtitlesButton.setImageResource(getUserSettings().isSubtitlesEnabled() ? R.drawable.ic_subtitles : R.drawable.ic_subtitles_off);
        mSubtitlesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the stored setting, then either reloads transcripts or hides them and
                // swaps the icon to match the new state.
                boolean subtitlesEnabled = getUserSettings().isSubtitlesEnabled();
                getUserSettings().setSubtitlesEnabled(!subtitlesEnabled);
                if (!subtitlesEnabled) {
                    getSubtitlesButton().setImageResource(R.drawable.ic_subtitles);
                    reloadTranscripts();
                } else {
                    getSubtitlesButton().setImageResource(R.drawable.ic_subtitles_off);
                    hideTranscript();
                }
            }
        });
        updateSubtitlesButton();

        mSeekBarProgress = rootView.findViewById(R.id.seekbar);
        mSeekBarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user changes are handled, and only while the fragment is attached.
                if (!isAdded() || getContext() == null || !b) {
                    return;
                }

                rescheduleHideControls();

                // The percent is turned back into milliseconds: progress 40 of a 300000 ms
                // duration gives 120000.
                int progressPercent = seekBar.getProgress();
                float progressFloat = ((float) progressPercent) / 100.0f;
                int position = (int) (progressFloat * getMediaDuration());
                // Updates the time labels at once to show where the thumb is, before playback has
                // moved.
                setPlaybackTime(position, 0);

                // During a drag only the labels follow the thumb, and the seek happens in
                // onStopTrackingTouch. Changes outside a drag seek right away, and the bar is
                // disabled until a new playback state enables it again.
                if (!isSeeking()) {
                    seekBar.setEnabled(false);
                    getPlaybackController().seekTo(position);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setSeeking(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setSeeking(false);

                rescheduleHideControls();

                int progressPercent = seekBar.getProgress();
                float progressFloat = ((float) progressPercent) / 100;
                int position = (int) (progressFloat * getMediaDuration());

                // The bar stays disabled until updateUi re-enables it after a PLAYING or PAUSED
                // state.
                seekBar.setEnabled(false);
                getPlaybackController().seekTo(position);
            }
        });

        mDimmerView = rootView.findViewById(R.id.surface_view_dimmer);
        mDimmerView.setAlpha(0.5f);

        return rootView;
    }

    public final void updateSubtitlesButton() {
        // While the subtitles fade runs, visibility is left alone, because that fade sets the
        // button GONE when it ends.
        if ((mSubtitlesAnimator == null) || (!mSubtitlesAnimator.isRunning())) {
            mSubtitlesButton.setVisibility(hasTranscript() ? View.VISIBLE : View.GONE);
        }
    }

    private void reloadTranscripts() {
        loadTranscripts();
    }

    private boolean isSeeking() {
        return mSeeking;
    }

    private boolean setSeeking(boolean seeking) {
        mSeeking = seeking;
        return seeking;
    }

    private ImageButton getSubtitlesButton() {
        return mSubtitlesButton;
    }

    private void rescheduleHideControls() {
        scheduleHideControls();
    }

    private void setPlaybackTime(long time, int status) {
        updateTimeDisplay(time, status);
    }

    private ObjectAnimator getControlPanelAnimator() {
        return mControlPanelAnimator;
    }

    public final void toggleControls() {
        // Only fully opaque controls count as shown; mid-fade they are shown again instead.
        if (mControlPanel.getAlpha() == 1) {
            mHandler.removeCallbacks(mHideControlsRunnable);
            // The flag is set only around this direct call, so a tap dismisses the controls with
            // the short fade while the timed hide keeps the long one.
            mQuickFade = true;
            mHideControlsRunnable.run();
            mQuickFade = false;
        } else {
            showControls();
        }
    }

    private void revealControls() {
        showControls();
    }

    private View getControlPanel() {
        return mControlPanel;
    }

    /**
     * Wraps a control action so a tap on hidden or fading controls only reveals them, and a tap on
     * visible controls runs the action and restarts the hide countdown.
     */
    public class ControlClickListener implements View.OnClickListener {

        public final Runnable mAction;

        public ControlClickListener(Runnable action) {
            mAction = action;
        }

        @Override
        public void onClick(View v) {
            // If already animating, show the controls instead
            if (getControlPanelAnimator() != null && getControlPanelAnimator().isRunning()) {
                revealControls();
            } else if (getControlPanel().getAlpha() < 0.5f) {
                // Controls are mostly hidden
                revealControls();
            } else {
                // The controls are showing, so perform the action
                rescheduleHideControls();
                if (mAction != null) {
                    mAction.run();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posts a hide with no delay, so controls shown on resume start fading right away.
        mHandler.post(mHideControlsRunnable);

        // A loader may have been dropped while paused, so it is rebuilt here when the episode is
        // already known.
        if (getUserSettings().isSubtitlesEnabled() && (mEpisode != null)) {
            loadTranscripts();
        }
        if (!isInPipMode()) {
            // Prevent the screen turning off while video is playing
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keep-screen-on is cleared whenever the screen is not in the foreground, whatever the
        // playback state.
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void updateUi() {
        // Ignored until a playback state exists and the fragment is attached.
        if (getPlaybackState() == null || !isAdded()) {
            return;
        }
        // The loader is refreshed on each state change so the shown subtitle lines follow the
        // playback position.
        if (mTranscriptController != null) {
            mTranscriptController.refresh();
        }
        mPlaybackSpeed = getPlaybackState().getPlaybackSpeed();
        switch (getPlaybackState().getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
                mPlayPauseButton.setImageResource(R.drawable.btn_pause);
                mPlayPauseButton.setContentDescription(getString(R.string.pause));
                updateProgress();
                enableTransportButtons();
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                mPlayPauseButton.setImageResource(R.drawable.btn_play);
                mPlayPauseButton.setContentDescription(getString(R.string.play));
                updateProgress();
                enableTransportButtons();
                break;
            // Stopped with the playlist idle closes the screen; stopped between items keeps it
            // open with the controls disabled.
            case PlaybackStateCompat.STATE_STOPPED:
                if (PlaylistEngine.getInstance(getContext()).getState() == PlaylistEngine.PlaybackState.IDLE) {
                    // Idle! Close the activity.
                    requireActivity().finish();
                } else {
                    mPlayPauseButton.setImageResource(R.drawable.btn_play);
                    mPlayPauseButton.setContentDescription(getString(R.string.play));
                    updateProgress();
                    disableTransportButtons();
                }
                break;
            case PlaybackStateCompat.STATE_NONE:
                mPlayPauseButton.setImageResource(R.drawable.btn_play);
                mPlayPauseButton.setContentDescription(getString(R.string.play));
                // With no position yet, the time fields are blanked and "loading" is shown
                // instead.
                updateTimeDisplay(-1, R.string.loading);
                disableTransportButtons();
                break;
            case PlaybackStateCompat.STATE_ERROR:
                requireActivity().finish();
                break;
            default:
                // Transition states are expected here and handled quietly; any other state is
                // logged as a warning but handled the same way.
                if (!AudioRepository.transitionStates.contains(getPlaybackState().getState())) {
                    DebugLogger.warn(TAG, "Unexpected playback state: " + getPlaybackState().getState());
                }

                // Connecting shows its own label; all other states here show buffering, and the
                // main button becomes a stop button.
                updateTimeDisplay(-1, getPlaybackState().getState() == PlaybackStateCompat.STATE_CONNECTING  ? R.string.connecting : R.string.buffering);
                mPlayPauseButton.setImageResource(R.drawable.btn_stop);
                mPlayPauseButton.setContentDescription(getString(R.string.stop));
                disableTransportButtons();
                break;
        }
    }

    @Override
    public void onPaletteGenerated(Palette palette) {
    }

    @Override
    public void onPlaybackStopped() {
        super.onPlaybackStopped();
        // The activity closes only if no video remains and nothing is buffering.
        finishIfIdle();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPip) {
        super.onPictureInPictureModeChanged(isInPip);
        if (isInPip) {
            // In picture-in-picture the overlay disappears at once, without a fade.
            hideControlsImmediately();
        }
    }
}
