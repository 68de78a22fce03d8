package ai.belmetor.library.sessionV3.ratingDialogDetection;

import android.app.Activity;

/**
 * Measures how long the keyboard is shown while the rating dialog is up.
 */
public interface RatingDialogDurationTracker {
    void observe(Activity activity);

    /**
     * Accumulated keyboard time, or null when none was measured.
     */
    Long getDuration();

    void clear();
}
