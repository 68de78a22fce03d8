/*
 * Playback updates from the AudioRepository listener flow through refreshPlaybackState and
 * setMiniPlayerShown, and each of their paths ends in updateMiniPlayerPosition, which pushes
 * getBottomInset to the mini-player fragment. While casting, the secondary player's visibility is
 * toggled directly and its measured height drives the inset. Otherwise, visibility is handed to
 * the MiniPlayerFragment. Swiping either player away stops playback and hides the player until the
 * next play. The listener is added in onCreate and removed in onDestroy.
 */
package com.dranerex.podcastguru.activity.base;

import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.fragment.MiniPlayerFragment;
import com.dranerex.podcastguru.ui.SwipeToDismissFrameLayout;

import unnamed.AndroidUtils;
import unnamed.AudioRepository;
import unnamed.MiniPlayerInsetProvider;
import unnamed.MiniPlayerInsetListener;

/**
 * Hosts a primary and a secondary mini-player and reports, through MiniPlayerInsetProvider, how much bottom space
 * they cover.
 */
public abstract class MiniPlayerBaseActivity extends BaseActivity implements MiniPlayerInsetProvider {

    /**
     * Subclasses supply the view ids, and onCreate looks them up after setContentView, so each id
     * must exist in the layout from getLayoutResId.
     */
    @IdRes
    public abstract int getSecondaryMiniPlayerId();

    @IdRes
    public abstract int getPrimaryMiniPlayerId();

    @IdRes
    public abstract int getMiniPlayerViewId();

    public abstract Fragment getMiniPlayerFragment();

    public View miniPlayerView;
    public SwipeToDismissFrameLayout primaryMiniPlayer;
    public SwipeToDismissFrameLayout secondaryMiniPlayer;
    /**
     * Fixed height in whole pixels, rounded from the pg_mini_player_height dimen; used when not
     * casting.
     */
    public int miniPlayerHeight;

    // The last reported height of the secondary mini-player.
    public int lastLayoutHeight;

    /**
     * When not casting, the result is miniPlayerHeight if the mini-player view is visible, else 0.
     * When casting, it is the secondary player's height minus 6 dp if that player is visible, else
     * 0. For example, a 200 px secondary player at density 3 gives 200 - 18 = 182.
     */
    public int getBottomInset() {
        if (miniPlayerView == null) {
            return 0;
        }
        int inset = miniPlayerView.getVisibility() == View.VISIBLE ? miniPlayerHeight : 0;
        if (isPlaybackActive()) {
            if (secondaryMiniPlayer.getVisibility() == View.VISIBLE) {
                inset = lastLayoutHeight - AndroidUtils.dpToPx(this, 6);
            } else {
                inset = 0;
            }
        }
        // Clamps negative results, such as before the secondary player's first layout, when
        // lastLayoutHeight is still 0 and the result would be minus 6 dp.
        if (inset < 0) {
            return 0;
        }
        return inset;
    }

    @Override
    public int getMiniPlayerInset() {
        return getBottomInset();
    }

    public void updateMiniPlayerPosition() {
        // Resets any horizontal swipe offset before reporting the inset; a fragment that does not
        // implement MiniPlayerInsetListener gets no update.
        miniPlayerView.setX(0);
        Fragment fragment = getMiniPlayerFragment();
        int insets = getMiniPlayerInset();
        if (fragment instanceof MiniPlayerInsetListener) {
            MiniPlayerInsetListener miniPlayerListener = (MiniPlayerInsetListener) fragment;
            miniPlayerListener.onMiniPlayerInsetChanged(insets);
        }
    }

