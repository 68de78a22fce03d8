/*
 * Keeps a mini-player strip and a full player, both swipe-to-dismiss layouts, in step with
 * playback, and tells the current fragment how much bottom space they take. A PlaybackRepository
 * listener is added in onCreate and removed in onDestroy. It drives onPlaybackStateUpdated and
 * updateMiniPlayer, which change visibility and end in updatePlayerLayout. That method sends
 * getBottomInset to the current fragment if it implements BottomInsetListener. The inset comes
 * from the container's visibility, the player-active flag and the last measured mini-player
 * height. Subclasses supply the view ids, and those views must exist when onCreate looks them up
 * after super.onCreate.
 */
package com.dranerex.podcastguru.activity;

import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.base.BaseActivity;
import com.dranerex.podcastguru.fragment.MiniPlayerFragment;
import com.dranerex.podcastguru.repository.PlaybackRepository;
import com.dranerex.podcastguru.ui.SwipeToDismissFrameLayout;

import bj.MiniPlayerHost;
import qj.BottomInsetListener;
import yi.DisplayUtils;

/**
 * @brief Base activity that manages hiding or revealing the mini player
 */
public abstract class MiniPlayerBaseActivity extends BaseActivity implements MiniPlayerHost {

    private View rootView;
    private SwipeToDismissFrameLayout fullPlayerView;
    private SwipeToDismissFrameLayout miniPlayerView;


    /**
     * Holds the last state read from the playback controller. It starts as STATE_NONE, so
     * getAvailableHeight reserves no mini-player space until a state arrives.
     */
    private int playbackState = PlaybackStateCompat.STATE_NONE;
    /**
     * Height from the dimension resource. It is used as the offset while the player is inactive
     * but the container is visible.
     */
    private int miniPlayerHeight;
    /**
     * Last positive height seen by the layout listener; it stays zero until the mini player has
     * been laid out.
     */
    private int miniPlayerMeasuredHeight;

    protected abstract int getMiniPlayerId();
    protected abstract Fragment getCurrentFragment();

    protected abstract int getFullPlayerId();

    protected abstract int getMiniPlayerContainerId();

    /**
     * With an active player this toggles the view itself and skips setVisibility when the view
     * already matches. Otherwise it only tells the attached MiniPlayerFragment, if there is one.
     * Every path ends by refreshing the bottom inset.
     */
    private void updateMiniPlayer(boolean isShow) {
        MiniPlayerFragment miniPlayer = (MiniPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.mini_player);

        if (isPlayerActive()) {
            if (miniPlayerView.getVisibility() == View.VISIBLE && isShow) {
                updatePlayerLayout();
                return;
            }

            if (miniPlayerView.getVisibility() == View.GONE && !isShow) {
                updatePlayerLayout();
                return;
            }

            miniPlayerView.setVisibility(isShow ? View.VISIBLE : View.GONE);

        } else if (miniPlayer != null) {
            miniPlayer.setMiniPlayerShown(isShow);
        }
        updatePlayerLayout();
    }

    /**
     * Use this to check if the player is active or not
     */
    protected boolean isPlayerActive() {
        return PlaybackRepository.getInstance(this).isPlaying();
    }

    private void stopPlayback() {
        getPlaybackController().stopPlayback();
    }

    /**
     * Clears any horizontal swipe offset on the container, then pushes the current bottom inset to
     * the fragment. A fragment that isn't a BottomInsetListener gets nothing.
     */
    public void updatePlayerLayout() {
        rootView.setX(0);

        Fragment currentFragment = getCurrentFragment();

        int bottomInset = getBottomInset();

        if (currentFragment instanceof BottomInsetListener) {
            ((BottomInsetListener) currentFragment).onBottomInsetChanged(bottomInset);
        }
    }

    protected void onPlaybackStateUpdated() {

        PlaybackStateCompat playbackStateCompat = getPlaybackController().getPlaybackState();

        // With no state yet, this returns without touching the layout or the stored playbackState.
        if (playbackStateCompat == null) {
            return;
        }

        playbackState = playbackStateCompat.getState();

        // Only a playing state with an active player clears the fragment's hidden flag and forces
        // the mini player visible. Every other state just refreshes the inset.
        if (playbackState == PlaybackStateCompat.STATE_PLAYING && isPlayerActive()) {
            // If playback is running, make sure the mini-player is
            // shown.
            MiniPlayerFragment.setMiniPlayerHidden(false);
            updateMiniPlayer(true);
        } else {
            updatePlayerLayout();
        }
    }

