/*
 * Adds extra margins to a snackbar's view, then shows it.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.Snackbar;

/** Shows a snackbar lifted by the host's bottom offset (the mini player), so nothing covers it. */
public final class SnackbarUtils {
    private SnackbarUtils() {
    }

    public static void show(Snackbar snackbar, int sideMargin, int bottomOffset) {
        View view = snackbar.getView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Margins are added to the existing ones, not replaced: a leftMargin of 8 with a
        // sideMargin of 16 becomes 24. If the params carry no margins, the snackbar shows without
        // any shift.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            margins.setMargins(margins.leftMargin + sideMargin, margins.topMargin,
                    margins.rightMargin + sideMargin, margins.bottomMargin + bottomOffset);
            // Setting the params again makes the view apply the changed margins.
            view.setLayoutParams(margins);
        }
        snackbar.show();
    }
}
