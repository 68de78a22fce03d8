/*
 * Compact player bar that shows the current episode title, podcast name, artwork, a progress bar
 * and a play/pause button, and decides when the bar appears. updateUi maps the playback state to
 * the button icon, visibility and progress. bindMetadata fills in the text and artwork when
 * metadata changes, and the artwork and palette callbacks recolour the background. Visibility
 * changes go through setMiniPlayerVisible, which also asks a MiniPlayerBaseActivity host to
 * reposition. The static suppressShow and autoShow flags are shared by every instance, and a local
 * broadcast receiver, registered only while the fragment is resumed, hides the bar once playback
 * has stopped or failed and is idle.
 */
package com.dranerex.podcastguru.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.base.MiniPlayerBaseActivity;
import com.dranerex.podcastguru.fragment.base.BaseAudioFragment;

import unnamed.PlaylistEngine;
import unnamed.PodcastHelper;
import unnamed.DebugLogger;
import unnamed.AudioRepository;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

public class MiniPlayerFragment extends BaseAudioFragment {

    private View rootView;
    private TextView podcastNameView;
    private TextView episodeNameView;
    private ProgressBar progressBar;
    private ImageButton playPauseButton;
    private ImageView coverArtView;
    /**
     * Set at the end of each updateUi from the latest state, and read by the broadcast receiver.
     */
    private boolean stoppedOrError = false;
    /**
     * The last visibility applied, so setMiniPlayerVisible skips repeated calls that pass the same
     * value.
     */
    private boolean visible = false;

    public MiniPlayerFragment() {
        // Required empty public constructor
    }

    /**
     * Static, so suppression set from anywhere applies to every mini player instance.
     */
    private static boolean suppressShow;
    private static boolean autoShow = true;

    /**
     * Suppressing also turns auto-show off, and un-suppressing turns it back on. updateUi
     * re-enables auto-show whenever playback reaches an idle or transition state, and the next
     * playing state then clears suppression and shows the bar.
     */
    public static void setSuppressShow(boolean suppress) {
        suppressShow = suppress;
        autoShow = !suppress;
    }

