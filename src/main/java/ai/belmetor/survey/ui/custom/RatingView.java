/*
 * A rating bar that registers itself as its own change listener and forwards each change to at
 * most one outside listener; a silent setRating holds that forwarding back for the one call.
 */
package ai.belmetor.survey.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

import androidx.appcompat.widget.AppCompatRatingBar;

/** Star rating bar that reports changes to one listener; setRating(value, false) changes it silently. */
public class RatingView extends AppCompatRatingBar implements RatingBar.OnRatingBarChangeListener {
    public interface OnRatingChangeListener {
        void onRatingChanged(RatingView view, float value, boolean fromUser);
    }

    private OnRatingChangeListener listener;

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Setting another change listener on this bar would replace this one and stop the
        // forwarding to the outside listener.
        setOnRatingBarChangeListener(this);
    }

    public void setListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public void setRating(float value, boolean notify) {
        OnRatingChangeListener current = listener;
        if (!notify) {
            // Clearing the listener makes the change callback for this setRating forward nothing;
            // the listener is put back right after.
            listener = null;
        }
        setRating(value);
        listener = current;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float value, boolean fromUser) {
        if (listener != null) {
            listener.onRatingChanged(this, value, fromUser);
        }
    }
}
