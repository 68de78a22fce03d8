package unnamed;

import android.content.Context;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.dranerex.podcastguru.R;

/** Spoken descriptions and action labels for views whose visible content does not read well. */
public final class AccessibilityText {

    public static String describeRating(Context context, PodcastRating rating) {
        if (rating == null) {
            return context.getString(R.string.rating_content_description, 0f, 0L);
        }
        return context.getString(R.string.rating_content_description, (float) rating.getRating(), rating.getRatingCount());
    }

    /** Replaces the "double tap to activate" wording with the given label. */
    public static void setClickActionLabel(View view, int labelResId) {
        ViewCompat.replaceAccessibilityAction(view, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
                view.getContext().getString(labelResId), null);
    }
}
