/*
 * Wraps a Material Snackbar so a caller can put a sized drawable to the left or right of its
 * message text. The other calls pass straight through to the wrapped snackbar.
 */
package ai.belmetor.featuresrequest.ui.custom;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import ai.belmetor.library.view.ViewUtils;

/** A bottom snackbar with an optional icon beside its text. */
public class FeatureSnackbar {
    public final Snackbar snackbar;

    public FeatureSnackbar(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    public static FeatureSnackbar make(View anchor, String text, int duration) {
        return new FeatureSnackbar(Snackbar.make(anchor, text, duration));
    }

    private TextView textView() {
        return snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
    }

    public void setTextColor(int color) {
        snackbar.setTextColor(color);
    }

    public void setLeftIcon(int iconRes, int sizeDp) {
        setIcon(iconRes, sizeDp, true);
    }

    public void setRightIcon(int iconRes, int sizeDp) {
        setIcon(iconRes, sizeDp, false);
    }

    /**
     * Sets the drawable on one side and null on the other, so setting a right icon clears a left
     * one and the other way round.
     */
    private void setIcon(int iconRes, int sizeDp, boolean left) {
        TextView text = textView();
        android.graphics.drawable.Drawable icon = text.getContext().getDrawable(iconRes);
        int size = ViewUtils.convertDpToPx(text.getContext(), sizeDp);
        // Needed because setCompoundDrawables draws with the drawable's own bounds and does not
        // use its intrinsic size; the icon is made a square of sizeDp.
        icon.setBounds(0, 0, size, size);
        text.setCompoundDrawables(left ? icon : null, null, left ? null : icon, null);
        // Leaves a fixed 8 dp gap between the icon and the text.
        text.setCompoundDrawablePadding(ViewUtils.convertDpToPx(text.getContext(), 8));
    }

    public void setDuration(int duration) {
        snackbar.setDuration(duration);
    }

    public View getView() {
        return snackbar.getView();
    }

    public void show() {
        snackbar.show();
    }
}