    private final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver only hides the bar; showing it is left to updateUi.
            if (stoppedOrError && shouldBeIdle()) {
                setMiniPlayerVisible(false);
            }
        }
    };

    private void bindMetadata(MediaMetadataCompat mediaMetadata) {
        if (mediaMetadata == null) {
            return;
        }

        MediaDescriptionCompat mediaDescription = mediaMetadata.getDescription();

        episodeNameView.setText(mediaDescription.getTitle());
        podcastNameView.setText(mediaDescription.getSubtitle());

        // With no artwork URI, the background is reset to the default colour, so a palette colour
        // set for an earlier episode does not remain.
        if (mediaDescription.getIconUri() == null) {
            rootView.setBackgroundColor(getBackgroundColor(episodeNameView.getContext()));
        }

        loadArtwork(mediaDescription.getIconUri());
    }

    private void updateProgress() {
        // Progress is skipped while the bar is not on screen.
        if (rootView.isShown()) {
            long position = getPlaybackState().getPosition();
            if (getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                // While playing, the stored position is only as fresh as its last update, so the
                // elapsed time multiplied by the speed is added, e.g. 60,000 ms stored plus 2,000
                // ms elapsed at speed 1.5 gives 63,000 ms.
                position += (long)((SystemClock.elapsedRealtime() -
                        getPlaybackState().getLastPositionUpdateTime()) * getPlaybackState().getPlaybackSpeed());
            }

            long duration = getMediaDuration();

            int positionPercentage;
            if (position > duration || duration == 0) {
                positionPercentage = 50;  // dummy value in case of problems.
            } else {
                // For example, 30,000 ms into a 120,000 ms episode gives 25.
                positionPercentage = (int)(((float)position / (float)duration) * 100f);
            }

            // The bar is written only when the whole percentage changes.
            if (positionPercentage != progressBar.getProgress()) {
                progressBar.setProgress(positionPercentage);
            }
        }
    }

    @Override
    public int getArtworkSize() {
        return 58;
    }

    @Override
    public ImageView getArtworkView() {
        return coverArtView;
    }

    @Override
    public void onArtworkLoaded() {
        super.onArtworkLoaded();
        if (getContext() == null) {
            return;
        }
        int backgroundColor = getBackgroundColor(getContext());
        rootView.setBackgroundColor(backgroundColor);
    }

    @Override
    public void onPaletteGenerated(Palette palette) {
        if (getContext() == null) {
            return;
        }
        int backgroundColor = getBackgroundColor(getContext());
        // Uses the palette's muted colour, falling back to the default colour when the palette has
        // none; an alpha of 230 out of 255 leaves the background slightly translucent.
        rootView.setBackgroundColor(palette.getMutedColor(backgroundColor));
        rootView.getBackground().setAlpha(230);
    }

    @Override
    public void onMetadataUpdated(MediaMetadataCompat metadata) {
        bindMetadata(metadata);
    }

    @Override
    public void updateUi() {
        final PlaybackStateCompat playbackState = getPlaybackState();
        // With no playback state or a detached fragment, the bar is hidden and the rest is
        // skipped, since requireContext below would throw when detached.
        if (playbackState == null || !isAdded()) {
            setMiniPlayerVisible(false);
            return;
        }
        // The bar stays hidden while playback is being cast.
        if (isRemotePlaying()) {
            setMiniPlayerVisible(false);
            return;
        }
        // Stay hidden while showing is suppressed.
        if (suppressShow) {
            setMiniPlayerVisible(false);
        }
        // Processing continues after suppression, so the button still reflects the current state.
        int state = getPlaybackState().getState();

        if (state == PlaybackStateCompat.STATE_PLAYING) {
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_pause));
            playPauseButton.setContentDescription(getString(R.string.pause));
            // With auto-show on, suppression is cleared first so that setMiniPlayerVisible lets
            // the show through.
            if (autoShow) {
                suppressShow = false;
                setMiniPlayerVisible(true);
            }
            updateProgress();
        } else if (AudioRepository.idleStates.contains(state)) {
            // Idle and transition states re-enable auto-show for the next time playback starts.
            autoShow = true;
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_play));
            playPauseButton.setContentDescription(getString(R.string.play));
            // Paused keeps the bar visible with its progress; any other idle state shows the bar
            // only when shouldBeIdle reports that playback is not finished.
            if (state == PlaybackStateCompat.STATE_PAUSED) {
                setMiniPlayerVisible(true);
                updateProgress();
            } else {
                setMiniPlayerVisible(!shouldBeIdle());
            }
        } else if (AudioRepository.transitionStates.contains(state)) {
            autoShow = true;
            // During transitions the button offers stop instead of play or pause.
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_stop));
            playPauseButton.setContentDescription(getString(R.string.stop));
            setMiniPlayerVisible(true);
        }
        stoppedOrError = (state == PlaybackStateCompat.STATE_STOPPED || state == PlaybackStateCompat.STATE_ERROR);
    }

    private int getBackgroundColor(Context context) {
        return ContextCompat.getColor(context, R.color.greyish_brown);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mini_player, container, false);

        coverArtView = rootView.findViewById(R.id.cover_art);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping opens Now Playing only while the fragment is visible and attached to an
                // activity.
                if (isVisible() && getActivity() != null) {
                    DebugLogger.debug("PodcastGuru", "MiniPlayerFragment launching Now Playing");
                    PodcastHelper.openNowPlaying(getActivity());
                }
            }
        });

        rootView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Gives the click action a spoken label for accessibility services.
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(
                        AccessibilityNodeInfo.ACTION_CLICK,
                        getString(R.string.open_player_screen)));
            }
        });

        playPauseButton = rootView.findViewById(R.id.button_play_pause);
        playPauseButton.setOnClickListener(view -> togglePlayback());
        playPauseButton.setContentDescription(getString(R.string.play));

        podcastNameView = rootView.findViewById(R.id.podcast_name);
        episodeNameView = rootView.findViewById(R.id.episode_name);
        progressBar = rootView.findViewById(R.id.progress_playback);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered here to match the registration in onResume, so state broadcasts are handled
        // only while the fragment is resumed.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(playbackReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(playbackReceiver, new IntentFilter("pe_state_change"));
    }

    public boolean isRemotePlaying() {
        return AudioRepository.getInstance(getContext()).isCasting();
    }

    private boolean isNearEnd() {
        long currentPosition = getCurrentPosition();
        long mediaDuration = getMediaDuration();
        // Counts as near the end within the last 15 seconds, e.g. 586,000 ms into a 600,000 ms
        // episode is past 585,000; a zero position or duration never counts.
        return currentPosition != 0 && mediaDuration != 0 &&
                currentPosition >= mediaDuration - 15_000;
    }

    public void setMiniPlayerVisible(boolean visible) {
        if (this.visible != visible) {
            // Hiding always goes through, but showing is refused while suppressShow is set;
            // visible then stays unchanged, so a later call can show the bar.
            if (!visible || !suppressShow) {
                this.visible = visible;
                rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
                progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);

                FragmentActivity activity = getActivity();
                // Only a MiniPlayerBaseActivity host is told to reposition for the new bar
                // visibility.
                if (activity instanceof MiniPlayerBaseActivity) {
                    MiniPlayerBaseActivity miniPlayerBaseActivity = (MiniPlayerBaseActivity)activity;
                    miniPlayerBaseActivity.updateMiniPlayerPosition();
                }
            }
        }
    }

    /**
     * Used by updateUi and the broadcast receiver to decide whether a stopped or idle player
     * should hide the bar.
     */
    public boolean shouldBeIdle() {
        // Idle if the player reports so, or if playback is near the end while the engine is idle.
        return getPlaybackController().isStopped() || (isNearEnd() && PlaylistEngine.getInstance(getContext()).getState() == PlaylistEngine.PlaybackState.IDLE);
    }
}
