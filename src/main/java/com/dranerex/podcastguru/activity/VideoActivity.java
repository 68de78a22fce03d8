/*
 * Hosts video playback in full screen, with the system bars hidden and, on Android 12 and later,
 * automatic entry into picture-in-picture. setupSystemBars is called from onCreate and again
 * whenever picture-in-picture ends while the activity is still started. If the picture-in-picture
 * window is dismissed while the activity is only CREATED, it finishes and pauses playback.
 */
package com.dranerex.podcastguru.activity;

import android.app.PictureInPictureParams;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.lifecycle.Lifecycle;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.base.BaseActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.WindowInsetsCompat;


/**
 * Video activity that supports picture in picture.
 */
public class VideoActivity extends BaseActivity {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_video;
    }

    public final void setupSystemBars() {
        // Drawing behind the system bars lets the video fill the whole screen once the bars are
        // hidden.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        WindowInsetsControllerCompat insetsHelper = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        insetsHelper.hide(WindowInsetsCompat.Type.systemBars());
        // Show transient system bars on swipe
        insetsHelper.setSystemBarsBehavior(2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setAutoEnterEnabled exists only from Android 12 (S), so older devices get no automatic
        // picture-in-picture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            setPictureInPictureParams(new PictureInPictureParams.Builder()
                    .setAutoEnterEnabled(true).build());
        }
        setupSystemBars();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // Entering picture-in-picture needs no work here; only leaving it is handled.
        if (!isInPictureInPictureMode) {
            // PiP window was dismissed while the activity is no longer started
            if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED) {
                // Clearing keep-screen-on and finishing make sure a dismissed picture-in-picture
                // window leaves neither the screen held awake nor playback running.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                finish();
                if (getPlaybackService().isPlaying()) {
                    getPlaybackService().pause();
                }
            } else {
                // Returning to full screen hides the system bars again.
                setupSystemBars();
            }
        }
    }
}
