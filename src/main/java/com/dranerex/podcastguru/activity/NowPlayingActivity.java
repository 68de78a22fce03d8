/*
 * Shows the now-playing fragment in a full-screen activity and controls how the screen is closed,
 * how intent-driven playback starts and how it reacts to picture-in-picture. Back presses (only
 * when this is the task root) and toolbar navigation both go through closeActivity, which rebuilds
 * the parent stack when nothing sits beneath this activity. An "episode_id" extra, read in
 * onCreate for a fresh start or in onNewIntent, schedules a delayed load and playback on the
 * shared main-thread handler. onDestroy clears that handler so no pending load runs after the
 * activity is gone.
 */
package com.dranerex.podcastguru.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.base.FullScreenBaseActivity;
import com.dranerex.podcastguru.fragment.NowPlayingFragment;

import unnamed.AppComponents;
import unnamed.BackCallback;
import unnamed.DbResult;
import unnamed.PodcastHelper;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

public class NowPlayingActivity extends FullScreenBaseActivity {

    /**
     * Shared by openEpisodeFromIntent and onDestroy, so removing its callbacks cancels any pending
     * delayed episode load.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public NowPlayingFragment nowPlayingFragment;
    public Toolbar toolbar;
    public View topScrimView;

    /**
     * Created enabled, but onCreate registers it only when this activity is the task root;
     * otherwise the default back behaviour applies.
     */
    public final BackCallback backPressCallback = new BackCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeActivity();
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.activity_now_playing;
    }

    @Override
    public Toolbar getTopToolbar() {
        return toolbar;
    }

    /**
     * The isFinishing guard keeps a second call, such as a back press followed by a navigation
     * click, from building the parent stack twice.
     */
    public void closeActivity() {
        if (isFinishing()) {
            return;
        }

        // When this activity is the task root, rebuild the parent stack before leaving
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        // Only a task-root activity has nothing to return to, so the parent stack is started
        // first; otherwise finish alone returns to the previous screen.
        if (upIntent != null && isTaskRoot()) {
            TaskStackBuilder.create(this)
                    .addNextIntent(upIntent)
                    .startActivities();
        }
        finish();
    }

    public final void openEpisodeFromIntent() {
        String episodeId = getIntent().getStringExtra("episode_id");
        if (episodeId == null) {
            return;
        }
        // Drops any load still waiting from an earlier intent, so when two intents arrive within
        // the 1000 ms delay only the later episode is loaded.
        handler.removeCallbacksAndMessages(null);
        // Load and start the requested episode after a short delay
        handler.postDelayed(() -> {
            // State is checked again after the delay and again after the async load, because the
            // activity may close or playback may start meanwhile; in either case the episode is
            // not started.
            if (isFinishing() || isDestroyed() || getPlaybackService().isPlaying()) {
                return;
            }
            AppComponents.getInstance().getEpisodeRepository(this).loadEpisode(episodeId, createPlayerListener(), result -> {
                if (isFinishing() || isDestroyed() || getPlaybackService().isPlaying()) {
                    return;
                }
                FeedItem episode = (FeedItem) result.getData();
                // A null result means nothing was loaded, and playback is not started.
                if (episode != null) {
                    PodcastHelper.startAudioPlayback(this, episode, true, false, true);
                }
            });
        }, 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        topScrimView = findViewById(R.id.top_scrim);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (isTaskRoot()) {
            getOnBackPressedDispatcher().addCallback(backPressCallback);
        }

        toolbar.setNavigationOnClickListener(v -> closeActivity());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle("");
        }

        // The existing fragment reference is reused if set, but it is placed into content_frame
        // again on every onCreate.
        if (nowPlayingFragment == null) {
            nowPlayingFragment = new NowPlayingFragment();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, nowPlayingFragment)
                .commit();

        // Only a fresh creation starts the episode, so a configuration change with saved state
        // does not restart playback.
        if (savedInstanceState == null && getIntent() != null) {
            openEpisodeFromIntent();
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Must come before openEpisodeFromIntent, which reads the extra through getIntent().
        setIntent(intent);
        openEpisodeFromIntent();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving slides this screen out to the bottom while the screen below holds still.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        ActionBar actionBar = getSupportActionBar();
        if (isInPictureInPictureMode) {
            actionBar.hide();
        } else {
            actionBar.show();
            // PiP window was dismissed while the activity is no longer started
            if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED) {
                if (getPlaybackService().isPlaying()) {
                    getPlaybackService().pause();
                }
                // Returning here skips the scrim update, since the activity is no longer visible.
                return;
            }
        }
        // Hide the top scrim view while in PiP mode
        topScrimView.setVisibility(isInPictureInPictureMode ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause: the screen slides in from the bottom over a held background.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
    }
}
