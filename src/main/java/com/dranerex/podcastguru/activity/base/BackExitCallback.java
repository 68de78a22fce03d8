/*
 * Implements press-back-again-to-exit. A first back press shows a hint and disables this callback,
 * so a press within three seconds falls through to the rest of the back handling.
 */
package com.dranerex.podcastguru.activity.base;

import android.widget.Toast;

import com.dranerex.podcastguru.R;

import unnamed.BackCallback;

public class BackExitCallback extends BackCallback {

    private final NavDrawerActivity activity;

    public BackExitCallback(NavDrawerActivity activity, boolean enabled) {
        super(enabled);
        this.activity = activity;
    }

    @Override
    public void handleBack() {
        Toast.makeText(activity, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show();
        activity.exitCallback.setEnabled(false);
        // Drops any earlier timer on the activity's shared handler, so only the latest press
        // schedules the re-enable.
        activity.mainHandler.removeCallbacksAndMessages(null);
        activity.mainHandler.postDelayed(() -> {
            // Checked again when the timer fires, since the activity may have disarmed the feature
            // in the meantime.
            if (activity.backExitArmed) {
                activity.exitCallback.setEnabled(true);
            }
        }, 3000L);
    }
}
