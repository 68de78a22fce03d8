package ai.belmetor.library.sessionV3.ratingDialogDetection;

import android.app.Activity;

/**
 * Receives the activity lifecycle moments that matter for rating dialog detection.
 */
public interface RatingDialogActivityListener {
    void trackActivity(Activity activity);

    void onDialogStarted(String activityName);

    void onDialogEnded(String activityName);
}