    public final AudioRepository.PlaybackListener playbackCallback =
            new AudioRepository.PlaybackListenerAdapter() {

                @Override
                public void onPlaybackUpdated() {
                    super.onPlaybackUpdated();
                    refreshPlaybackState();
                }

                @Override
                public void onCastStateChanged(boolean castConnected) {
                    // Only a cast connection shows the player here; a disconnection is left to
                    // playback updates.
                    if (!castConnected) return;
                    setMiniPlayerShown(true);
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        miniPlayerView = findViewById(getMiniPlayerViewId());
        // Starts hidden; visibility is set later by the fragment or by setMiniPlayerShown.
        miniPlayerView.setVisibility(View.GONE);

        primaryMiniPlayer = findViewById(getPrimaryMiniPlayerId());
        secondaryMiniPlayer = findViewById(getSecondaryMiniPlayerId());

        miniPlayerHeight = Math.round(getResources().getDimension(R.dimen.pg_mini_player_height));

        // Compute the actual mini-player height when inflated.
        secondaryMiniPlayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int currentHeight = secondaryMiniPlayer.getHeight();
                // Skips zero heights (gone or not yet laid out) and unchanged heights, so the
                // fragment is notified only when the measured height really changes.
                if (currentHeight != lastLayoutHeight && currentHeight > 0) {
                    lastLayoutHeight = currentHeight;
                    updateMiniPlayerPosition();
                }
            }
        });

        // Both dismiss listeners do the same thing: remember to hide until the next play, stop
        // playback, stop the fragment from re-showing, hide the player, and snap the swiped view
        // back to x 0.
        primaryMiniPlayer.setOnDismissListener(new SwipeToDismissFrameLayout.DismissListener() {
            @Override
            public void onDismiss() {
                getPrefs().setHideMiniPlayerUntilNextPlay(true);
                stopPlayback();
                MiniPlayerFragment.setSuppressShow(true);
                setMiniPlayerShown(false);
                primaryMiniPlayer.setX(0);
            }
        });

        secondaryMiniPlayer.setOnDismissListener(new SwipeToDismissFrameLayout.DismissListener() {
            @Override
            public void onDismiss() {
                getPrefs().setHideMiniPlayerUntilNextPlay(true);
                stopPlayback();
                MiniPlayerFragment.setSuppressShow(true);
                setMiniPlayerShown(false);
                secondaryMiniPlayer.setX(0);
            }
        });

        AudioRepository.getInstance(this).addListener(playbackCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered here to pair with the registration in onCreate, so the repository stops
        // calling into this destroyed activity.
        AudioRepository.getInstance(this).removeListener(playbackCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-check the mini-player insets.
        updateMiniPlayerPosition();
    }

    /**
     * True only while AudioRepository reports casting; local playback counts as inactive here.
     */
    public boolean isPlaybackActive() {
        return AudioRepository.getInstance(this).isCasting();
    }


    /**
     * A null state is ignored. Playing while casting clears the suppression and shows the player;
     * any other state only recomputes the insets and hides nothing.
     */
    public void refreshPlaybackState() {
        PlaybackStateCompat playbackState = getPlaybackService().getPlaybackState();
        if (playbackState == null) {
            return;
        }
        if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING
                && isPlaybackActive()) {
            MiniPlayerFragment.setSuppressShow(false);
            setMiniPlayerShown(true);
        } else {
            updateMiniPlayerPosition();
        }
    }

    public final void setMiniPlayerShown(boolean shown) {
        MiniPlayerFragment miniPlayer = (MiniPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.mini_player);

        // When casting, the secondary player is toggled directly; otherwise the fragment with id
        // mini_player decides, and nothing happens if that fragment is absent.
        if (isPlaybackActive()) {
            // If this is called multiple times, don't do anything if the state isn't different.
            if (secondaryMiniPlayer.getVisibility() == View.VISIBLE && shown == true) {
                updateMiniPlayerPosition();
                return;
            }
            if (secondaryMiniPlayer.getVisibility() == View.GONE && shown == false) {
                updateMiniPlayerPosition();
                return;
            }
            // Reached only when the requested state differs from the current VISIBLE or GONE; an
            // INVISIBLE view is also updated here.
            secondaryMiniPlayer.setVisibility(shown ? View.VISIBLE : View.GONE);
        } else {
            if (miniPlayer != null) {
                miniPlayer.setMiniPlayerVisible(shown);
            }
        }
        updateMiniPlayerPosition();
    }

    public final void stopPlayback() {
        getPlaybackService().stop();
    }
}