    /**
     * Subtracts the mini-player offset while paused, playing, buffering or connecting. Any other
     * state, including the initial STATE_NONE, returns the full screen height.
     */
    public int getAvailableHeight() {
        if (playbackState == PlaybackStateCompat.STATE_PAUSED
                || playbackState == PlaybackStateCompat.STATE_PLAYING
                || playbackState == PlaybackStateCompat.STATE_BUFFERING
                || playbackState == PlaybackStateCompat.STATE_CONNECTING) {
            return DisplayUtils.getScreenHeight(this) - getMiniPlayerOffset();
        }

        return DisplayUtils.getScreenHeight(this);
    }


    @Override
    public int getBottomInset() {
        return getMiniPlayerOffset();
    }

    /**
     * With the player inactive, the offset is the resource height if the container is visible,
     * else zero. With it active, the offset is the measured height minus 6 dp if the mini player
     * view is visible, else zero. For example, a measured 180 px with 6 dp converting to 18 px
     * gives 162.
     */
    public int getMiniPlayerOffset() {
        if (rootView == null) {
            return 0;
        }

        int offset = (rootView.getVisibility() == View.VISIBLE)
                ? miniPlayerHeight
                : 0;

        if (isPlayerActive()) {
            offset = miniPlayerView.getVisibility() != View.VISIBLE
                    ? 0
                    : miniPlayerMeasuredHeight - DisplayUtils.dpToPx(this, 6);
        }

        // Clamps to zero, which matters before the first layout: measured height 0 minus the dp
        // amount would otherwise be negative.
        return offset >= 0 ? offset : 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = findViewById(getMiniPlayerContainerId());
        // The container starts hidden, so the inactive-player offset is zero from the start.
        rootView.setVisibility(View.GONE);

        fullPlayerView = findViewById(getFullPlayerId());
        miniPlayerView = findViewById(getMiniPlayerId());
        miniPlayerHeight = Math.round(getResources().getDimension(R.dimen.pg_mini_player_height));
        // Re-reads the height after each layout pass and refreshes the inset only when the height
        // changed to a positive value. Zero-height passes while hidden therefore keep the last
        // real height.
        miniPlayerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = miniPlayerView.getHeight();
                if (height != miniPlayerMeasuredHeight && height > 0) {
                    miniPlayerMeasuredHeight = height;
                    updatePlayerLayout();
                }
            }
        });

        // Dismissing either player saves the hidden preference, stops playback, marks the fragment
        // hidden, hides the mini player and then resets the swiped view's x.
        fullPlayerView.setOnDismissListener(new SwipeToDismissFrameLayout.OnDismissListener() {
            @Override
            public void onDismiss() {
                getPreferences().setPlayerHidden(true);

                stopPlayback();
                MiniPlayerFragment.setMiniPlayerHidden(true);

                updateMiniPlayer(false);

                // Reset the horizontal swipe offset
                fullPlayerView.setX(0);
            }
        });

        miniPlayerView.setOnDismissListener(new SwipeToDismissFrameLayout.OnDismissListener() {
            @Override
            public void onDismiss() {
                getPreferences().setPlayerHidden(true);

                stopPlayback();
                MiniPlayerFragment.setMiniPlayerHidden(true);

                updateMiniPlayer(false);

                // Reset the horizontal swipe offset
                miniPlayerView.setX(0);
            }
        });

        // The listener is removed again in onDestroy, so the repository does not keep calling a
        // destroyed activity.
        PlaybackRepository.getInstance(this).addListener(playbackListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlaybackRepository.getInstance(this).removeListener(playbackListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        updatePlayerLayout();
    }

    /**
     * Forwards repository callbacks to the activity. A player becoming inactive (active false) is
     * ignored here.
     */
    private final PlaybackRepository.PlaybackListener playbackListener = new PlaybackRepository.PlaybackListenerAdapter() {

        @Override
        public void onPlaybackStateUpdated() {
            MiniPlayerBaseActivity.this.onPlaybackStateUpdated();
        }

        @Override
        public void onPlayerActiveChanged(boolean active) {
            if (active) {
                updateMiniPlayer(true);
            }
        }
    };
}
